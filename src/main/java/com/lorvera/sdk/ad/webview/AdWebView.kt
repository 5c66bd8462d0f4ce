/*
 * Configures a WebView for ad content and routes its events. It installs AdWebViewClient and
 * AdWebChromeClient with itself as their listener and hands MRAID URLs to an MRAIDHandler that
 * calls back here. Page, layout and visibility events go to Listener, and user-facing changes go
 * to InteractionListener. MRAID full-screen requests change the host Activity's window flags,
 * saving the prior state in fullScreenFlags so the restore request can undo it. Custom views are
 * added over the Activity's content view until hidden or released.
 */
package com.lorvera.sdk.ad.webview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.view.GestureDetectorCompat
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.mraid.MRAIDHandler
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.getContentView
import com.lorvera.sdk.utils.warningLog

class AdWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0): WebView(context, attrs, defStyle),
    AdWebViewClient.Listener,
    AdWebChromeClient.Listener,
    GestureDetector.OnGestureListener,
    MRAIDHandler.Listener {

    interface Listener {
        fun onWebViewLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int)
        fun onWebViewWindowVisibleChange(visibility: Int)

        fun onUrlLoading(url: String?): Boolean

        fun onPageFinished()
        fun onLoadFail()
        fun onProgressChanged(view: WebView?, newProgress: Int)
    }

    interface InteractionListener {
        fun onAdFullScreen()
        fun onAdCloseFromFullScreen()
        fun onAdClose()

        fun onShowCloseButton()
        fun onHideCloseButton()

        fun onWebVideoUnmute()
        fun onWebVideoMute()
    }

    var listener: Listener? = null
    var interactionListener: InteractionListener? = null
    /**
     * Set by onSingleTapUp when the gesture detector sees a tap; nothing in this class clears it.
     */
    var isClicked = false

    /**
     * Holds the full-screen flag the Activity window had before enterFullScreen: FLAG_FULLSCREEN,
     * FLAG_FORCE_NOT_FULLSCREEN, or 0 for neither. exitFullScreen reads it to restore that state
     * and then resets it.
     */
    private var fullScreenFlags = 0
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var square = false
    private var interstitial = false

    var sc: Int
        get() = mraidHandler.sc
        set(value) { mraidHandler.sc = value }
    val isExpanded: Boolean
        get() = mraidHandler.getWebState() == MRAIDHandler.WebState.EXPANDED

    private lateinit var gestureDetector: GestureDetectorCompat
    private lateinit var mraidHandler: MRAIDHandler

    init {
        // Attribute defaults are the field initialisers (false); the TypedArray is recycled once
        // both values are read.
        context.obtainStyledAttributes(attrs, R.styleable.AdWebView, defStyle, 0).apply {
            square = getBoolean(R.styleable.AdWebView_square, square)
            interstitial = getBoolean(R.styleable.AdWebView_interstitial, interstitial)
            recycle()
        }

        setBackgroundColor(Color.argb(1, 255, 255, 255))

        // In the layout editor the WebView setup is skipped, which leaves gestureDetector and
        // mraidHandler unassigned; every member that touches mraidHandler needs a view built at
        // runtime.
        if (!isInEditMode) {
            // With includeDiskFiles false only the in-memory cache is cleared; together with
            // LOAD_NO_CACHE below, content is fetched from the network rather than from cache.
            clearCache(false)
            settings.also {
                @Suppress("DEPRECATION")
                it.setAppCacheEnabled(false)
                it.javaScriptEnabled = true
                it.setSupportZoom(true)
                it.builtInZoomControls = false
                it.useWideViewPort = true
                it.cacheMode = WebSettings.LOAD_NO_CACHE
                it.domStorageEnabled = true

                if (LorveraSettingsManager.remoteDebug) {
                    // setWebContentsDebuggingEnabled is static and exists from KitKat, so it
                    // affects every WebView in the process.
                    if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        setWebContentsDebuggingEnabled(true)
                    }
                }
                if (SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    settings.pluginState = WebSettings.PluginState.ON
                }
            }
            webViewClient = AdWebViewClient(this)
            webChromeClient = AdWebChromeClient(this)

            gestureDetector = GestureDetectorCompat(context, this)
            // Every gesture callback below returns false, so the detector's result normally lets
            // the WebView handle the touch as well; the detector is only used to spot single taps.
            setOnTouchListener { _, event: MotionEvent ->
                gestureDetector.onTouchEvent(event)
            }

            mraidHandler = MRAIDHandler(this, interstitial).also {
                it.listener = this
            }
        }
    }


    // Life cycle

    fun release() {
        // The handler is released first. Clearing both listeners stops further callbacks from
        // reaching the host.
        mraidHandler.release()

        customView?.also {
            OverlayManager.hideOverlay(it)
        }
        customView = null
        customViewCallback = null
        listener = null
        interactionListener = null
    }


    // Method

    fun processLorveraEvent(url: String) {
        val command = LorveraCommand.parse(url)
        debugLog("Lorvera event command: ${command.name}")

        // Each URL maps to one command, and UNIDENTIFIED is only logged together with the URL.
        when (command) {
            LorveraCommand.MRAID_FINISH -> mraidHandler.finishEvent()
            LorveraCommand.CELTRA_VIDEO_UNMUTE -> interactionListener?.onWebVideoUnmute()
            LorveraCommand.CELTRA_VIDEO_MUTE -> interactionListener?.onWebVideoMute()
            LorveraCommand.UNIDENTIFIED -> warningLog("Url: $url is not a valid Lorvera Event.")
        }
    }

    fun processMRAIDEvent(url: String) {
        mraidHandler.processUrl(url)
    }


    /**
     * FLAG_FULLSCREEN is checked first, so a window with both flags is recorded as full screen.
     * Example: a window with FLAG_FORCE_NOT_FULLSCREEN stores that flag, gains FLAG_FULLSCREEN and
     * loses the force flag. Without an Activity context, nothing changes and onAdFullScreen is not
     * sent.
     */
    private fun enterFullScreen() {
        (context as? Activity)?.apply {
            val flags = window.attributes.flags
            fullScreenFlags = when {
                flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0 -> WindowManager.LayoutParams.FLAG_FULLSCREEN
                flags and WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN != 0 -> WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                else -> 0
            }
            if (fullScreenFlags != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            if (fullScreenFlags == WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }

            interactionListener?.onAdFullScreen()
        } ?: debugLog("Fail to full screen as Activity is null.")
    }

    /**
     * Undoes enterFullScreen from fullScreenFlags. With 0, FLAG_FULLSCREEN is cleared. With
     * FLAG_FORCE_NOT_FULLSCREEN, FLAG_FULLSCREEN is cleared and the force flag is added back. With
     * FLAG_FULLSCREEN, the window stays full screen as before.
     */
    private fun exitFullScreen() {
        (context as? Activity)?.apply {
            if (fullScreenFlags != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            if (fullScreenFlags == WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }

            fullScreenFlags = 0

            interactionListener?.onAdCloseFromFullScreen()
        } ?: debugLog("Fail to restore screen state as Activity is null.")
    }


    // Override View

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        mraidHandler.webViewOnLayout()
        listener?.onWebViewLayout(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (square) {
            // For example, a 320×50 measurement becomes 320×320.
            setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        mraidHandler.webViewOnVisibilityChange(visibility)
        listener?.onWebViewWindowVisibleChange(visibility)
    }


    // Override AdWebViewClient.Listener

    override fun onUrlLoading(url: String?): Boolean = listener?.onUrlLoading(url) ?: false
    override fun onPageFinished() { listener?.onPageFinished() }
    override fun onLoadFail() { listener?.onLoadFail() }


    // Override WebChromeClient.Listener

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        listener?.onProgressChanged(view, newProgress)
    }

    /**
     * The Activity is found through the parent's context. If the view is null, the parent is not a
     * ViewGroup, or its context is not an Activity, nothing is shown or stored.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        view?.also {
            // Get WebView's context
            (parent as? ViewGroup)?.context?.apply {
                if (this is Activity) {
                    OverlayManager.showOverlay(it)
                    getContentView(this).addView(it)
                    customView = view
                    customViewCallback = callback
                }
            }
        }
    }

    /**
     * Here the context comes from the custom view's parent, the content view it was added to. The
     * callback is told only when that context is an Activity, but both fields are cleared either
     * way.
     */
    override fun onHideCustomView() {
        customView?.also {
            val context = (it.parent as? ViewGroup)?.context
            if (context is Activity) {
                OverlayManager.hideOverlay(it)
                getContentView(context).removeView(it)
                customViewCallback?.onCustomViewHidden()
            }
        }
        customView = null
        customViewCallback = null
    }


    // Override GestureDetector.OnGestureListener

    override fun onShowPress(e: MotionEvent) {}
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        isClicked = true
        return false
    }
    override fun onDown(e: MotionEvent): Boolean = false
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = false
    override fun onLongPress(e: MotionEvent) {}


    // Override MRAIDHandler.Listener

    override fun onFullScreenRequest() {
        enterFullScreen()
    }
    override fun onRestoreScreenStateRequest() {
        exitFullScreen()
    }

    override fun onMRAIDOpen(url: String) {
        // The Boolean from the host listener is dropped; with no listener set the call returns
        // false and nothing else happens here.
        onUrlLoading(url)
    }

    override fun onMRAIDHideAd() {
        interactionListener?.onAdClose()
    }

    override fun onMRAIDUseCustomClose(useCustomClose: Boolean) {
        // True hides the SDK's close button because the ad supplies its own close control; false
        // shows it.
        if (useCustomClose) {
            interactionListener?.onHideCloseButton()
        } else {
            interactionListener?.onShowCloseButton()
        }
    }
}
