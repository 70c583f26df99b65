/*
 * Builds a new Bigo banner loader on each call, with the given load listener attached so load
 * results reach it.
 */
package com.yandex.mobile.ads.mediation.banner

import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.BannerAdLoader

class BigoAdsBannerLoaderFactory {

    fun create(listener: AdLoadListener<BannerAd>): BannerAdLoader {
        return BannerAdLoader.Builder()
            .withAdLoadListener(listener)
            .build()
    }
}
