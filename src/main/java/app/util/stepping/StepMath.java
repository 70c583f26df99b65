/*
 * Integer helper that moves a value onto the grid of points spaced step apart, measured from min.
 */
package app.util.stepping;

public abstract class StepMath {

    /**
     * With a positive step, a value below min becomes the largest number not above min that has
     * the same remainder as value mod step. For example, min 10, value 3 and step 4 give 7; any
     * other value yields min. A negative step mirrors this upward, and zero throws.
     */
    public static final int clampToStep(
            int value,
            int min,
            int step
    ) {
        int result = min;

        if (step > 0) {
            if (value < min) {
                result = min - positiveDelta(
                        min,
                        value,
                        step
                );
            }
        } else if (step < 0) {
            if (value > min) {
                result = min + positiveDelta(
                        value,
                        min,
                        -step
                );
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }

        return result;
    }

    private static int positiveDelta(int a, int b, int divider) {
         final int aMod = floorMod(a, divider);
         final int bMod = floorMod(b, divider);
         // Both operands are reduced first, so the difference stays within (-divider, divider) and
         // cannot overflow.
         return floorMod(aMod - bMod, divider);
    }

    private static int floorMod(int x, int y) {
        final int r = x % y;
        return r < 0 ? r + y : r;
    }
}
