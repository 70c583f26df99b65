/*
 * Relays Bigo rewarded video events to the mediation rewarded listener and tracks whether an ad
 * loaded. Load results come in through the non-override onAdLoaded and onAdError methods, while
 * the SDK calls the overrides. SDK errors are converted by the error factory and then reported
 * like any other load failure.
 */
package com.yandex.mobile.ads.mediation.rewarded

import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener

class BigoAdsRewardedListener(
    private val mediatedRewardedAdapterListener: MediatedRewardedAdapterListener,
    private val errorFactory: BigoAdsErrorFactory
) : RewardAdInteractionListener {

    /**
     * Becomes true in onAdLoaded, and nothing here resets it.
     */
    var isLoaded = false
        private set

    fun onAdLoaded() {
        isLoaded = true
        mediatedRewardedAdapterListener.onRewardedAdLoaded()
    }

    fun onAdError(error: AdRequestError) {
        mediatedRewardedAdapterListener.onRewardedAdFailedToLoad(error)
    }

    override fun onAdError(error: AdError) {
        val errorDescription = errorFactory.createBigoError(error)
        onAdError(errorDescription)
    }

    override fun onAdImpression() {
        mediatedRewardedAdapterListener.onAdImpression()
    }

    override fun onAdOpened() {
        mediatedRewardedAdapterListener.onRewardedAdShown()
    }

    override fun onAdClicked() {
        mediatedRewardedAdapterListener.onRewardedAdClicked()
        mediatedRewardedAdapterListener.onRewardedAdLeftApplication()
    }

    override fun onAdRewarded() {
        // No reward details are forwarded, so the mediation side gets null.
        mediatedRewardedAdapterListener.onRewarded(null)
    }

    override fun onAdClosed() {
        mediatedRewardedAdapterListener.onRewardedAdDismissed()
    }
}
