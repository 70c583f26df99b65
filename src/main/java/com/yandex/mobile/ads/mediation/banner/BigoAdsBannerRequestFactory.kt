/*
 * Builds a Bigo banner request for one size and slot, adding the bid only when it is neither null
 * nor empty.
 */
package com.yandex.mobile.ads.mediation.banner

import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAdRequest

class BigoAdsBannerRequestFactory {

    fun create(slotId: String, size: AdSize, bid: String?): BannerAdRequest {
        val builder = BannerAdRequest.Builder()
            .withAdSizes(size)
            .withSlotId(slotId)
        if (!bid.isNullOrEmpty()) {
            builder.withBid(bid)
        }
        return builder.build()
    }
}
