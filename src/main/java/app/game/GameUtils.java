/*
 * Static helpers for drawing a region without scaling, parsing an int with a fallback, making
 * random strings, saving and loading length-prefixed int arrays, and logging, which does nothing.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public abstract class GameUtils {
    /**
     * Seeded from the clock when the class loads.
     */
    private static Random random = new Random(System.currentTimeMillis());

    public static void drawRegion(SpriteBatch batch, TextureRegion region, float x, float y, float angle, float width, float height) {
        // An origin of 0,0 makes the rotation pivot on the region's x,y corner, and the scale
        // stays 1.
        batch.draw(region, x, y, 0.0f, 0.0f, width, height, 1.0f, 1.0f, angle);
    }

    public static int parseIntOrDefault(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception unused) {
            // Any parse failure, including a null value, gives -1.
            return -1;
        }
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The character string has 35 characters, so nextInt(35) can pick any of them.
            sb.append("123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(35)));
        }
        return sb.toString();
    }

    /**
     * Reads the count that writeIntArray wrote and then every value, so the stream stays aligned
     * for whatever comes next. Values beyond the array's length are read and dropped, and a zero
     * or negative count reads nothing.
     */
    public static void readIntArray(int[] array, DataInputStream in) throws IOException {
        int count = in.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                int value = in.readInt();
                if (i < array.length) {
                    array[i] = value;
                }
            }
        }
    }

    public static void writeIntArray(int[] array, DataOutputStream out) throws IOException {
        int length = array.length;
        out.writeInt(length);
        if (length > 0) {
            for (int value : array) {
                out.writeInt(value);
            }
        }
    }

    // Logging is disabled: messages are discarded.
    public static void log(String message) {
    }
}
