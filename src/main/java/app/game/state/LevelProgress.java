/*
 * Holds one level's record and converts it to and from a comma-separated string. load splits the
 * string and reads five positional fields through field, and serialize writes them back in the
 * same order. Stars only rise through setStars, while initStars and both bonus setters overwrite.
 */
package app.game.state;

import app.game.GameUtils;

/**
 * One level's record, kept in the "gameprogress" preferences as "stars,bonus,completed,plays,tier".
 * Stars -1 means never scored. A field that is missing or unreadable in a stored record loads as
 * -1 (the value GameUtils.parseIntOrDefault gives).
 */
public class LevelProgress {
    private int stars = -1;
    private int bonus;
    private boolean completed;
    private int attempts;
    private int tier;

    public void load(String data) {
        // A null string loads like an empty one: stars, bonus, attempts and tier all become -1 and
        // completed is false.
        String[] parts = data != null ? data.split(",") : new String[0];
        stars = field(parts, 0);
        bonus = field(parts, 1);
        // Only a stored 1 counts as completed; 0, -1 or any other number reads as false.
        completed = field(parts, 2) == 1;
        attempts = field(parts, 3);
        tier = field(parts, 4);
    }

    private static int field(String[] parts, int index) {
        return index < parts.length ? GameUtils.parseIntOrDefault(parts[index]) : -1;
    }

    public String serialize() {
        // Example: 3 stars, bonus 0, completed, 2 plays and tier 1 give "3,0,1,2,1".
        return stars + "," + bonus + "," + (completed ? 1 : 0) + "," + attempts + "," + tier;
    }

    /** Starts a new attempt: the level counts as not completed until it is won again. */
    public void reset() {
        completed = false;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void markPlayed() {
        // A record loaded without a plays field holds -1, so its first markPlayed brings attempts
        // to 0, while a new object starts at 0.
        attempts++;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getStars() {
        return stars;
    }

    /** Keeps the best result: fewer stars than stored change nothing. */
    public void setStars(int stars) {
        // From the starting -1, any real score replaces it; with 3 stored, setStars(2) keeps 3.
        this.stars = Math.max(this.stars, stars);
    }

    public void initStars(int stars) {
        this.stars = stars;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonusValue(int bonus) {
        this.bonus = bonus;
    }

    public void initBonusValue(int bonus) {
        this.bonus = bonus;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }
}
