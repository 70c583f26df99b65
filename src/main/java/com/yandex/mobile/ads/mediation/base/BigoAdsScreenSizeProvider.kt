/*
 * Reads the display height and width in pixels from a context's display metrics and passes each
 * through getDp.
 */
package com.yandex.mobile.ads.mediation.base

import android.content.Context
import com.yandex.mobile.ads.core.utils.getDp

class BigoAdsScreenSizeProvider {

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels.getDp()
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels.getDp()
    }
}
