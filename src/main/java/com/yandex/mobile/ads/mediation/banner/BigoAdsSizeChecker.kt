/*
 * Checks whether a measured banner view fits within the available width and height.
 */
package com.yandex.mobile.ads.mediation.banner

import android.view.View
import com.yandex.mobile.ads.core.utils.getDp

class BigoAdsSizeChecker {

    fun isFit(banner: View, adWidth: Int?, adHeight: Int?): Boolean {
        // Measuring with UNSPECIFIED gives the view's own desired size. For example, a banner
        // converting to 320 by 50 fits 320 by 100 but not 300 by 100.
        banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return isFit(
            banner.measuredWidth.getDp(),
            banner.measuredHeight.getDp(),
            adWidth,
            adHeight,
        )
    }

    private fun isFit(targetWidth: Int, targetHeight: Int, adWidth: Int?, adHeight: Int?): Boolean {
        // A null available dimension always means no fit, while equal sizes fit.
        return adWidth != null && adHeight != null && adWidth >= targetWidth && adHeight >= targetHeight
    }
}
