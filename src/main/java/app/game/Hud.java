/*
 * Plays sound effects and the two music tracks through the AssetLoader of the GameContext it is
 * given. Both tracks are loaded once, in the constructor, while each sound is loaded on its first
 * play. Every call rereads the GameSettings switches, so a change takes effect at the next
 * setMenuMode or playSound.
 */
package app.game;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import app.game.state.GameSettings;
import asset.AssetLoader;

/**
 * Plays the game's sounds and its music. Sound id n is loaded into sound slot n from
 * data/sounds/sound<n>.wav the first time it plays; music slot 0 plays on the menus and slot 1
 * in a level. Both follow the sound and music switches in GameSettings.
 */
public class Hud {
    private GameContext game;

    public Hud(GameContext game) {
        this.game = game;
        AssetLoader assets = game.getAssets();
        assets.loadMusic(0, "data/sounds/music0.wav", true);
        assets.loadMusic(1, "data/sounds/music1.wav", true);
    }

    /**
     * Switches to the menu music or the level music, and starts or stops it as the music switch
     * says. Called on every screen change and after the music switch is toggled.
     */
    public void setMenuMode(boolean menuMode) {
        AssetLoader assets = this.game.getAssets();
        // menuMode true plays slot 0 and stops slot 1, and false does the reverse; stopping the
        // other track first keeps the two from playing together.
        Music other = assets.getMusic(menuMode ? 1 : 0);
        if (other != null) {
            other.stop();
        }
        Music music = assets.getMusic(menuMode ? 0 : 1);
        if (music != null) {
            // With the music switch off the chosen track is stopped too, so calling this after
            // music is turned off silences both tracks.
            if (GameSettings.getInstance().isMusic()) {
                music.play();
            } else {
                music.stop();
            }
        }
    }

    /**
     * Plays sound id (0 is the click, 20 the coins) while the sound switch is on.
     */
    public void playSound(int id) {
        // Returns before any loading, so a sound that is never played while sound is on is never
        // loaded.
        if (!GameSettings.getInstance().isSound()) {
            return;
        }
        AssetLoader assets = this.game.getAssets();
        // If loading leaves the slot empty, the null check below makes the call play nothing.
        if (assets.getSound(id) == null) {
            assets.loadSound(id, "data/sounds/sound" + id + ".wav");
        }
        Sound sound = assets.getSound(id);
        if (sound != null) {
            sound.play();
        }
    }

    /**
     * Frame hooks around the screen's render; the HUD draws nothing of its own.
     */
    public void beginRender() {
    }

    public void endRender() {
    }
}
