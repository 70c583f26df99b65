/*
 * Tests Iterations.applyRepeatedly with a function that adds one per call, checking a full run, an
 * early stop and a zero count.
 */
package function;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IterationsTest {

    @Test
    public void appliesUntilTheCombinerStopsOrTheAttemptsRunOut() throws Exception {
        IoFunction addOne = input -> (Integer) input + 1;
        Combiner keepGoing = (input, result) -> result;
        // Gives null once the result reaches 3, and the expected 3 below shows that the run stops
        // there and returns that value.
        Combiner stopAtThree = (input, result) -> (Integer) result >= 3 ? null : result;

        assertEquals(5, Iterations.applyRepeatedly(5, 0, addOne, keepGoing));
        assertEquals(3, Iterations.applyRepeatedly(10, 0, addOne, stopAtThree));
        // No attempts still runs the function once.
        assertEquals(1, Iterations.applyRepeatedly(0, 0, addOne, keepGoing));
    }
}
