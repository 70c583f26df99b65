/*
 * Checks how level results flow from LevelIds into GameProgress and its gameprogress preferences.
 * It covers unlocking the next level, keeping the best stars and score, counting attempts, and
 * moving to the next level name. It also checks the five-field record string and the handling of
 * corrupt records and unknown ids. Each test starts from empty preferences, and restart() forces a
 * re-read from what was flushed.
 */
package app.game.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import app.game2.Level;
import app.game2.LevelIds;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

public class GameProgressTest {
    @AfterClass
    public static void dropState() throws Exception {
        Headless.drop();
    }


    @Before
    public void setUp() throws Exception {
        Headless.freshState();
    }

    @Test
    public void winningALevelUnlocksTheNextAndKeepsTheBestStarsAcrossARestart() throws Exception {
        LevelIds data = new LevelIds();
        Level first = new Level(0);
        // At start, only the first level is unlocked.
        assertTrue(LevelIds.unlockedFlags[0]);
        assertFalse(LevelIds.unlockedFlags[1]);

        data.recordResult(first, 900, 2, true);
        assertTrue(LevelIds.unlockedFlags[1]);
        assertTrue(data.hasPendingLevel());
        // This weaker second win does not lower the 2 stars or the best score of 900, but it does
        // count as a second attempt.
        data.recordResult(first, 300, 1, true);

        Headless.restart();
        GameProgress progress = GameProgress.getInstance();
        assertTrue(progress.isLevelUnlocked("levelname_2", new Level(1)));
        assertFalse(progress.isLevelUnlocked("levelname_3", new Level(2)));
        // Level index 0 has the id levelname_1, so ids are numbered from one.
        assertEquals(2, progress.getLevel(LevelIds.idOf(first)).getStars());
        assertEquals(2, progress.getLevel("levelname_1").getAttempts());
        assertEquals(900, progress.getBestNormal());
        progress.recalculateTotalStars();
        assertEquals(2, progress.getStars(0));
    }

    @Test
    public void recordResultWithoutAPlayKeepsStarsAndAdvancesToTheNextLevel() {
        LevelIds data = new LevelIds();
        Level level = new Level(4);
        data.setCurrentLevel(level);
        // A result with -1 stars and no win leaves the record at -1 stars.
        data.recordResult(level, 0, -1, false);

        assertEquals(-1, GameProgress.getInstance().getLevel("levelname_5").getStars());
        // Level index 4 is levelname_5, so the next level is levelname_6; advanceLevel moves the
        // current index to 5 and clears the pending flag.
        assertEquals("data/levels/levelname_6", data.getNextLevelName());
        data.advanceLevel();
        assertEquals(5, data.getCurrentLevel().index);
        assertEquals("data/levels/levelname_6", data.getLevelName());
        assertFalse(data.hasPendingLevel());
    }

    @Test
    public void unlockedLevelsGetRecordsOfTheirOwn() {
        LevelIds.unlockLevels(3);
        GameProgress progress = GameProgress.getInstance();
        assertEquals(3, progress.getMaxUnlocked());
        // Each unlocked level gets its own record object, so changing one record's stars does not
        // change another's.
        assertNotSame(progress.getLevel("levelname_2"), progress.getLevel("levelname_3"));
        progress.getLevel("levelname_2").setStars(3);
        assertEquals(0, progress.getLevel("levelname_3").getStars());
    }

    @Test
    public void aLossKeepsTheStarsButClearsCompletion() {
        Level level = new Level(0);
        GameProgress progress = GameProgress.getInstance();
        progress.updateLevel("levelname_1", level, 3, 2, true);
        progress.saveLevel("levelname_1", level, true);
        // The record is saved as five comma-separated values under the level's id.
        assertEquals("3,2,0,1,0", Gdx.app.getPreferences("gameprogress").getString("levelname_1"));
    }

    @Test
    public void aCorruptRecordOrAnUnknownIdTakesTheDefaultPath() throws Exception {
        // The record has a non-number and an empty field. After reading it back, the stars and
        // bonus fall back to -1.
        Gdx.app.getPreferences("gameprogress").putString("levelname_7", "x,,3").flush();
        Headless.restart();

        LevelProgress record = GameProgress.getInstance().getLevel("levelname_7");
        assertEquals(-1, record.getStars());
        assertEquals(-1, record.getBonus());
        // numberOf reads the number after the underscore and gives -1 for an id without one.
        assertEquals(-1, LevelIds.numberOf("lastlevel"));
        assertEquals(7, LevelIds.numberOf("levelname_7"));
        // Level.COUNT is one past the last level, so it has no id, and an id beyond the known
        // levels has no record.
        assertNull(LevelIds.idOf(new Level(Level.COUNT)));
        assertNull(GameProgress.getInstance().getLevel("levelname_99"));
        // Totalling the stars must not throw when a record was read from corrupt text.
        GameProgress.getInstance().recalculateTotalStars();
    }
}
