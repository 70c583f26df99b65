// Stand-in for Yandex Mobile Ads' rewarded Reward (an AAR from Yandex's repository, not reachable
// here).
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
