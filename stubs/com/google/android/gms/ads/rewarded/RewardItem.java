// Stand-in for Google Mobile Ads' RewardItem (an AAR from Google's repository, not reachable here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
