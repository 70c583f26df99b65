/*
 * Holds a level index and checks it against the fixed map size COUNT.
 */
package app.game2;

/**
 * A level of the map, by its 0-based index; the player sees index + 1.
 */
public class Level {
    public static final int COUNT = 8320;

    public int index;

    public Level(int index) {
        this.index = index;
    }

    public static Level fromIndex(int index) {
        return new Level(index);
    }

    public int getNumber() {
        return index;
    }

    /**
     * Valid indices run from 0 to COUNT - 1, so 8320 is already outside.
     */
    public boolean isValid() {
        return index >= 0 && index < COUNT;
    }
}
