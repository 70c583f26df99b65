/*
 * Builds a Bigo interstitial request for a slot id.
 */
package com.yandex.mobile.ads.mediation.interstitial

import sg.bigo.ads.api.InterstitialAdRequest

class BigoAdsInterstitialRequestFactory {

    fun create(slotId: String, bid: String?): InterstitialAdRequest =
        InterstitialAdRequest.Builder()
            .withSlotId(slotId)
            .apply {
                // A null or empty bid is left off, so the request carries only the slot id.
                if (!bid.isNullOrEmpty()) {
                    withBid(bid)
                }
            }
            .build()
}
