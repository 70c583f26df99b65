/*
 * Builds a Bigo rewarded video request for a slot id.
 */
package com.yandex.mobile.ads.mediation.rewarded

import sg.bigo.ads.api.RewardVideoAdRequest

class BigoAdsRewardedRequestFactory {

    fun create(slotId: String, bid: String?): RewardVideoAdRequest =
        RewardVideoAdRequest.Builder()
            .withSlotId(slotId)
            .apply {
                // A null or empty bid is left off, so only the slot id is set.
                if (!bid.isNullOrEmpty()) {
                    withBid(bid)
                }
            }
            .build()
}
