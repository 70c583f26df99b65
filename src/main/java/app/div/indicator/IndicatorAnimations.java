/*
 * Static alpha and scale setters for an IndicatorView, both with empty bodies.
 */
package app.div.indicator;

public abstract class IndicatorAnimations {

    public static void setAlphaFactor(IndicatorView target, float v) {

    }

    public static void setScaleFactor(IndicatorView target, float v) {

    }
}
