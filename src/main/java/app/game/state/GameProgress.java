/*
 * Tracks level progress in the "gameprogress" preferences: a map from level id to LevelProgress
 * records, plus the highest unlocked index, the best normal score, the last earned coins, the last
 * level and a discovery flag. The constructor rebuilds the map from every stored String value
 * except "lastlevel". Level records therefore share the preference file with the scalar keys and
 * are told apart only by value type. initialize() must run before getInstance() returns anything
 * but null. updateLevel, saveLevel and unlockLevels change records and write them back serialized
 * under the level id, and recalculateTotalStars derives per-world star sums from the map on
 * demand.
 */
package app.game.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.game.GameUtils;
import app.game2.Level;
import app.game2.LevelIds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GameProgress {

    private Preferences prefs;
    private HashMap levels;
    private String lastLevel;
    private int maxUnlocked;
    private int bestNormal;
    private int lastEarnCoins;
    private boolean specialDiscovered;
    /**
     * Per-world star totals, filled only by recalculateTotalStars; getStars reads zeros until that
     * runs.
     */
    private int[] starsPerWorld = new int[209];

    private static GameProgress instance;

    private GameProgress() {
        prefs = Gdx.app.getPreferences("gameprogress");
        Map<String, ?> progress = prefs.get();
        LevelProgress record;

        // A non-null stored value is written back and flushed by setLastLevel.
        setLastLevel(prefs.getString("lastlevel", null));
        setMaxUnlocked(prefs.getInteger("max_unlocked", 0));
        setBestNormal(prefs.getInteger("best_normal", 0), false);
        // Defaults to -1 when the key is absent.
        setLastEarnCoins(prefs.getInteger("last_earn_coins", -1), false);

        levels = new HashMap();
        for (String key : progress.keySet()){
            Object value = progress.get(key);
            // "lastlevel" is the one String entry that is not a level record.
            if ("lastlevel".equals(key)){
                continue;
            }
            // Integer and boolean entries are skipped; only String values are parsed as records.
            if (value instanceof String){
                record = new LevelProgress();
                record.load((String) value);
                levels.put(key, record);
            }
        }

        Level level = new Level(0);
        String id = LevelIds.idOf(level);
        // Ensures index 0 has a record. Hints -1 keeps any stored bonus, and played false leaves
        // max_unlocked unchanged unless it was below 0.
        updateLevel(id, level, 0, -1, false);
        // On a fresh install the last level starts at the first level.
        if (getLastLevel() == null){
            setLastLevel(id);
        }
        setSpecialDiscovered(prefs.getBoolean("specialdis", false), false);
    }

    public static GameProgress getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized void initialize(){
        if (instance == null){
            instance = new GameProgress();
        }
    }

    private void setBestNormal(int bestNormal, boolean save) {
        this.bestNormal = bestNormal;
        if (save) {
            prefs.putInteger("best_normal", bestNormal);
            prefs.flush();
        }
    }

    /**
     * Passes the map itself to the callback, so its changes reach this object; a null callback is
     * ignored.
     */
    public void visitLevels(LevelCallback callback) {
        if (callback != null) {
            callback.visit(levels);
        }
    }

    public boolean isUnlockedAbove10() {
        return getMaxUnlocked() > 10;
    }

    public boolean isUnlockedAbove4() {
        return getMaxUnlocked() > 4;
    }

    public boolean isUnlockedAbove30() {
        return getMaxUnlocked() > 30;
    }

    /**
     * An existing record is reset and, if played, marked not completed. A new record is reset and
     * marked not completed but enters the map only when played. It is written to preferences
     * either way, so the next constructor run loads it. A null level does nothing.
     */
    public void saveLevel(String id, Level level, boolean played) {
        if (level == null) {
            return;
        }

        LevelProgress record;
        if (levels.containsKey(id)) {
            record = (LevelProgress) levels.get(id);
            record.reset();
            if (played) {
                record.setCompleted(false);
            }
        } else {
            record = new LevelProgress();
            record.reset();
            record.setCompleted(false);
            if (played) {
                levels.put(id, record);
            }
        }

        prefs.putString(id, record.serialize());
        prefs.flush();
    }

    public int getBestNormal() {
        return bestNormal;
    }

    public int getLastEarnCoins() {
        return lastEarnCoins;
    }

    public String getLastLevel() {
        return lastLevel;
    }

    /**
     * Null when no record exists for the id.
     */
    public LevelProgress getLevel(String id) {
        return levels != null ? (LevelProgress) levels.get(id) : null;
    }

    public int getMaxUnlocked() {
        return maxUnlocked;
    }

    /**
     * Worlds past the end of the array report 0.
     */
    public int getStars(int world) {
        return starsPerWorld != null && world < starsPerWorld.length ? starsPerWorld[world] : 0;
    }

    /**
     * Returns false only when at least 8320 records have a positive bonus or positive stars. With
     * fewer than 8320 records the loop is skipped and the answer is true.
     */
    public boolean isProgressIncomplete() {
        LevelProgress record;
        int count = 0;
        int threshold = levels != null && levels.size() >= 8320 ? 8320 : -1;
        if (threshold > 0){
            for (String key : (Set<String>)levels.keySet()){
                record = (LevelProgress)levels.get(key);
                if (record != null && (record.getBonus() > 0 || record.getStars() > 0)){
                    count++;
                }
            }
        }
        return count < 8320;
    }

    /**
     * Only the index decides: a level is unlocked when its index is at or below maxUnlocked, so
     * the index equal to maxUnlocked counts.
     */
    public boolean isLevelUnlocked(String id, Level level) {
        return level != null && level.index <= getMaxUnlocked();
    }

    public void setLastEarnCoins(int lastEarnCoins, boolean save) {
        this.lastEarnCoins = lastEarnCoins;
        if (save) {
            prefs.putInteger("last_earn_coins", lastEarnCoins);
            prefs.flush();
        }
    }

    /**
     * A null value updates the field but leaves the stored key as it was.
     */
    public void setLastLevel(String lastLevel) {
        this.lastLevel = lastLevel;
        if (lastLevel != null) {
            prefs.putString("lastlevel", lastLevel);
            prefs.flush();
        }
    }

    /**
     * Changes memory only; callers put "max_unlocked" themselves.
     */
    public void setMaxUnlocked(int maxUnlocked) {
        this.maxUnlocked = maxUnlocked;
    }

    public void setSpecialDiscovered(boolean specialDiscovered, boolean save) {
        this.specialDiscovered = specialDiscovered;
        if (save) {
            prefs.putBoolean("specialdis", specialDiscovered);
            prefs.flush();
        }
    }

    /**
     * A negative hints value leaves the stored bonus value unchanged. A played (won) level unlocks
     * the next index; the maximum unlocked index only rises, never falls. All puts are flushed
     * together at the end.
     */
    public void updateLevel(String id, Level level, int stars, int hints, boolean played) {
        if (level == null) {
            return;
        }

        LevelProgress record;
        if (levels.containsKey(id)) {
            record = (LevelProgress) levels.get(id);
            record.setStars(stars);
            if (hints >= 0) {
                record.setBonusValue(hints);
            }
            if (played) {
                record.markPlayed();
                record.setCompleted(true);
            }
        } else {
            record = new LevelProgress();
            record.initStars(stars);
            if (hints >= 0) {
                record.initBonusValue(hints);
            }
            if (played) {
                record.markPlayed();
                record.setCompleted(true);
            }
            levels.put(id, record);
        }

        prefs.putString(id, record.serialize());
        // Example with maxUnlocked 5: winning index 5 sets it to 6, playing index 7 without a win
        // sets it to 7, and index 3 leaves it at 5.
        if (level.index >= getMaxUnlocked()) {
            setMaxUnlocked(played ? level.index + 1 : level.index);
            prefs.putInteger("max_unlocked", getMaxUnlocked());
        }

        prefs.flush();
    }

    /**
     * Ensures records for indexes 0 to maxLevel-1, skipping indexes with no id. Existing records
     * get bonus value 3, and new ones start with 0 stars, bonus 3 and tier 1. maxUnlocked becomes
     * maxLevel only if that is not lower, so 12 stays 12 after unlockLevels(10). All puts share
     * one flush at the end.
     */
    public void unlockLevels(int maxLevel) {
        Level level = new Level(0);
        String id;
        LevelProgress record;

        for (int i = 0; i < maxLevel; i++) {
            level.index = i;
            id = LevelIds.idOf(level);
            if (id == null) {
                continue;
            }
            if (levels.containsKey(id)) {
                LevelProgress levelProgress = (LevelProgress) levels.get(id);
                levelProgress.setBonusValue(3);
                prefs.putString(id, levelProgress.serialize());
            } else {
                // Each new id gets its own record.
                record = new LevelProgress();
                record.initStars(0);
                record.initBonusValue(3);
                record.setTier(1);
                levels.put(id, record);
                prefs.putString(id, record.serialize());
            }
        }

        if (maxLevel >= getMaxUnlocked()) {
            setMaxUnlocked(maxLevel);
            prefs.putInteger("max_unlocked", getMaxUnlocked());
        }
        prefs.flush();
    }

    /**
     * Only a strictly higher score is stored and flushed.
     */
    public void updateBestNormal(int value) {
        if (value > getBestNormal()) {
            setBestNormal(value, true);
        }
    }

    /**
     * Clears every slot first, then adds each record's positive stars to its world, so repeated
     * calls do not double count.
     */
    public void recalculateTotalStars(){
        if (levels == null || starsPerWorld == null){
            return;
        }
        int world;

        for (int i = 0; i < starsPerWorld.length; i++){
            starsPerWorld[i] = 0;
        }

        LevelProgress record;
        int stars;

        for (String key : (Set<String>)levels.keySet()){
            GameUtils.log("updateTotalStarsKey " + key);
            record = (LevelProgress)levels.get(key);
            if (record == null || (stars = record.getStars()) <= 0){
                continue;
            }
            // Example: level number 85 gives world (85-1)/40 = 2, and numbers 1 to 40 fall in
            // world 0. Numbers of 0 or less are skipped, as is any world past the end of the
            // array.
            world = LevelIds.numberOf(key);
            if (world > 0){
                world = (world - 1) / 40;
                if (world < starsPerWorld.length) {
                    starsPerWorld[world] += stars;
                }
            }
        }
    }
}
