/*
 * Wraps a Google Mobile Ads AdView so it can be used as a mediated banner. It builds the view with
 * an ad unit and a size chosen from a string code, then starts loading as soon as the object is
 * constructed. The view's closed, failed and loaded events are forwarded to the Listener. The view
 * is public as adView so a caller can place it in a layout.
 */
package com.lorvera.sdk.ad.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog

internal class MediateGoogleBanner(
    context: Context,
    identifier: String,
    adUnit: String,
    adSize: String,
    listener: Listener
) {
    val adView = AdView(context).apply {
        adUnitId = adUnit
        // Maps the size code: "1" is banner, "2" is large banner, "4" is full banner and "5" is
        // leaderboard. Any other string, such as "3", "" or "300x250", falls back to medium
        // rectangle.
        setAdSize(when (adSize) {
            "1" -> AdSize.BANNER
            "2" -> AdSize.LARGE_BANNER
            "4" -> AdSize.FULL_BANNER
            "5" -> AdSize.LEADERBOARD
            else -> AdSize.MEDIUM_RECTANGLE
        })
        adListener = object : AdListener() {
            override fun onAdClosed() {
                debugLog(this, "[$identifier] Google onAdClosed()", tag = FunctionTag.AD_LOAD)
                listener.onGoogleAdClosed()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                debugLog(this, "[$identifier] Google onAdFailedToLoad() $adError", tag = FunctionTag.AD_LOAD)
                listener.onGoogleAdFailed()
            }

            override fun onAdLoaded() {
                debugLog(this, "[$identifier] Google onAdLoaded()", tag = FunctionTag.AD_LOAD)
                listener.onGoogleAdLoaded()
            }
        }
    }

    /**
     * Property initializers run before this block, so the AdListener is already attached when
     * loadAd starts and events from the first load reach the Listener.
     */
    init {
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
        debugLog(this, "[$identifier] Google Ad with adUnit: $adUnit initialized with ad size ${adView.adSize}.")
    }

    interface Listener {
        fun onGoogleAdClosed()
        fun onGoogleAdFailed()
        fun onGoogleAdLoaded()
    }
}
