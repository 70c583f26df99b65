/*
 * Builds a Bigo rewarded video ad loader from a fresh builder on each call, with the given
 * listener attached to receive load results.
 */
package com.yandex.mobile.ads.mediation.rewarded

import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader

class BigoAdsRewardedLoaderFactory {
    fun create(listener: AdLoadListener<RewardVideoAd>): RewardVideoAdLoader =
        RewardVideoAdLoader.Builder()
            .withAdLoadListener(listener)
            .build()
}
