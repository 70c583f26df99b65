/*
 * Contract for a rewarded video: load it with init, check isLoaded, then show it.
 */
package rewarded;

import app.game.Platform;

/**
 * A rewarded video that is loaded once and shown once; init loads the next one.
 */
public interface RewardedVideo {
    void init();

    boolean isLoaded();

    /**
     * Shows the loaded video on the UI thread and returns true, or returns false when none is
     * loaded.
     */
    boolean tryShow(Platform platform);

    /**
     * Shows the loaded video on the calling thread.
     */
    void play();
}
