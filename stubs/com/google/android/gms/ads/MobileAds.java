// Stand-in for the Google Mobile Ads SDK entry point (an AAR from Google's repository, not reachable
// here). There is no ad network, so there is nothing to initialise or configure.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setAppVolume(float volume) {
    }
}
