// Stand-in for Yandex Mobile Ads' AdRequest (an AAR from Yandex's repository, not reachable here).
package com.yandex.mobile.ads.common;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
