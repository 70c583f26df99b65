/*
 * Counts elapsed time up toward a duration, scaled by the game's speed factor.
 */
package app.timing;

import app.game.Tuning;

/**
 * Times one state of the play state machine: start sets the elapsed time and the duration,
 * update advances it, and the timer is done once the elapsed time reaches the duration.
 */
public class ProgressTimer {
    private double elapsed;
    private double duration;
    private boolean started;

    public void start(int from, double duration) {
        this.elapsed = from;
        this.duration = duration;
        this.started = true;
    }

    /**
     * Runs the last duration again from zero.
     */
    public void restart() {
        start(0, this.duration);
    }

    public void update(double delta) {
        if (this.started) {
            // Nothing accrues before start, and Tuning.speed scales delta, so a speed of 2
            // finishes a 1 s timer in 0.5 s.
            this.elapsed += delta * Tuning.speed;
        }
    }

    public boolean isDone() {
        // Before start both values are 0, so a fresh timer already reports done.
        return this.elapsed >= this.duration;
    }

    public boolean isRunning() {
        return this.started && !isDone();
    }
}
