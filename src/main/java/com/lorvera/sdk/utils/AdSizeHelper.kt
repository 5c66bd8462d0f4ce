/*
 * Works out the pixel size an ad should occupy from the container width and a scaling mode passed
 * as sc. Both public entry points funnel into computeSize. getScaledAdSize may then shrink the
 * result to the container height. Size(0, 0) is returned to signal a container it cannot size
 * against.
 */
package com.lorvera.sdk.utils

import android.content.Context
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.model.LorveraAd

class AdSizeHelper {
    companion object {

        /**
         * Always uses mode 1, so only the returned height depends on the banner's aspect ratio.
         */
        fun getRequiredHeightForAd(context: Context, adContainerWidth: Int, acceptedAdSize: LorveraBanner.AdSize): Int {
            return computeSize(context, adContainerWidth, Size(acceptedAdSize.width, acceptedAdSize.height), 1).height
        }

        /**
         * Reads the ad's own dimensions and its sc value before delegating to the Size-based
         * overload.
         */
        fun getScaledAdSize(context: Context, adContainer: Size, ad: LorveraAd, centerInsideContainer: Boolean): Size {
            return AdSizeHelper.getScaledAdSize(context, adContainer, Size(ad.width, ad.height), ad.sc, centerInsideContainer)
        }

        fun getScaledAdSize(context: Context, adContainer: Size, ad: Size, sc: Int, centerInsideContainer: Boolean): Size {

            if (adContainer.width == 0) {
                warningLog(this, "Ad container width is 0.")
                return Size(0, 0) // invalid size
            }

            // Centering needs a container height to fit against, so a zero height is rejected only
            // in that case.
            if (centerInsideContainer && adContainer.height == 0) {
                warningLog(this, "Center inside container with ad container height 0.")
                return Size(0, 0) // invalid size
            }

            val ret = AdSizeHelper.computeSize(context, adContainer.width, ad, sc)

            // Only mode 1 is fitted, so results from the other modes may exceed the container.
            if (centerInsideContainer && sc == 1) {
                AdSizeHelper.fitInside(adContainer, ret)
            }

            return ret
        }

        private fun computeSize(context: Context, adContainerWidth: Int, ad: Size, sc: Int): Size {

            val screenSize = getScreenSize(context)

            return when (sc) {
                1 -> {
                    // The width fills the parent width and height is adjusted according to the ratio.

                    val width = adContainerWidth
                    // Scales the ad's height by the container-to-ad width ratio. For example,
                    // container width 720 and a 300x250 ad give 720 / 300 * 250 = 600.
                    val height = (width.toDouble() / ad.width.toDouble() * ad.height.toDouble()).toInt()
                    Size(width, height)
                }

                2 -> {
                    // Fill the whole screen.

                    Size(screenSize.width, screenSize.height)
                }

                3 -> {
                    // The height stays the same as the width fills the container.

                    Size(adContainerWidth, getPixelByDip(context, ad.height))
                }

                else -> {

                    // Any unrecognised mode keeps the ad's own size, converted through
                    // getPixelByDip.
                    Size(getPixelByDip(context, ad.width), getPixelByDip(context, ad.height))
                }
            }
        }

        /**
         * Mutates ad in place, first clamping the width and then the height, keeping the aspect
         * ratio each time. For example, container 720x400 and ad 720x600 leave the width check
         * untouched, then scale to 480x400.
         */
        private fun fitInside(adContainer: Size, ad: Size) {
            if (ad.width > adContainer.width) {
                ad.height = (ad.height * (adContainer.width.toDouble() / ad.width.toDouble())).toInt()
                ad.width = adContainer.width
            }

            if (ad.height > adContainer.height) {
                ad.width = (ad.width * (adContainer.height.toDouble() / ad.height.toDouble())).toInt()
                ad.height = adContainer.height
            }
        }
    }
}
