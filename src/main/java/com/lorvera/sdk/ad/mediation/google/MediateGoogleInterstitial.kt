/*
 * Loads an interstitial through InterstitialAd.load as soon as the object is constructed and keeps
 * the loaded ad. It attaches a full-screen callback to that ad and reports load failure, load
 * success, dismissal and show failure to the Listener. If autoShow is true, cancelled is still
 * false and the constructor context is an Activity, the ad shows itself on load. Otherwise a
 * caller must call show with an Activity. The stored ad is cleared once it appears, so each
 * instance can display its ad at most once.
 */
package com.lorvera.sdk.ad.mediation.google

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.debugLog

internal class MediateGoogleInterstitial(
    context: Context,
    private val identifier: String,
    adUnit: String,
    private var autoShow: Boolean,
    listener: Listener
) {
    /**
     * Stays null until a load succeeds, and becomes null again after a failed load or once the ad
     * has appeared. show() does nothing while it is null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Read only when the load completes. Setting it to true beforehand stops the automatic show,
     * but onGoogleAdLoaded is still called and an explicit show() still works.
     */
    var cancelled = false

    interface Listener {
        fun onGoogleAdClosed()
        fun onGoogleAdFailed()
        fun onGoogleAdLoaded()
        fun onGoogleAdShowed()
    }

    init {
        val request = AdRequest.Builder().build()
        InterstitialAd.load(context, adUnit, request, object: InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                debugLog(this@MediateGoogleInterstitial, "[$identifier] Google Ad Failed: ${adError.message}", tag = FunctionTag.AD_LOAD)
                interstitialAd = null
                listener.onGoogleAdFailed()
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                debugLog(this@MediateGoogleInterstitial, "[$identifier] Google Ad was loaded", tag = FunctionTag.AD_LOAD)
                this@MediateGoogleInterstitial.interstitialAd = interstitialAd
                this@MediateGoogleInterstitial.interstitialAd?.let {
                    // The callback is attached before the Listener hears onGoogleAdLoaded, so a
                    // Listener that shows the ad right away still receives the dismissal and
                    // show-failure events.
                    it.fullScreenContentCallback = object: FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            debugLog(this@MediateGoogleInterstitial, "[$identifier] Google onAdDismissedFullScreenContent()", tag = FunctionTag.AD_LOAD)
                            listener.onGoogleAdClosed()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                            debugLog(this@MediateGoogleInterstitial, "[$identifier] Google onAdFailedToShowFullScreenContent(): ${adError?.message}", tag = FunctionTag.AD_LOAD)
                            listener.onGoogleAdFailed()
                        }

                        override fun onAdShowedFullScreenContent() {
                            debugLog(this@MediateGoogleInterstitial, "[$identifier] Google onAdShowedFullScreenContent()", tag = FunctionTag.AD_LOAD)
                            // Dropping the reference here makes any later show() call a no-op,
                            // because loading only happens in init.
                            this@MediateGoogleInterstitial.interstitialAd = null
                        }
                    }
                }
                listener.onGoogleAdLoaded()
                // Uses the constructor's context. With a non-Activity context, such as an
                // application context, the ad never shows itself and show() must be called with an
                // Activity.
                if (!cancelled && autoShow && context is Activity) {
                    show(context)
                }
            }
        })
    }

    /**
     * Takes a nullable Context. Null or any non-Activity context only logs an error, and an
     * Activity does nothing if no ad is currently held.
     */
    fun show(context: Context?) {
        if (context is Activity) {
            interstitialAd?.show(context)
        } else {
            errorLog(this, "[$identifier] Cannot show Google Interstitial without Activity", tag = FunctionTag.AD_LOAD)
        }
    }
}
