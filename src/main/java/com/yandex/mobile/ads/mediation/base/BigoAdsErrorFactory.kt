/*
 * Builds the AdRequestError values the adapter reports, each with a numeric code and a message.
 * Bigo SDK errors keep their own code and message in the text, while their code is mapped to the
 * mediation code set.
 */
package com.yandex.mobile.ads.mediation.base

import com.yandex.mobile.ads.common.AdRequestError
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdSize

class BigoAdsErrorFactory {

    fun createBannerDoesntFitError() = AdRequestError(
        2,
        BANNER_DOESNT_FIT,
    )

    fun createBannerInvalidParametersError(
        identifiers: BigoAdsIdentifiers?,
        adSize: AdSize?,
    ) = AdRequestError(
        2,
        "$INVALID_AD_REQUEST_PARAMETERS: identifiers = $identifiers, size = $adSize",
    )

    fun createFullscreenInvalidParametersError(
        identifiers: BigoAdsIdentifiers?,
    ) = AdRequestError(
        2,
        "$INVALID_AD_REQUEST_PARAMETERS: identifiers = $identifiers",
    )

    fun createBannerNullError() = AdRequestError(
        1,
        BANNER_IS_NULL,
    )

    fun createBigoError(error: AdError): AdRequestError {
        val errorCode = convertBigoCodeToYandexCode(error.code)
        // For example, Bigo code 1003 with message "x" becomes AdRequestError(3, "1003: x").
        val message = "${error.code}: ${error.message}"
        return AdRequestError(errorCode, message)
    }

    fun createInternalError(message: String?) =
        AdRequestError(1, message)

    fun createFailedToLoadError(message: String?) =
        AdRequestError(2, message)

    // Maps Bigo SDK error codes to Yandex ad request error codes
    private fun convertBigoCodeToYandexCode(errorCode: Int) = when (errorCode) {
        1000, 1002, 1005, 1006 -> 1

        1001, 1007 -> 2

        1003 -> 3

        1004 -> 4

        // Codes not listed in any branch fall to the else branch and map to 0.
        2000, 2001, 2002, 2003, 2004, 2005 -> 1

        else -> 0
    }

    companion object {
        private const val BANNER_DOESNT_FIT = "Failed to show ad - banner doesn't fit"
        private const val BANNER_IS_NULL = "Failed to load ad - banner view is null"
        private const val INVALID_AD_REQUEST_PARAMETERS = "Invalid ad request parameters: "
    }
}
