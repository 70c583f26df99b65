/*
 * Loads and shows one rewarded video ad, trying AdMob first and, for Russian users, falling back
 * to Yandex after an AdMob load failure. loadAd reads both ad unit ids from remote config, or uses
 * test ids when debugAd is set. An AdMob failure sets retryRequested and calls loadAd again, and
 * that call takes the Yandex branch. show plays whichever ad is ready, AdMob first, and either
 * reward callback sets rewardGranted to 1, which callers read through the getter and reset through
 * the setter.
 */
package ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melrilin.gems.android.AndroidLauncher;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import app.game.Strings2;

public class VideoAdManager {

    private com.yandex.mobile.ads.rewarded.RewardedAd yandexRewardedAd;
    private RewardedAd gmsRewardedAd;
    /**
     * Becomes 1 when a reward callback fires and changes otherwise only through setRewardGranted.
     */
    private int rewardGranted;
    /**
     * Set when the Yandex id is too short, and nothing in this class clears it.
     */
    private boolean yandexDisabled;
    private boolean gmsLoaded;
    /**
     * Once set it is never cleared here, so every later loadAd takes the Yandex branch while
     * Yandex is enabled.
     */
    private boolean retryRequested = false;

    public int getRewardGranted() {
        return rewardGranted;
    }

    /**
     * A held AdMob ad counts as ready without further checks, because the field is set on load and
     * cleared on dismissal.
     */
    public boolean isReady() {
        if (gmsRewardedAd != null)
            return true;
        return yandexRewardedAd != null && yandexRewardedAd.isLoaded();
    }

    public void loadAd(AndroidLauncher launcher, boolean debugAd, String gmsRemoteConfigKey, String yRemoteConfigKey) {
        String gmsId = launcher.getRemoteConfigValue(gmsRemoteConfigKey);
        String yId = launcher.getRemoteConfigValue(yRemoteConfigKey);
        if (debugAd) {
            gmsId = "ca-app-pub-3940256099942544/5224354917";
            yId = "R-M-DEMO-rewarded-client-side-rtb";
        }
        // An AdMob id shorter than 10 characters stops all loading, including the Yandex fallback,
        // and drops any held AdMob ad.
        if (gmsId == null || gmsId.length() < 10) {
            gmsRewardedAd = null;
            return;
        }
        // A Yandex id shorter than 4 characters disables only the fallback, and AdMob still loads.
        if (yId == null || yId.length() < 4) {
            yandexRewardedAd = null;
            yandexDisabled = true;
        }
        // fall back to Yandex once AdMob failed to load
        if (retryRequested && !yandexDisabled) {
            // The Yandex ad object is created once and reused, keeping the ad unit id it was
            // created with.
            if (yandexRewardedAd == null) {
                yandexRewardedAd = new com.yandex.mobile.ads.rewarded.RewardedAd(launcher);
                yandexRewardedAd.setAdUnitId(yId);
            }
            // Only the reward event is handled; the other callbacks are empty, so a failed Yandex
            // load is not retried.
            yandexRewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                }

                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onReturnedToApplication() {
                }

                @Override
                public void onLeftApplication() {
                }

                @Override
                public void onRewarded(Reward reward) {
                    rewardGranted = 1;
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onImpression(ImpressionData impressionData) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            yandexRewardedAd.loadAd(adRequest);
        }
        else {
            // Dismissal clears the AdMob ad, so isReady turns false and the next loadAd must fetch
            // a new one.
            FullScreenContentCallback callback = new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (gmsRewardedAd != null) {
                        gmsRewardedAd.setFullScreenContentCallback(null);
                        gmsRewardedAd = null;
                    }
                }
            };
            RewardedAd.load (launcher.getApplicationContext (), gmsId,
                    new com.google.android.gms.ads.AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            // gmsLoaded records that AdMob has loaded at least once, which stops
                            // later AdMob failures from switching to Yandex.
                            gmsRewardedAd = rewardedAd;
                            gmsRewardedAd.setFullScreenContentCallback(callback);
                            if (gmsRewardedAd != null)
                                gmsLoaded = true;
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // The fallback needs the Russian flag, no earlier AdMob success and a
                            // usable Yandex id. The recursive loadAd takes the Yandex branch
                            // because retryRequested is now set.
                            if (Strings2.isRussian && !gmsLoaded && !yandexDisabled) {
                                retryRequested = true;
                                loadAd(launcher, debugAd, gmsRemoteConfigKey, yRemoteConfigKey);
                            }
                        }
                    });
        }
    }

    public void setRewardGranted(int rewardGranted) {
        this.rewardGranted = rewardGranted;
    }

    /**
     * A held AdMob ad is shown in preference, and Yandex is shown only when loaded; with neither,
     * nothing happens. Exceptions from either show are swallowed and leave rewardGranted
     * unchanged.
     */
    public void show (AndroidLauncher launcher) {
        if (gmsRewardedAd != null) {
            if (gmsRewardedAd != null) {
                try {
                    gmsRewardedAd.show(launcher,
                            new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    rewardGranted = 1;
                                }
                            }
                    );
                } catch (Exception e) {
                }
            }
            // Returns even if the AdMob show threw, so Yandex is not tried in the same call.
            return;
        }
        if (yandexRewardedAd != null && yandexRewardedAd.isLoaded()) {
            try {
                yandexRewardedAd.show();
            }
            catch (Exception e) {}
        }
    }
}
