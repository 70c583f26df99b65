// Stand-in for Yandex Mobile Ads' banner AdSize (an AAR from Yandex's repository, not reachable
// here): a banner size in dp.
package com.yandex.mobile.ads.banner;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
