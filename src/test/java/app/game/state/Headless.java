/*
 * Gives the state tests a controlled lifecycle for the three preference-backed singletons.
 * freshState wipes their stores, restart empties the backend's preference cache and rebuilds the
 * singletons, and drop clears them after a test class. Every call needs the backend started by
 * GameHarness.start.
 */
package app.game.state;

import com.badlogic.gdx.Gdx;

import app.game.GameHarness;

import java.lang.reflect.Field;

/**
 * Test-only: fresh preferences on the headless backend that GameHarness starts, and a "restart"
 * of the preference-backed singletons, which drops the instance so the next initialize reads the
 * preferences again.
 */
public final class Headless {
    private Headless() {
    }

    /** Starts with empty preferences and fresh GameProgress, GameBonuses and GameSettings. */
    public static void freshState() throws Exception {
        GameHarness.start();
        // These are the three preference stores read by GameProgress, GameBonuses and
        // GameSettings. Each is cleared and flushed, so its file is empty on disk too.
        for (String name : new String[] {"gameprogress", "gamebonus2", "mainpref"}) {
            Gdx.app.getPreferences(name).clear();
            Gdx.app.getPreferences(name).flush();
        }
        restart();
    }

    /** Drops the singletons and the cached preferences, and builds them again from the files. */
    public static void restart() throws Exception {
        // The headless backend keeps every Preferences object it has opened in a private map;
        // emptying it makes the next getPreferences read from the file.
        Field cache = Gdx.app.getClass().getDeclaredField("preferences");
        cache.setAccessible(true);
        ((com.badlogic.gdx.utils.ObjectMap<?, ?>) cache.get(Gdx.app)).clear();
        // The old instances are dropped before the initialize calls, which then build new ones.
        drop();
        GameProgress.initialize();
        GameBonuses.initialize();
        GameSettings.init();
    }

    /** Drops the singletons, so that later tests start them from their own preferences. */
    public static void drop() throws Exception {
        for (Class<?> type : new Class<?>[] {GameProgress.class, GameBonuses.class, GameSettings.class}) {
            // Each class holds its singleton in a static field named instance; setting it to null
            // drops it.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
