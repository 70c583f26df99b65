/*
 * Wraps one banner from either the Google Mobile Ads SDK or the Yandex Mobile Ads SDK behind one
 * AdMob-style interface, centred in a FrameLayout. setAdUnitId picks the backend from the id
 * prefix and creates the view. Every other method checks which of the two view fields is set and
 * forwards to it, so calls made before setAdUnitId do nothing. For the Yandex view the loading
 * state is kept here: loadAd sets it, and the listener installed by setAdListener clears it when a
 * load ends.
 */
package ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

class AdBannerLayout extends FrameLayout {
    private AdView adMobView;
    private BannerAdView yandexView;
    /**
     * Used only for the Yandex view. It stays true after loadAd until the wrapper listener from
     * setAdListener sees a load succeed or fail, so with no non-null listener installed, isLoading
     * keeps reporting true.
     */
    private boolean loading = false;
    private String yandexAdUnitId;
    private final Context context;

    public AdBannerLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Nulling each field after destroy turns later calls into no-ops instead of reaching a
     * destroyed view.
     */
    public void destroy() {
        if (this.adMobView != null) {
            this.adMobView.destroy();
            this.adMobView = null;
        }
        if (this.yandexView != null) {
            this.yandexView.destroy();
            this.yandexView = null;
        }
    }

    public String getAdUnitId() {
        if (adMobView != null) {
            return this.adMobView.getAdUnitId();
        }
        return yandexAdUnitId;
    }

    public boolean isLoading() {
        if (adMobView != null) {
            return adMobView.isLoading();
        }
        if (yandexView != null) {
            return loading;
        }

        return false;
    }

    /**
     * The Yandex view ignores the given request and gets an empty one from the Yandex builder.
     */
    public void loadAd(AdRequest request) {
        if (adMobView != null) {
            adMobView.loadAd(request);
        }
        if (yandexView != null) {
            loading = true;
            yandexView.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().build());
        }
    }

    public void pause() {
        if (adMobView != null) {
            adMobView.pause();
        }
    }

    public void resume() {
        if (adMobView != null) {
            adMobView.resume();
        }
    }

    public void setAdListener(final AdListener listener) {
        if (adMobView != null) {
            adMobView.setAdListener(listener);
        }
        if (yandexView != null)
            if (listener == null)
                yandexView.setBannerAdEventListener(null);
            else
                yandexView.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError error) {
                        // Yandex failures become a LoadAdError with code -1, the Yandex
                        // description as message, an empty domain and no cause or response info.
                        loading = false;
                        listener.onAdFailedToLoad(new LoadAdError(-1, error.getDescription(), "", null, null));
                    }

                    @Override
                    public void onAdLoaded() {
                        loading = false;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onImpression(ImpressionData data) {

                    }

                    @Override
                    public void onLeftApplication() {

                    }

                    @Override
                    public void onReturnedToApplication() {

                    }
                });
    }

    public void setAdSize(AdSize size) {
        if (adMobView != null) {
            adMobView.setAdSize(size);
        }
        if (yandexView != null) {
            // The warning is only printed; getWidth and getHeight of such a size are still passed
            // on as a fixed Yandex size.
            if (size.isFullWidth() || size.isAutoHeight() || size.isFluid()) {
                System.out.println("Wrong banner size!!!");
            }

            yandexView.setAdSize(new com.yandex.mobile.ads.banner.AdSize(size.getWidth(), size.getHeight()));
        }
    }

    public void setAdUnitId(String adUnitId) {
        ViewGroup adView;
        // Yandex ad unit ids start with "R-M-"
        if (adUnitId.startsWith("R-M-")) {
            adView = this.yandexView = new BannerAdView(context);
        } else
            adView = this.adMobView = new AdView(this.context);
        // On a first call only the field assigned just above is non-null, so exactly one of the
        // next two blocks runs.
        if (adMobView != null) {
            adMobView.setAdUnitId(adUnitId);
        }
        if (yandexView != null) {
            yandexAdUnitId = adUnitId;
            yandexView.setAdUnitId(yandexAdUnitId);
        }
        // The ad keeps its own size and is centred in this layout.
        this.addView(adView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
