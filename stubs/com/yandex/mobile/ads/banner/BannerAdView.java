// Stand-in for Yandex Mobile Ads' BannerAdView (an AAR, which Maven cannot put on a class path).
// There is no ad network: every load reports "failed to load" to the listener, posted on the main
// thread as the SDK does, and the view stays empty.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends ViewGroup {
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(new AdRequestError(3, "Network error"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
