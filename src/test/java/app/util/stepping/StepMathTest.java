/*
 * Checks StepMath.clampToStep with a positive and a negative step, at the ends of the int range,
 * and with a zero step, which it rejects.
 */
package app.util.stepping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StepMathTest {

    @Test
    public void movesOntoTheStepGridOnTheFarSideOfMin() {
        // With min 10 and step 4, a value of 3 gives 7 and 12 gives 10. With step -4, 17 gives 13
        // and 5 gives 10.
        assertEquals(7, StepMath.clampToStep(3, 10, 4));
        assertEquals(10, StepMath.clampToStep(12, 10, 4));
        assertEquals(13, StepMath.clampToStep(17, 10, -4));
        assertEquals(10, StepMath.clampToStep(5, 10, -4));
        // From Integer.MIN_VALUE up to Integer.MAX_VALUE with step 2, the expected result is
        // MAX_VALUE - 1, so the arithmetic must stay within int.
        assertEquals(Integer.MAX_VALUE - 1, StepMath.clampToStep(Integer.MIN_VALUE, Integer.MAX_VALUE, 2));
        assertThrows(IllegalArgumentException.class, () -> StepMath.clampToStep(1, 2, 0));
    }
}
