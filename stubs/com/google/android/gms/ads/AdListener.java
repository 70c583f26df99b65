// Stand-in for Google Mobile Ads' AdListener (an AAR from Google's repository, not reachable here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
