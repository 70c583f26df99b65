/*
 * Maps elapsed play time to an atlas region index using per-frame durations. The inner Player
 * holds the clock, and each call to nextFrame both advances it and returns the region to draw.
 */
package app.game2;

import com.badlogic.gdx.utils.Disposable;

/**
 * A frame-by-frame sprite animation: a list of atlas regions (firstRegion plus an offset per
 * frame), each shown for its own duration in seconds. The player keeps the play time.
 */
public class TileAnimation implements Disposable {
    private final int[] offsets;
    private final float[] durations;
    private final int firstRegion;
    /**
     * There is one Player per animation, so every user of this animation shares a single play
     * time.
     */
    private final Player player = new Player();

    /**
     * frames frames of frameTime seconds each, on the regions firstRegion .. firstRegion+frames-1.
     */
    public TileAnimation(float frameTime, int frames, int firstRegion) {
        // With frameTime 0.1, 4 frames and firstRegion 10, this gives regions 10 to 13 over 0.4
        // seconds.
        this.offsets = new int[frames];
        this.durations = new float[frames];
        for (int i = 0; i < frames; i++) {
            offsets[i] = i;
            durations[i] = frameTime;
        }
        this.firstRegion = firstRegion;
    }

    public TileAnimation(int[] offsets, float[] durations, int firstRegion) {
        // The arrays are kept, not copied; durations needs an entry for each offset.
        this.offsets = offsets;
        this.durations = durations;
        this.firstRegion = firstRegion;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public void dispose() {
        // Holds only frame tables, no textures: the regions belong to the atlas.
    }

    public class Player {
        private float time;
        private boolean stopped;

        public void setTime(float time) {
            this.time = time;
            // Setting the time is the only way to clear stopped.
            stopped = false;
        }

        /**
         * Advances the play time by delta and returns the region of the frame now shown. Without
         * looping, the last frame stays and the player reports stopped once the time passes the
         * end. An animation without frames gives its first region.
         */
        public int nextFrame(float delta, boolean loop) {
            time += delta;
            float total = 0;
            for (float d : durations) {
                total += d;
            }
            if (offsets.length == 0 || total <= 0) {
                return firstRegion;
            }
            float t = time;
            if (loop) {
                // Looping wraps the time: with a total of 0.4, a time of 0.45 plays as 0.05 and
                // shows the first frame.
                t = t % total;
            } else if (t >= total) {
                stopped = true;
                return firstRegion + offsets[offsets.length - 1];
            }
            int i = 0;
            // Walks the frames, subtracting durations: at 0.25 with 0.1-second frames, two frames
            // are passed and the third, region 12, shows.
            while (i < offsets.length - 1 && t >= durations[i]) {
                t -= durations[i];
                i++;
            }
            return firstRegion + offsets[i];
        }

        public boolean isStopped() {
            return stopped;
        }
    }
}
