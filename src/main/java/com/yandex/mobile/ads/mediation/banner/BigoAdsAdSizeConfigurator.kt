/*
 * Turns a requested banner width and height into a Bigo banner size, or null. The request must fit
 * within the screen dimensions from the screen size provider, and is then matched against
 * MEDIUM_RECTANGLE and then BANNER.
 */
package com.yandex.mobile.ads.mediation.banner

import android.content.Context
import com.yandex.mobile.ads.mediation.base.BigoAdsScreenSizeProvider
import sg.bigo.ads.api.AdSize

class BigoAdsAdSizeConfigurator(
    private val screenSizeProvider: BigoAdsScreenSizeProvider = BigoAdsScreenSizeProvider(),
) {

    fun configureAdSize(context: Context, bannerWidth: Int?, bannerHeight: Int?): AdSize? {
        // A missing dimension, or one larger than the screen, gives null before any size is
        // chosen, so an oversized request never maps to a Bigo size.
        if (bannerWidth == null || bannerHeight == null || !isAdInScreenBounds(context, bannerWidth, bannerHeight)) {
            return null
        }
        return convertToBigoAdsBannerSize(bannerWidth, bannerHeight)
    }

    private fun convertToBigoAdsBannerSize(bannerWidth: Int, bannerHeight: Int): AdSize? {
        // Order matters: MEDIUM_RECTANGLE wins whenever both dimensions reach it, BANNER is the
        // fallback, and a request smaller than both gives null.
        return when {
            isFitInSize(bannerWidth, bannerHeight, AdSize.MEDIUM_RECTANGLE) -> AdSize.MEDIUM_RECTANGLE
            isFitInSize(bannerWidth, bannerHeight, AdSize.BANNER) -> AdSize.BANNER
            else -> null
        }
    }

    private fun isAdInScreenBounds(context: Context, adWidth: Int, adHeight: Int): Boolean {
        val screenWidth = screenSizeProvider.getScreenWidth(context)
        val screenHeight = screenSizeProvider.getScreenHeight(context)
        // The check is inclusive, so a request equal to the screen size still passes.
        return adWidth <= screenWidth && adHeight <= screenHeight
    }

    private fun isFitInSize(targetWidth: Int, targetHeight: Int, sizeToCompare: AdSize): Boolean {
        return targetHeight >= sizeToCompare.height && targetWidth >= sizeToCompare.width
    }
}
