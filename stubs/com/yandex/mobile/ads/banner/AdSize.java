// Stand-in for Yandex Mobile Ads' banner AdSize (an AAR, which Maven cannot put on a class path):
// a banner size in dp.
package com.yandex.mobile.ads.banner;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
