/*
 * Tracks elapsed time against a fixed period for a repeating pulse.
 */
package app.game2;

/**
 * A repeating timer for the tutorial hand: the phase runs from 0 to 1 over one period, then wraps.
 */
public class PulseTimer {
	private final float period;
	private float time;

	public PulseTimer(float period) {
		this.period = period;
	}

	/** Advances the timer; returns true on the frame the phase wraps past 1. */
	public boolean update(float delta) {
		time += delta;
		if (time >= period) {
			// The remainder is kept: with period 1, a time of 1.3 leaves phase 0.3.
			time %= period;
			return true;
		}
		return false;
	}

	public float getPhase() {
		return time / period;
	}
}
