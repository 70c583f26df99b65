/*
 * Checks that a GrowableArray returns null for reads past its end and grows on writes past its
 * end, keeping the values it already held.
 */
package app.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GrowableArrayTest {

    @Test
    public void growsOnWritesPastTheEndAndKeepsWhatItHeld() {
        GrowableArray array = new GrowableArray(2);
        array.set(0, "a");
        assertNull(array.get(5));

        // Growth takes the larger of the size needed and double the old size: writing index 5 into
        // capacity 2 needs 6, more than 4, so the size becomes 6. Writing index 6 then needs only
        // 7, less than 12, so the size becomes 12.
        array.set(5, "b");
        assertEquals(6, array.size());
        assertEquals("a", array.get(0));
        assertEquals("b", array.get(5));

        array.set(6, "c");
        assertEquals(12, array.size());
        assertEquals("b", array.get(5));
    }
}
