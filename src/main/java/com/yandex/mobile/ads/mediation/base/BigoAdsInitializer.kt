/*
 * Wraps the static Bigo SDK entry points. Initialization uses a config carrying only the app id
 * and reports to the given listener, and the initialized-state query passes straight through.
 */
package com.yandex.mobile.ads.mediation.base

import android.content.Context
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

class BigoAdsInitializer {

    fun initialize(context: Context, appId: String, listener: BigoAdSdk.InitListener) {
        BigoAdSdk.initialize(
            context,
            AdConfig.Builder()
                .setAppId(appId)
                .build(),
            listener,
        )
    }

    fun isInitialized() = BigoAdSdk.isInitialized()
}
