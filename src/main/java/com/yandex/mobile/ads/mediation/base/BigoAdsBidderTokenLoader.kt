/*
 * Supplies a Bigo bidder token to the mediation listener, first starting the Bigo SDK with the app
 * id from the server extras when it is not yet initialized. Parsing and the initialize call run
 * inside one try block, so any throwable there becomes a failure message with the loading prefix.
 * The token is then read either at once or from the init callback.
 */
package com.yandex.mobile.ads.mediation.base

import android.content.Context
import sg.bigo.ads.BigoAdSdk

class BigoAdsBidderTokenLoader(
    private val initializer: BigoAdsInitializer,
    private val dataParserFactory: BigoAdsMediationDataParser.Factory
) : MediatedBidderTokenLoader {

    companion object {
        private const val ERROR_INVALID_REQUEST_PARAMETERS = "Invalid token request parameters"
        private const val ERROR_BIDDER_TOKEN_LOADING = "Failed to load bidder token: "
        private const val ERROR_SDK_IS_NOT_INITIALIZED = "Failed to initialize Bigo SDK"
    }

    override fun loadBidderToken(
        context: Context,
        extras: Map<String, String>,
        listener: MediatedBidderTokenLoadListener,
    ) {
        val dataParser = dataParserFactory.create(serverExtras = extras)
        try {
            val adRequestParameters = dataParser.parseBigoAdsIdentifiers()
            // parseBigoAdsIdentifiers returns null unless both the app id and the slot id are
            // found. So when the SDK is not initialized, a missing slot id also ends in the
            // invalid-parameters failure.
            val appId = adRequestParameters?.appId
            if (!initializer.isInitialized()) {
                if (appId != null) {
                    // The trailing lambda is the SDK init listener. It reads the token only after
                    // initialization, outside this try block, which is why the helper catches its
                    // own errors.
                    initializer.initialize(context, appId) {
                        provideTokenFromInitializedSdk(listener)
                    }
                } else {
                    listener.onBidderTokenFailedToLoad(ERROR_INVALID_REQUEST_PARAMETERS)
                }
            } else {
                provideTokenFromInitializedSdk(listener)
            }
        } catch (e: Throwable) {
            val errorMessage = "$ERROR_BIDDER_TOKEN_LOADING${e.message}"
            listener.onBidderTokenFailedToLoad(errorMessage)
        }
    }

    private fun provideTokenFromInitializedSdk(listener: MediatedBidderTokenLoadListener) {
        try {
            val bidderToken = BigoAdSdk.getBidderToken()
            // A null token is reported as a failure rather than passed on.
            if (bidderToken != null) {
                listener.onBidderTokenLoaded(bidderToken)
            } else {
                listener.onBidderTokenFailedToLoad(ERROR_SDK_IS_NOT_INITIALIZED)
            }
        } catch (e: Throwable) {
            val errorMessage = "$ERROR_BIDDER_TOKEN_LOADING${e.message}"
            listener.onBidderTokenFailedToLoad(errorMessage)
        }
    }
}
