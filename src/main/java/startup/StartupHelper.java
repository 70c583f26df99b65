/*
 * Defers ad start-up to a later turn of the main looper.
 */
package startup;

import android.os.Handler;
import android.os.Looper;

import com.melrilin.gems.android.AndroidLauncher;

import ads.AdController;

/**
 * Called from AndroidLauncher.onCreate before the remote config is set up, so the work is posted:
 * it runs after onCreate, when the ad unit ids can be read. It starts the ads SDK and loads the
 * first video of both rewarded systems.
 */
public abstract class StartupHelper {

    public static void init(final AndroidLauncher launcher) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The SDK is started before either video begins to load.
                AdController.initializeSdk(launcher);
                AdController adController = launcher.getAdController();
                // With no controller, both loads are skipped, but the SDK has still been started.
                if (adController != null) {
                    adController.rewardedAd.init();
                    adController.loadVideoAd();
                }
            }
        });
    }
}
