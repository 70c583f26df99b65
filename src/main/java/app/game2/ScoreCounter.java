/*
 * Holds a running score and, separately, the value last shown; reset zeroes both.
 */
package app.game2;

/**
 * A level's score, and the value the screen last showed of it.
 */
public class ScoreCounter {
    /** Points for each move left over when the level is won. */
    public static final int STEP_BONUS = 100;

    private int score;
    private int displayed;

    public int getScore() {
        return score;
    }

    public void add(int points) {
        // Points are added as given; nothing limits them or checks their sign.
        score += points;
    }

    public void addStepBonus() {
        // Called once per leftover move, so three moves left add 300.
        score += STEP_BONUS;
    }

    public int getDisplayed() {
        return displayed;
    }

    public void setDisplayed(int displayed) {
        this.displayed = displayed;
    }

    public void reset() {
        score = 0;
        displayed = 0;
    }
}
