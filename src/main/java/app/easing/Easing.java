/*
 * Elastic easing curves for the tween engine, each mapping progress from 0 to 1 onto a value that
 * oscillates outside that range before settling. All three read amplitude and period from the
 * protected fields only when hasAmplitude and hasPeriod are set, and otherwise fall back to
 * defaults. Nothing in this class sets those flags. Amplitudes below 1 are raised to 1. Exact
 * inputs of 0 and 1 return 0 and 1 without any maths.
 */
package app.easing;

import aurelienribon.tweenengine.TweenEquation;
import com.badlogic.gdx.math.MathUtils;

public abstract class Easing extends TweenEquation {
    public static final Easing ELASTIC_IN = new Easing() {
        @Override
        public final float compute(float value) {
            float effectiveAmplitude = amplitude;
            float effectivePeriod = period;

            if (value == 0.0f) {
                return 0.0f;
            }
            if (value == 1.0f) {
                return 1.0f;
            }

            if (!hasPeriod) {
                effectivePeriod = 0.3f;
            }

            float phaseShift;
            // With amplitude 1 the shift is a quarter period. At the end of the curve the sine
            // term becomes sin(-pi/2) = -1, so the result meets 1 exactly.
            if (!hasAmplitude || effectiveAmplitude < 1.0f) {
                effectiveAmplitude = 1.0f;
                phaseShift = effectivePeriod / 4.0f;
            } else {
                // asin(1/a) does the same job for larger amplitudes: a*sin(-asin(1/a)) = -1, so
                // the curve still ends at 1.
                phaseShift = effectivePeriod / MathUtils.PI2 * (float) Math.asin(1.0f / effectiveAmplitude);
            }

            float shiftedValue = value - 1.0f;
            // The swing grows as 2^(10(value-1)). At value 0.5 it is 1/32 of the amplitude, and at
            // value 1 it is the full amplitude.
            return -(effectiveAmplitude * (float) Math.pow(2.0, 10.0f * shiftedValue) * (float) Math.sin((shiftedValue - phaseShift) * MathUtils.PI2 / effectivePeriod));
        }

        public String toString() {
            return "Elastic.IN";
        }
    };

    public static final Easing ELASTIC_OUT = new Easing() {
        @Override
        public final float compute(float value) {
            float effectiveAmplitude = amplitude;
            float effectivePeriod = period;

            if (value == 0.0f) {
                return 0.0f;
            }
            if (value == 1.0f) {
                return 1.0f;
            }

            if (!hasPeriod) {
                effectivePeriod = 0.3f;
            }

            float phaseShift;
            if (!hasAmplitude || effectiveAmplitude < 1.0f) {
                effectiveAmplitude = 1.0f;
                phaseShift = effectivePeriod / 4.0f;
            } else {
                phaseShift = effectivePeriod / MathUtils.PI2 * (float) Math.asin(1.0f / effectiveAmplitude);
            }

            // This mirrors the in curve. The swing decays as 2^(-10 value) around 1, and at value
            // 0 the sine term is -1, which gives 0.
            return (effectiveAmplitude * (float) Math.pow(2.0, -10.0f * value) * (float) Math.sin((value - phaseShift) * MathUtils.PI2 / effectivePeriod)) + 1.0f;
        }

        public String toString() {
            return "Elastic.OUT";
        }
    };

    public static final Easing ELASTIC_IN_OUT = new Easing() {
        @Override
        public final float compute(float value) {
            float effectiveAmplitude = amplitude;
            float effectivePeriod = period;

            if (value == 0.0f) {
                return 0.0f;
            }

            // Progress is doubled so that each half runs one of the single-sided curves at half
            // height.
            float scaledValue = value * 2.0f;
            if (scaledValue == 2.0f) {
                return 1.0f;
            }

            if (!hasPeriod) {
                // The default period here is longer than the 0.3 used by the single-sided curves.
                effectivePeriod = 0.45000002f;
            }

            float phaseShift;
            if (!hasAmplitude || effectiveAmplitude < 1.0f) {
                effectiveAmplitude = 1.0f;
                phaseShift = effectivePeriod / 4.0f;
            } else {
                phaseShift = effectivePeriod / MathUtils.PI2 * (float) Math.asin(1.0f / effectiveAmplitude);
            }

            float shiftedValue = scaledValue - 1.0f;
            // Both halves give 0.5 at the midpoint. A shifted value of 0 makes the sine term -1,
            // so -0.5*-1 = 0.5 and 0.5*-1 + 1 = 0.5.
            if (scaledValue < 1.0f) {
                return effectiveAmplitude * (float) Math.pow(2.0, 10.0f * shiftedValue) * (float) Math.sin((shiftedValue - phaseShift) * MathUtils.PI2 / effectivePeriod) * -0.5f;
            }

            return (effectiveAmplitude * (float) Math.pow(2.0, -10.0f * shiftedValue) * (float) Math.sin((shiftedValue - phaseShift) * MathUtils.PI2 / effectivePeriod) * 0.5f) + 1.0f;
        }

        public String toString() {
            return "Elastic.INOUT";
        }
    };

    /**
     * Custom amplitude and period, read only when the matching flag is true.
     */
    protected float amplitude;
    protected boolean hasAmplitude = false;
    protected boolean hasPeriod = false;
    protected float period;
}
