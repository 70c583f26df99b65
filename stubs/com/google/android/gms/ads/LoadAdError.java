// Stand-in for Google Mobile Ads' LoadAdError (an AAR from Google's repository, not reachable
// here): why an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError {

    /**
     * Keeps none of its arguments here, while the SDK's error reports them through getters such as
     * getCode and getMessage.
     */
    public LoadAdError(int code, String message, String domain, Object cause, Object responseInfo) {
    }
}
