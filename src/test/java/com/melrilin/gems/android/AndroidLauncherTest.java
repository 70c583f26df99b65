/*
 * Runs AndroidLauncher under Robolectric through its activity lifecycle and checks what it sets
 * up: the view tree with the GL surface, the keep-screen-on flag, the remote-config defaults
 * reached through the Platform, billing attached to the game's listener, and the cleanup on
 * destroy. Each test starts from a launcher that setup() has driven to resumed. The resumed field
 * tells finish() whether to pause before stopping, and finish() does nothing for tests that
 * destroyed the activity themselves.
 */
package com.melrilin.gems.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import com.badlogic.gdx.Gdx;
import com.billingnew.BillingDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import ads.HouseBannerView;
import app.game.Platform;
import app.game.state.GameBonuses;

/**
 * The Android start: AndroidLauncher as Android drives it (create, start, resume, pause, stop,
 * destroy). Only the renderer's GL check is stood in (ShadowAndroidGraphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    /**
     * True while the activity is resumed, so finish() pauses it first. Tests that leave the
     * activity paused set it to false.
     */
    private boolean resumed;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        resumed = true;
    }

    @After
    public void finish() {
        // Skips cleanup when a test has already destroyed the activity, so its lifecycle is not
        // driven a second time.
        if (!launcher.isDestroyed()) {
            if (resumed) controller.pause();
            controller.stop().destroy();
        }
    }

    private ViewGroup root() {
        // The first child of the content view is the layout that the launcher set.
        ViewGroup content = launcher.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    static MutableLiveData<List<String>> consumedPurchases() {
        // The unchecked cast exposes the LiveData as mutable, so tests can post lists of consumed
        // purchases directly.
        return (MutableLiveData<List<String>>) BillingDataSource.getInstance(null, null, null, null).observeConsumedPurchases();
    }

    @Test
    public void runsThroughItsLifecycleShowingTheGameView() {
        assertTrue(root() instanceof FrameLayout);
        assertTrue(root().getChildAt(0) instanceof GLSurfaceView);
        // The launcher registers itself as Gdx.app, so game code reaches the Android backend
        // through it.
        assertSame(launcher, Gdx.app);

        controller.pause().stop().destroy();
        assertTrue(launcher.isDestroyed());
    }

    @Test
    public void resumeKeepsTheScreenOnAndPauseLeavesIt() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((launcher.getWindow().getAttributes().flags & keepOn) != 0);
        assertFalse(launcher.paused);

        controller.pause();
        resumed = false;
        assertTrue(launcher.paused);
        // Pausing sets the paused field but leaves the keep-screen-on flag set.
        assertTrue((launcher.getWindow().getAttributes().flags & keepOn) != 0);

        // The game releases it when the player is idle and takes it again on a touch.
        controller.resume();
        resumed = true;
        // setKeepScreenOn on the Platform toggles the window flag: false clears it and true sets
        // it again.
        launcher.getAdController().setKeepScreenOn(false);
        assertEquals(0, launcher.getWindow().getAttributes().flags & keepOn);
        launcher.getAdController().setKeepScreenOn(true);
        assertTrue((launcher.getWindow().getAttributes().flags & keepOn) != 0);
    }

    @Test
    public void remoteConfigDefaultsReachTheGame() {
        Platform platform = launcher.getAdController();
        // The Platform's translate answers remote-config keys with their default values.
        assertEquals("40", platform.translate("adsGap"));
        assertEquals("ca-app-pub-0000000000000000/2222222222", platform.translate("adBannerIDs"));
        assertEquals("", platform.translate("levelsVer"));
    }

    @Test
    public void billingIsAttachedToTheGame() throws Exception {
        Field listener = BillingController.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Reads the Ticker's private listener by reflection. It must be the launcher's application
        // listener, that is, the game.
        assertSame(launcher.getApplicationListener(), listener.get(launcher.getAdController().getTicker()));
    }

    @Test
    public void destroyReleasesTheBannerAndDetachesBilling() {
        // showBanner adds one child to the banner view, which is the second child of the root
        // layout.
        launcher.getAdController().showBanner(2, -1f);
        HouseBannerView banner = (HouseBannerView) root().getChildAt(1);
        assertEquals(1, banner.getChildCount());

        controller.pause().stop().destroy();
        // Destroying the activity empties the banner and sets its reported height back to 0.
        assertEquals(0, banner.getChildCount());
        assertEquals(0f, launcher.getAdController().getBannerPixelHeight(), 0f);

        GameBonuses.initialize();
        int coins = GameBonuses.getInstance().getCoins();
        // After destroy, a consumed coin pack credits nothing, so the coin count is unchanged.
        consumedPurchases().setValue(Collections.singletonList(BillingController.COIN_SKUS[0]));
        assertEquals(coins, GameBonuses.getInstance().getCoins());
        // LiveData keeps its last value and delivers it to new observers, so posting an empty list
        // keeps later tests from receiving this coin pack again.
        consumedPurchases().setValue(Collections.<String>emptyList());
    }
}
