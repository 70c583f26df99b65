/*
 * Chooses the width and height a banner may use: the server pair when both server values parse,
 * otherwise the local pair.
 */
package com.yandex.mobile.ads.mediation.banner

import com.yandex.mobile.ads.mediation.base.BigoAdsMediationDataParser

class BigoAdsAvailableSizeProvider {

    data class AvailableSize(val width: Int, val height: Int)

    fun calculateAvailableSize(dataParser: BigoAdsMediationDataParser): AvailableSize {
        val serverWidth = dataParser.parseServerAdWidth()
        val serverHeight = dataParser.parseServerAdHeight()
        val localWidth = dataParser.parseLocalAdWidth()
        val localHeight = dataParser.parseLocalAdHeight()
        /**
         * Both server values must be present. For example, a server width of 320 with no height
         * falls back to the local pair, and a missing local value becomes 0, as in
         * AvailableSize(300, 0).
         */
        val isServerAdSize = shouldUseServerAdSize(serverWidth, serverHeight)
        return when {
            isServerAdSize -> AvailableSize(width = serverWidth ?: 0, height = serverHeight ?: 0)
            else -> AvailableSize(width = localWidth ?: 0, height = localHeight ?: 0)
        }
    }

    private fun shouldUseServerAdSize(serverWidth: Int?, serverHeight: Int?): Boolean {
        return serverWidth != null && serverHeight != null
    }
}
