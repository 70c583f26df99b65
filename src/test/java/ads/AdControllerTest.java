/*
 * Runs the real AndroidLauncher under Robolectric and checks the AdController it creates: the
 * score file, the mail, store and share intents, banner placement and fallback, both rewarded
 * videos, and the banner gap. Each test builds a fresh resumed activity and destroys it
 * afterwards. Started intents are checked by taking them off the activity's shadow in the order in
 * which they were started. Remote config values are supplied as Firebase defaults before the code
 * that reads them runs.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melrilin.gems.android.AndroidLauncher;
import com.melrilin.gems.android.ShadowAndroidGraphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.game.AdPreferences;
import app.game.Strings2;
import app.game.state.GameProgress;

/**
 * AdController as the game's Platform, made by the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AdControllerTest {
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private AdController platform;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume, so the launcher has built its
        // AdController.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        platform = launcher.getAdController();
    }

    @After
    public void finish() {
        // Runs the rest of the lifecycle so that each test ends with the activity destroyed.
        controller.pause().stop().destroy();
    }

    private Intent started() {
        // Each call takes the next started intent off the queue, so calls must follow the order in
        // which the activities were started.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void localScoreFileKeepsEachRecord() {
        assertTrue(platform.saveLocalScore("Xpl_12_m5_"));
        assertTrue(platform.saveLocalScore("Xrl_13_m0_"));
        // Records are appended in order, each ending in a newline.
        assertEquals("Xpl_12_m5_\nXrl_13_m0_\n", platform.getScoreText());
    }

    @Test
    public void supportMailCarriesSubjectTextAndFooter() {
        // Game progress is set up before sendEmail builds the footer.
        GameProgress.initialize();
        platform.sendEmail(null, "Support", "Hello", null);
        // The mail intent arrives wrapped in a chooser.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The message is followed by four newlines, a dashed rule and then the footer.
        assertTrue(text, text.startsWith("Hello\n\n\n\n----------------\nSent from Gems Level i"));
        assertTrue(text, text.contains(" v.1.0 running on "));
    }

    @Test
    public void storePagesLinksAndShareAreStarted() {
        platform.rateApp();
        Intent own = started();
        assertEquals(Intent.ACTION_VIEW, own.getAction());
        assertEquals("market://details?id=com.melrilin.gems.android", own.getDataString());
        // The store intent asks for a new task.
        assertTrue((own.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        platform.openGameStore(1);
        // Game store 1 opens the page of the package id that ends in free.android.
        assertEquals("market://details?id=com.melrilin.gems.free.android", started().getDataString());

        platform.openUrl("https://www.example.org/privacy");
        assertEquals("https://www.example.org/privacy", started().getDataString());

        platform.share();
        // Sharing also goes through a chooser and sends the store link as its text.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("market://details?id=com.melrilin.gems.android", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannerIsShownAtThePlacementAskedForAndRemoved() {
        // This group holds the game view at index 0, and a shown banner is added at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        platform.showBanner(2, -1f);
        assertTrue(root.getChildAt(1) instanceof HouseBannerView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getChildAt(1).getLayoutParams();
        // Placement 2 centres the banner along the bottom edge.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);

        platform.hideBanner();
        // Hiding removes the banner view and leaves only the game view.
        assertEquals(1, root.getChildCount());

        platform.showBanner(1, -1f);
        params = (FrameLayout.LayoutParams) root.getChildAt(1).getLayoutParams();
        // Placement 1 puts the banner at the bottom left.
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);
    }

    @Test
    public void failedBannersTurnToYandexIdsWhenNeedYIsSetWhateverTheLanguage() {
        Map<String, Object> config = new HashMap<>();
        // The timeout, the AdMob banner list, the Yandex list and needY set to 1 are given as
        // defaults before showBanner reads them.
        config.put("adTimeout", "60");
        config.put("adBannerIDs", "ca-app-pub-1/1");
        config.put("adYIDs", "R-M-1-1");
        config.put("needY", "1");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        platform.showBanner(2, -1f);
        ViewGroup banner = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        banner = (ViewGroup) banner.getChildAt(1);
        // The device language is not Russian, so needY alone turns on the fallback.
        assertFalse(Strings2.isRussian);
        assertEquals("ca-app-pub-1/1", ((AdBannerLayout) banner.getChildAt(0)).getAdUnitId());
        // Each failure retries the list 30 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After the AdMob id fails and the retry runs, the banner carries the adYIDs entry.
        assertEquals("R-M-1-1", ((AdBannerLayout) banner.getChildAt(0)).getAdUnitId());
    }

    /** A rewarded video that loads at once and is dismissed as soon as it is shown. */
    @Implements(RewardedAd.class)
    public static class ShadowLoadingRewardedAd {
        @Implementation
        protected static void load(Context context, String id, AdRequest request, RewardedAdLoadCallback callback) {
            // The callback fires inside load, so a loaded ad is in place as soon as load returns.
            callback.onAdLoaded(new RewardedAd() {
                private FullScreenContentCallback content;

                @Override
                public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                    content = callback;
                }

                @Override
                public void show(Activity activity, OnUserEarnedRewardListener listener) {
                    // Dismissing at once makes AdMobRewardedAd call init, which loads the next ad
                    // through this same shadow.
                    if (content != null)
                        content.onAdDismissedFullScreenContent();
                }
            });
        }
    }

    @Test
    @Config(shadows = ShadowLoadingRewardedAd.class, instrumentedPackages = "com.google.android.gms.ads.rewarded")
    public void bothRewardedVideosLoadTheNextOneAfterOneIsShown() {
        // Runs the start-up work posted to the main looper, which loads both videos.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(platform.isAdReady() && platform.isRewardLoaded());
        // requestReward uses up the video behind isRewardLoaded, which then reports not ready.
        platform.requestReward();
        assertFalse(platform.isRewardLoaded());
        // After onLevelFailed, both videos report ready again.
        platform.onLevelFailed();
        assertTrue(platform.isAdReady());
        assertTrue(platform.isRewardLoaded());
    }

    @Test
    public void adsGapParsesOrFallsBackToZero() {
        // With adsGap unset, the banner size is 40.
        assertEquals(40, platform.getBannerSize());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("adsGap", "wide"));
        // A new controller reads adsGap again, and the unparsable value gives 0.
        AdController other = new AdController(launcher, platform.getTicker(), null, launcher, new AdPreferences());
        assertEquals(0, other.getBannerSize());
    }
}
