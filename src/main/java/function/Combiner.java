package function;

/**
 * Used by Iterations.applyRepeatedly; input is the value fn was last applied to.
 */
public interface Combiner {
    // Returns the next input, or null to stop.
    Object combine(Object input, Object result);
}
