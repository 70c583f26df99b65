/*
 * Builds a Bigo interstitial ad loader from a fresh builder on each call, with the given listener
 * attached to receive load results.
 */
package com.yandex.mobile.ads.mediation.interstitial

import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader

class BigoAdsInterstitialLoaderFactory {
    fun create(listener: AdLoadListener<InterstitialAd>): InterstitialAdLoader =
        InterstitialAdLoader.Builder()
            .withAdLoadListener(listener)
            .build()
}
