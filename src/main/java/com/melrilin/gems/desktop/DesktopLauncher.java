/*
 * Starts the game on the desktop through LWJGL3, with a desktop Platform implementation.
 */
package com.melrilin.gems.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import app.game.GameApp;
import desktop.DesktopPlatform;

/**
 * The desktop start: the game in a phone-shaped window, with a stand-in for the phone.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Gems");
        // 540 by 960 gives the portrait 9:16 shape of a phone screen.
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new GameApp(new DesktopPlatform()), config);
    }
}
