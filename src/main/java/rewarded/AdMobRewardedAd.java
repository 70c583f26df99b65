/*
 * Wraps a Google Mobile Ads rewarded ad and holds at most one loaded ad, in a field that the load
 * callback fills and play empties. init reads the unit id and starts a load. tryShow hands play to
 * the UI thread, and play shows the ad. When the ad is dismissed, init runs again, so the next ad
 * loads without further calls.
 */
package rewarded;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melrilin.gems.android.AndroidLauncher;

import app.game.Platform;

/**
 * AdMob rewarded video with the unit id of remote config "adVideoID". A shown video is dropped, so
 * isLoaded is false until the next one, loaded once the shown one is dismissed, has arrived.
 */
public class AdMobRewardedAd implements RewardedVideo {
    private final AndroidLauncher launcher;
    private RewardedAd ad;

    public AdMobRewardedAd(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void init() {
        String id = launcher.getRemoteConfigValue("adVideoID");
        // A missing id, or one shorter than 10 characters, starts no load, so isLoaded stays
        // false.
        if (id == null || id.length() < 10)
            return;
        RewardedAd.load(launcher.getApplicationContext(), id, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                ad = rewardedAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ad = null;
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean tryShow(Platform platform) {
        if (ad == null)
            return false;
        // Returns true as soon as play is posted, before the ad appears; play checks the field
        // again when it runs.
        launcher.runOnUiThread(new Runnable() {
            public void run() {
                play();
            }
        });
        return true;
    }

    @Override
    public void play() {
        if (ad == null)
            return;
        RewardedAd shown = ad;
        // Cleared before showing, so isLoaded turns false at once and a second call cannot show
        // the same ad.
        ad = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                init();
            }
        });
        shown.show(launcher, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
            }
        });
    }
}
