/*
 * Converts between Level objects, their string ids and asset paths, and keeps a static unlock
 * table that mirrors GameProgress. Every progress change made here is followed by refreshUnlocked,
 * so unlockedFlags always reflects the latest maximum unlocked index. An instance tracks the
 * current level and, after recordResult, the one to play next; advanceLevel moves the game onto
 * it.
 */
package app.game2;

import app.game.GameUtils;
import app.game.state.GameProgress;

/**
 * Names the levels and holds the game's level state. A level's id is "levelname_" and its 1-based
 * number; its file is that id under data/levels/ in the assets. The static part maps ids and
 * unlocks; an instance (the game data) knows the current and the next level.
 */
public class LevelIds {
    public static final String PREFIX = "levelname_";
    public static final String LEVEL_DIR = "data/levels/";

    /** unlockedFlags[i] is true when level index i may be played. */
    public static boolean[] unlockedFlags = new boolean[Level.COUNT];

    private Level currentLevel;
    private Level pendingLevel;
    private boolean hasPending;
    private Object result;

    public LevelIds() {
        refreshUnlocked();
    }

    /** Null for a level outside the map. */
    public static String idOf(Level level) {
        // Index 0 gives "levelname_1", and index 41 gives "levelname_42".
        return level != null && level.isValid() ? PREFIX + (level.index + 1) : null;
    }

    /** The 1-based number of a level id, or -1 for anything else. */
    public static int numberOf(String id) {
        // Only the prefix is checked here; the rest goes to GameUtils.parseIntOrDefault, so
        // "levelname_12" gives 12.
        return id != null && id.startsWith(PREFIX) ? GameUtils.parseIntOrDefault(id.substring(PREFIX.length())) : -1;
    }

    public static int pageCount() {
        // Integer division at 20 levels a page: 8320 gives 416, and any remainder would be
        // dropped.
        return Level.COUNT / 20;
    }

    public static void unlockLevels(int count) {
        // Progress is updated first so that the refresh below reads the new maximum.
        GameProgress.getInstance().unlockLevels(count);
        refreshUnlocked();
    }

    /** Unlocks the first count levels and gives each three stars. */
    public static void unlockStarLevels(int count) {
        // The bound stops at COUNT, so a larger count unlocks every level and no more.
        for (int i = 0; i < count && i < Level.COUNT; i++) {
            Level level = new Level(i);
            GameProgress.getInstance().updateLevel(idOf(level), level, 3, -1, true);
        }
        refreshUnlocked();
    }

    private static void refreshUnlocked() {
        // Flags up to and including max are set: max 4 opens indices 0 to 4, and a negative max
        // opens none.
        int max = GameProgress.getInstance().getMaxUnlocked();
        for (int i = 0; i < unlockedFlags.length; i++) {
            unlockedFlags[i] = i <= max;
        }
    }

    public Level getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Level level) {
        currentLevel = level;
    }

    /** The asset path of the current level's file, or null with no current level. */
    public String getLevelName() {
        String id = idOf(currentLevel);
        return id != null ? LEVEL_DIR + id : null;
    }

    public String getNextLevelName() {
        String id = idOf(getPendingLevel());
        return id != null ? LEVEL_DIR + id : null;
    }

    /** Levels come from the assets; external level files are read only in debug builds. */
    public boolean isCustomLevels() {
        return false;
    }

    /** Boosters open once the player has reached level 5. */
    public boolean areBoostersLocked() {
        return !GameProgress.getInstance().isUnlockedAbove4();
    }

    /**
     * Records a finished level (stars -1 keeps the stored stars) and makes the level after it
     * the pending one.
     */
    public void recordResult(Level level, int score, int stars, boolean played) {
        if (level == null) {
            return;
        }
        GameProgress.getInstance().updateLevel(idOf(level), level, stars, -1, played);
        // The best score is kept only for a level that was actually played.
        if (played) {
            GameProgress.getInstance().updateBestNormal(score);
        }
        refreshUnlocked();
        // The last index, COUNT - 1, has no successor, so no level is pending after it.
        Level next = new Level(level.index + 1);
        hasPending = next.isValid();
        pendingLevel = hasPending ? next : null;
    }

    public void recordLoss(Level level, boolean played) {
        // Unlike recordResult, this leaves the unlock table and the pending level untouched.
        GameProgress.getInstance().saveLevel(idOf(level), level, played);
    }

    public boolean hasPendingLevel() {
        return hasPending;
    }

    public Level getPendingLevel() {
        return pendingLevel;
    }

    public void setPendingLevel(boolean pending) {
        // Only the flag changes; pendingLevel stays, so getNextLevelName still resolves it.
        hasPending = pending;
    }

    /** Makes the pending level the current one. */
    public void advanceLevel() {
        // Without a pending level the current one is kept; the flag is cleared either way.
        if (pendingLevel != null) {
            currentLevel = pendingLevel;
        }
        hasPending = false;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
