package function;

import java.io.IOException;

public abstract class Iterations {
    // Applies fn until the combiner returns null or the attempts run out; returns the last result.
    public static Object applyRepeatedly(int times, Object input, IoFunction fn, Combiner combine) throws IOException {
        if (times >= 1) {
            Object result;
            do {
                result = fn.apply(input);
                // The combiner sees the input fn just received. Example: times=3 runs fn at most
                // three times.
                input = combine.combine(input, result);
                if (input == null) {
                    return result;
                }
                times--;
            } while (times >= 1);
            return result;
        }
        // With times of zero or less, fn still runs once and combine is never called.
        return fn.apply(input);
    }
}
