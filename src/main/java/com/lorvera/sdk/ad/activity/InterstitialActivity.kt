/*
 * Full-screen Activity that shows an interstitial's prepared content view, fetched from
 * InterstitialControllerCache with the key passed in its intent. onCreate hands the content's
 * close button and web view callbacks to this activity and keeps the controller as its Listener.
 * If the key, the controller or the content view is missing, onCreate logs the problem and
 * finishes at once. onStart starts the close countdown, reports the show and shows the overlay.
 * onStop hides the overlay and reports the close, and onPause finishes the activity, so leaving
 * the app ends the interstitial.
 */
package com.lorvera.sdk.ad.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.LorveraInterstitial
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.CloseButton
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.model.LorveraAdConfig
import com.lorvera.sdk.utils.InterstitialControllerCache
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

class InterstitialActivity : Activity(), AdWebView.InteractionListener {

    interface Listener {

        fun onInterstitialWebVideoMute()

        fun onInterstitialWebVideoUnmute()

        fun onInterstitialShow()

        fun onInterstitialClose()
    }

    companion object {

        /**
         * Intent extra name whose string value is the key looked up in
         * InterstitialControllerCache.
         */
        const val INTERSTITIAL_CONTROLLER_KEY: String =
                "INTERSTITIAL_CONTROLLER_KEY"
    }

    /**
     * Set from the controller's model in onCreate; it stays null when the model is null, and then
     * no countdown runs.
     */
    private var adConfig: LorveraAdConfig? = null
    /**
     * Used only as a log prefix and still empty when onCreate takes its error branches.
     */
    private var identifier: String = ""
    private var listener: Listener? = null
    /**
     * Assigned only when onCreate finds a content view; every method that reads it relies on that.
     */
    private lateinit var closeButton: CloseButton

    /**
     * With closeTimeout 5, the button shows 5 and ticks down once a second. A zero or negative
     * timeout, or a null config, leaves the button closable at once.
     */
    private fun startCloseCountdown() {
        adConfig?.let { adConfig ->
            if (adConfig.closeTimeout > 0) {
                closeButton.setCountDown(adConfig.closeTimeout)
                closeButton.startCountDown(this)
            }
        }
    }

    /**
     * The listener's onInterstitialClose is not called here; it is reported later from onStop.
     */
    internal fun close() {
        debugLog(this, "$identifier Interstitial close")
        finish()
        overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
    }

    override fun onAdClose() {
        close()
    }

    override fun onAdCloseFromFullScreen() {}

    override fun onAdFullScreen() {}

    /**
     * super is not called, so Back does nothing while the countdown runs; after that it closes
     * with the same animation as the button.
     */
    override fun onBackPressed() {
        if (!closeButton.isCountingDown())
            close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives a null key, which falls through to the error branch below.
        val controllerKey = intent.getStringExtra(INTERSTITIAL_CONTROLLER_KEY)
        val interstitialController =
                controllerKey?.let { InterstitialControllerCache.get(it) }
        if (interstitialController != null) {
            val adContentView = interstitialController.adContentView
            if (adContentView != null) {
                setContentView(adContentView)

                closeButton = adContentView.closeButton
                closeButton.setOnClickListener {
                    close()
                }

                this.identifier = interstitialController.identifier
                // The controller is the Listener, so show, close and mute events go back to it.
                listener = interstitialController

                // Portrait is locked for every ad type; only video ads unlock it later.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                interstitialController.model?.let { adModel ->
                    adConfig = adModel.config
                    if (adModel.adType == LorveraAd.Type.VIDEO) {
                        // Video ads release the portrait lock after a short delay
                        Handler().postDelayed({
                            // The isFinishing check stops the delayed task from changing the
                            // orientation of an activity that has already been closed.
                            if (!isFinishing)
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                        }, 2000)
                    }
                }

                // Only HTML and video interstitials send web view events here. For a
                // VideoInterstitial without a web view, or any other AdContent, the close, mute
                // and close-button callbacks never arrive.
                when (adContentView) {
                    is HTMLInterstitial ->
                        adContentView.adWebView.interactionListener = this
                    is VideoInterstitial ->
                        adContentView.adWebView?.interactionListener = this
                }
            } else {
                errorLog(this, "$identifier Interstitial " +
                        "closed unexpectedly, ad content is null.")
                finish()
            }
        } else {
            errorLog(this, "$identifier Interstitial " +
                    "closed unexpectedly, controller of key '$controllerKey' is null.")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the controller reference means no later callback can reach it through this
        // activity.
        listener = null
    }

    override fun onHideCloseButton() {
        closeButton.hide()
    }

    override fun onPause() {
        super.onPause()
        // Any pause, such as switching apps, ends the interstitial; onStop then reports the close.
        finish()
    }

    override fun onShowCloseButton() {
        closeButton.show()
    }

    override fun onStart() {
        super.onStart()
        startCloseCountdown()
        listener?.onInterstitialShow()
        OverlayManager.showOverlay(this)
    }

    override fun onStop() {
        super.onStop()
        // Runs in the reverse order of onStart: the overlay is removed first, then the close is
        // reported.
        OverlayManager.hideOverlay(this)
        listener?.onInterstitialClose()
    }

    override fun onWebVideoMute() {
        listener?.onInterstitialWebVideoMute()
    }

    override fun onWebVideoUnmute() {
        listener?.onInterstitialWebVideoUnmute()
    }
}
