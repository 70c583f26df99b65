// Stand-in for Google Mobile Ads' RewardedAd (an AAR from Google's repository, not reachable here).
// There is no ad network: every load reports "failed to load" (a network error) to the callback,
// posted on the main thread as the SDK does, so no RewardedAd is ever made.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {

    /**
     * Only the callback is used here; the SDK needs the context, ad unit id and request to fetch
     * an ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(2, "Network error", "com.google.android.gms.ads", null, null));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
