/*
 * Relays Bigo interstitial events to the mediation interstitial listener and tracks whether an ad
 * loaded. Load results come in through the non-override onAdLoaded and onAdError methods, while
 * the SDK calls the overrides. SDK errors are converted by the error factory and then reported
 * like any other load failure.
 */
package com.yandex.mobile.ads.mediation.interstitial

import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

class BigoAdsInterstitialListener(
    private val mediatedInterstitialAdapterListener: MediatedInterstitialAdapter.MediatedInterstitialAdapterListener,
    private val errorFactory: BigoAdsErrorFactory
) : AdInteractionListener {

    /**
     * Becomes true in onAdLoaded, and nothing here resets it.
     */
    var isLoaded = false
        private set

    fun onAdLoaded() {
        isLoaded = true
        mediatedInterstitialAdapterListener.onInterstitialLoaded()
    }

    fun onAdError(error: AdRequestError) {
        mediatedInterstitialAdapterListener.onInterstitialFailedToLoad(error)
    }

    override fun onAdError(error: AdError) {
        val errorDescription = errorFactory.createBigoError(error)
        onAdError(errorDescription)
    }

    override fun onAdImpression() {
        mediatedInterstitialAdapterListener.onAdImpression()
    }

    override fun onAdOpened() {
        mediatedInterstitialAdapterListener.onInterstitialShown()
    }

    override fun onAdClicked() {
        // A click is reported to the mediation listener as a click and then as leaving the
        // application, in that order.
        mediatedInterstitialAdapterListener.onInterstitialClicked()
        mediatedInterstitialAdapterListener.onInterstitialLeftApplication()
    }

    override fun onAdClosed() {
        mediatedInterstitialAdapterListener.onInterstitialDismissed()
    }
}
