/*
 * Checks GameUtils' stream helpers and number parsing: an int array read into a shorter target
 * still leaves the stream just past the stored array, and unparsable or null text gives -1.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class GameUtilsTest {

    @Test
    public void intArrayRoundTripKeepsTheStreamAligned() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        GameUtils.writeIntArray(new int[] {4, 5, 6}, out);
        // A sentinel written after the array shows where reading stops.
        out.writeInt(99);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        int[] shorter = {0, 0};
        // Only two values fit in the target, yet the third stored value is also consumed, so the
        // sentinel 99 is the next int read.
        GameUtils.readIntArray(shorter, in);
        assertArrayEquals(new int[] {4, 5}, shorter);
        assertEquals(99, in.readInt());
    }

    @Test
    public void parseIntOrDefaultGivesMinusOneOnBadInput() {
        assertEquals(42, GameUtils.parseIntOrDefault("42"));
        // A partly numeric string gives -1, as does null; the method does not throw.
        assertEquals(-1, GameUtils.parseIntOrDefault("4x"));
        assertEquals(-1, GameUtils.parseIntOrDefault(null));
    }
}
