/*
 * Relays Bigo banner interaction events to the mediated banner adapter listener. It also gives the
 * load path success and failure entry points that report through the same listener.
 */
package com.yandex.mobile.ads.mediation.banner

import android.view.View
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

class BigoAdsBannerListener(
    private val mediatedBannerAdapterListener: MediatedBannerAdapter.MediatedBannerAdapterListener,
    private val errorFactory: BigoAdsErrorFactory,
) : AdInteractionListener {

    override fun onAdClicked() {
        // Each click is reported as a click followed by leaving the application, in that order.
        mediatedBannerAdapterListener.onAdClicked()
        mediatedBannerAdapterListener.onAdLeftApplication()
    }

    override fun onAdClosed() {
    }

    /**
     * Bigo errors are converted by the error factory and then reported as a load failure through
     * the overload below.
     */
    override fun onAdError(error: AdError) {
        onAdError(errorFactory.createBigoError(error))
    }

    override fun onAdImpression() {
        mediatedBannerAdapterListener.onAdImpression()
    }

    override fun onAdOpened() {
    }

    fun onAdLoaded(banner: View) {
        mediatedBannerAdapterListener.onAdLoaded(banner)
    }

    fun onAdError(error: AdRequestError) {
        mediatedBannerAdapterListener.onAdFailedToLoad(error)
    }
}
