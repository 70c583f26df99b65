// Stand-in for Yandex Mobile Ads' rewarded Reward (an AAR, which Maven cannot put on a class path).
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
