/*
 * Reads Bigo request settings from two maps. Server extras hold strings that are parsed, while
 * local extras hold typed values read with safe casts, so a wrong type yields null instead of an
 * exception. Outside the class, instances come from the nested Factory, whose maps default to
 * empty.
 */
package com.yandex.mobile.ads.mediation.base

import org.json.JSONObject

class BigoAdsMediationDataParser private constructor(
    private val localExtras: Map<String, Any?>,
    private val serverExtras: Map<String, String?>,
) {
    companion object {
        private const val APP_ID = "app_id"
        private const val SLOT_ID = "slot_id"
        private const val COMPOSITE_ID = "composite_id"
        private const val DELIMITER = "/"
        private const val BIDDING_DATA = "bidding_data"
        private const val BID_ID = "bid_id"
        private const val FAIL_NULL_VALUE = "null"
        private const val USER_CONSENT = "user_consent"
        private const val AD_HEIGHT = "height"
        private const val AD_WIDTH = "width"
    }

    fun parseBigoAdsIdentifiers(): BigoAdsIdentifiers? {
        var appId = serverExtras[APP_ID]
        var slotId = serverExtras[SLOT_ID]
        // The direct app_id and slot_id keys win. The composite value is tried only if either is
        // null or empty, and it must split on "/" into exactly two parts: "abc/123" gives abc and
        // 123, while "a/b/c" leaves the direct values unchanged.
        if (appId.isNullOrEmpty() || slotId.isNullOrEmpty()) {
            serverExtras[COMPOSITE_ID]?.split(DELIMITER)?.let { items ->
                if (items.size == 2) {
                    // An empty part becomes null, so "abc/" makes the whole result null.
                    appId = parseCompositeParameter(items[0])
                    slotId = parseCompositeParameter(items[1])
                }
            }
        }
        return createIdentifier(appId, slotId)
    }

    fun parseBidId(): String? {
        try {
            val biddingData = serverExtras[BIDDING_DATA]
            if (biddingData.isNullOrEmpty()) {
                return null
            }
            // getString throws when bid_id is absent or the JSON is malformed. The catch turns
            // that, like an empty value or the literal "null", into a null bid.
            val bidId = JSONObject(biddingData).getString(BID_ID)
            if (bidId != null && bidId.isNotEmpty() && bidId != FAIL_NULL_VALUE) {
                return bidId
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun parseUserConsent(): Boolean? {
        return localExtras[USER_CONSENT] as? Boolean
    }

    fun parseServerAdHeight(): Int? {
        // toIntOrNull makes "320" give 320, while a value such as "320px" gives null.
        return serverExtras[AD_HEIGHT]?.toIntOrNull()
    }

    fun parseServerAdWidth(): Int? {
        return serverExtras[AD_WIDTH]?.toIntOrNull()
    }

    fun parseLocalAdWidth(): Int? {
        // Only a boxed Int is accepted, so a Long or a String width gives null.
        return localExtras[AD_WIDTH] as? Int
    }

    fun parseLocalAdHeight(): Int? {
        return localExtras[AD_HEIGHT] as? Int
    }

    private fun parseCompositeParameter(value: String?): String? {
        return value.takeIf { !value.isNullOrEmpty() }
    }

    private fun createIdentifier(appId: String?, slotId: String?): BigoAdsIdentifiers? {
        return appId?.let {
            slotId?.let {
                BigoAdsIdentifiers(appId = appId, slotId = slotId)
            }
        }
    }

    class Factory {

        fun create(
            localExtras: Map<String, Any?> = emptyMap(),
            serverExtras: Map<String, String?> = emptyMap(),
        ) = BigoAdsMediationDataParser(localExtras, serverExtras)
    }
}
