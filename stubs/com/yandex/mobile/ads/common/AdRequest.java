// Stand-in for Yandex Mobile Ads' AdRequest (an AAR, which Maven cannot put on a class path).
package com.yandex.mobile.ads.common;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
