// Stand-in for Google Mobile Ads' BaseAdView (an AAR from Google's repository, not reachable here).
// There is no ad network: every load reports "failed to load" (a network error) to the listener,
// posted on the main thread as the SDK does, and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;

    protected BaseAdView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Can be set again here, while the SDK throws IllegalStateException when the ad unit id is set
     * a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Needs no ad size or unit id here; the SDK throws IllegalStateException if either is unset
     * when loadAd is called.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loading = false;
                if (adListener != null)
                    adListener.onAdFailedToLoad(new LoadAdError(2, "Network error", "com.google.android.gms.ads", null, null));
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
