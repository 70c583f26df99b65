// Stand-in for Google Mobile Ads' FullScreenContentCallback (an AAR from Google's repository, not
// reachable here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
