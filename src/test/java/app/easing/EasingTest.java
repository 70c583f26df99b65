/*
 * Checks the three elastic easings: each maps 0 to exactly 0 and 1 to exactly 1, the in-out curve
 * passes through 0.5 at its midpoint, the in curve dips below zero and the out curve rises above
 * one.
 */
package app.easing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EasingTest {

    @Test
    public void elasticEasingsHitTheirEndPointsAndOvershoot() {
        for (Easing easing : new Easing[] {Easing.ELASTIC_IN, Easing.ELASTIC_OUT, Easing.ELASTIC_IN_OUT}) {
            assertEquals(0f, easing.compute(0f), 0f);
            assertEquals(1f, easing.compute(1f), 0f);
        }
        assertEquals(0.5f, Easing.ELASTIC_IN_OUT.compute(0.5f), 1e-4f);
        // IN swings below zero before it rises; OUT overshoots one before it settles.
        float minIn = 0f;
        float maxOut = 0f;
        // The samples run from 0.01 to 0.99 and leave out the endpoints. Both bounds start at 0,
        // so only a real dip below -0.1 or a real peak above 1.1 passes the checks.
        for (int i = 1; i < 100; i++) {
            minIn = Math.min(minIn, Easing.ELASTIC_IN.compute(i / 100f));
            maxOut = Math.max(maxOut, Easing.ELASTIC_OUT.compute(i / 100f));
        }
        assertTrue(minIn < -0.1f);
        assertTrue(maxOut > 1.1f);
    }
}
