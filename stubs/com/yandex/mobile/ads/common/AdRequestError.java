// Stand-in for Yandex Mobile Ads' AdRequestError (an AAR, which Maven cannot put on a class
// path): why an ad failed to load.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final String description;

    /**
     * The code is dropped here, while the SDK's error also reports it through getCode.
     */
    public AdRequestError(int code, String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
