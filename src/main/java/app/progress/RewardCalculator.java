/*
 * Computes the extra-move offer from the unlocked-level count given to setHistory and the level's
 * recorded bonus.
 */
package app.progress;

/**
 * Works out the extra moves offered, for a rewarded video, after a lost level.
 */
public class RewardCalculator {
	/** Levels unlocked so far; the offer grows with the player's progress. */
	private int history;

	public void setHistory(int history) {
		this.history = history;
	}

	/**
	 * 5 moves plus 1 per 100 unlocked levels, at most 10, and never below the level's recorded
	 * bonus. Example: 250 levels unlocked and a record bonus of 3 give 7.
	 */
	public int compute(int recordBonus) {
		// Integer division drops the remainder, so 199 levels still add only 1.
		return Math.max(recordBonus, Math.min(10, 5 + history / 100));
	}
}
