/*
 * Reports the Bigo SDK version name, falling back to the literal text "null" when the SDK call
 * throws or returns empty.
 */
package com.yandex.mobile.ads.mediation.base

import sg.bigo.ads.BigoAdSdk

class BigoAdsVersionProvider {

    fun getVersion(): String {
        val version: String = try {
            BigoAdSdk.getSDKVersionName()
        } catch (e: Throwable) {
            DEFAULT_VALUE
        }
        return version.ifEmpty { DEFAULT_VALUE }
    }

    companion object {

        private const val DEFAULT_VALUE = "null"
    }
}
