/*
 * Shows a video interstitial by inflating one of two layouts, chosen by the settings locale (JP or
 * any other), into itself. It exposes that layout's video view, HTML web view and close button.
 * Rotation drives the content: landscape hides the web view, unmutes the video, sets fullscreen on
 * the host Activity and tells the orientation listener. Portrait reverses each of these. The
 * accessors re-read the locale and cast the binding, so the locale must stay what it was at
 * construction, or the casts throw.
 */
package com.lorvera.sdk.ad.content

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.databinding.LorveraVideoInterstitialBinding
import com.lorvera.sdk.databinding.LorveraVideoInterstitialJpBinding
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.warningLog

@SuppressLint("ViewConstructor")
class VideoInterstitial(context: Context) : AdContent(context) {

    /**
     * Called at the end of onConfigurationChanged, after visibility, audio and fullscreen flags
     * have already been changed.
     */
    interface OrientationListener {
        fun onContentToPortrait()
        fun onContentToLandscape()
    }

    // clean up before removing
    override fun destroy() {
        adWebView.release()
        adWebView.destroy()
        // The listener is cleared before the video view is destroyed, so later callbacks from it
        // reach nothing.
        adVideoView.listener = null
        adVideoView.destroy()
        closeButton.stopCloseCountdown()
        orientationListener = null
    }

    override val closeButton: CloseButton

    /**
     * The two branches give unrelated binding classes, so the property's type is their common
     * supertype. Every use below must cast back to the class of the branch that was inflated.
     */
    private val binding = when (LorveraSettingsManager.locale) {
        LorveraSettingsManager.Locale.JP -> {
            LorveraVideoInterstitialJpBinding.inflate(LayoutInflater.from(context), this, true)
        }
        else -> {
            LorveraVideoInterstitialBinding.inflate(LayoutInflater.from(context), this, true)
        }
    }

    /**
     * The getter runs on each access, re-reading the locale rather than caching the view.
     */
    val adVideoView: AdVideoView
        get() = when (LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> (binding as LorveraVideoInterstitialJpBinding).jpVideoView
            else -> (binding as LorveraVideoInterstitialBinding).videoView
        }

    val adWebView: AdWebView
        get() = when (LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> (binding as LorveraVideoInterstitialJpBinding).jpHTMLWebView
            else -> (binding as LorveraVideoInterstitialBinding).HTMLWebView
        }

    var orientationListener: OrientationListener? = null

    /**
     * The default true leaves visibility to the layout. Setting false hides the web view, and
     * rotation then never shows it again because both branches check this flag.
     */
    var hasWebView: Boolean = true
        set(value) {
            field = value
            adWebView.visibility = if (value) View.VISIBLE else View.GONE
        }


    init {
        contentDescription = "Lorvera Interstitial"

        // The val can be assigned here because binding's initializer is declared above and runs
        // first.
        closeButton = when (LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> {
                val cb = (binding as LorveraVideoInterstitialJpBinding).jpCloseButtonView.root
                CloseButton(cb)
            }
            else -> {
                val cb = (binding as LorveraVideoInterstitialBinding).closeButtonView.root
                CloseButton(cb)
            }
        }
    }

    // the size is fixed for this ad type; only logs a warning
    override fun showWithSize(width: Int, height: Int) {
        warningLog(this, "showWithSize() has no effect on Video Interstitial")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // With no parent, context is null and the fullscreen flags are left untouched.
        val parent = (parent as? View)
        val context = parent?.context
        // A null configuration or any orientation other than landscape takes the portrait branch.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hasWebView) adWebView.visibility = View.GONE
            // Once the user has pressed the audio button, their mute choice survives rotations.
            if (!adVideoView.userClickedAudioButton) {
                adVideoView.unmute()
            }
            if (context is Activity) {
                context.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            orientationListener?.onContentToLandscape()
        } else {
            if (hasWebView) adWebView.visibility = View.VISIBLE
            if (!adVideoView.userClickedAudioButton) {
                adVideoView.mute()
            }
            if (context is Activity) {
                context.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            orientationListener?.onContentToPortrait()

        }
    }
}
