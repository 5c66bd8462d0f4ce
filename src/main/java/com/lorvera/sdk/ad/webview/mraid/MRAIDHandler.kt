/*
 * Connects a WebView that runs MRAID ad code with the Android views and Activity that host it.
 * URLs from the page go through processUrl, which parses them into commands. Handlers then expand,
 * resize, close, open links or change orientation, and each state, size or position change is sent
 * back to the page as an injected mraid.* JavaScript call. Setup runs once, after both finishEvent
 * and a webViewOnLayout call with a nonzero height, in either order. From then on webState decides
 * which actions are allowed and how close() undoes an expand or a resize. The Listener is told
 * about full-screen, restore, hide, open and custom-close events.
 */
package com.lorvera.sdk.ad.webview.mraid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM
import android.widget.RelativeLayout.ALIGN_PARENT_RIGHT
import android.widget.RelativeLayout.CENTER_HORIZONTAL
import android.widget.RelativeLayout.CENTER_IN_PARENT
import android.widget.RelativeLayout.TRUE
import androidx.appcompat.app.AppCompatActivity
import com.lorvera.sdk.R
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.Size
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getContentView
import com.lorvera.sdk.utils.getDipByPixel
import com.lorvera.sdk.utils.getPixelByDip
import com.lorvera.sdk.utils.getScreenSize
import com.lorvera.sdk.utils.getStatusBarHeight
import com.lorvera.sdk.utils.warningLog

/**
 * Holds the MRAID state for one WebView. isInterstitial blocks expand and resize and sets the
 * placement type reported to the page. Handlers that need an Activity cast webView.context and
 * skip the work or log an error when the context is not an Activity.
 */
internal class MRAIDHandler(
    private val webView: WebView,
    private val isInterstitial: Boolean
) {

    /**
     * Receives callbacks for the host. release() sets it to null, after which every listener?.
     * call does nothing.
     */
    var listener: Listener? = null

    /**
     * Starts at LOADING and changes only through setWebState, which also tells the page.
     * finishEvent and webViewOnLayout start setup only while the state is still LOADING, and no
     * path sets LOADING again.
     */
    private var webState: WebState =
        WebState.LOADING
    /**
     * Set in pixels by updateMaxSize to the screen width and to the screen height plus the status
     * bar height. handleResize passes it to AdSizeHelper.getScaledAdSize, and it stays 0x0 until
     * setup runs.
     */
    private val maxSize = Size(0, 0)
    /**
     * Passed unchanged to AdSizeHelper.getScaledAdSize in handleResize. The setter only stores the
     * value.
     */
    var sc: Int = 0
        set(value) {
            field = value
        }

    /**
     * Setup needs this flag and layoutReady to both be true. This flag also controls whether
     * visibility changes reach the page.
     */
    private var loadFinished = false
    private var layoutReady = false
    /**
     * Set by release(). Once true, webViewOnVisibilityChange no longer sends viewable events.
     */
    private var released: Boolean = false

    /* Orientation Related */
    private val unsetOrientation = -999
    /**
     * Holds the Activity's requestedOrientation from before the first applyOrientation, so
     * restoreOrientation can put it back. The value unsetOrientation means nothing is stored.
     */
    private var storedOrientation = unsetOrientation
    /**
     * The latest SET_ORIENTATION properties. They are applied on each expand, and right away if
     * the ad is already expanded.
     */
    private var orientationProperties = MRAIDOrientationProperties.getDefault()
    /**
     * When true, the expand container hides its built-in close button. The listener is told every
     * time this is set.
     */
    private var useCustomClose = false
    /**
     * The WebView's parent from before the expand. close() adds the WebView back to it.
     */
    private var originalParent: ViewGroup? = null

    /* Expand Related */
    private var expandContainer: RelativeLayout? = null
    /**
     * Width and height in dip from SET_EXPAND, where -1 means MATCH_PARENT, together with the
     * useCustomClose flag.
     */
    private var expandProperties = MRAIDExpandProperties.getDefault()

    /**
     * The WebView's pixel size, recorded the first time the state becomes RESIZED or EXPANDED
     * while the width is still 0. close() writes it back to the layout params. For example, a
     * 320x50 px banner that expands records 320x50, and closing restores that size.
     */
    private var defaultSize = Size(0, 0)

    /* Resize Related */
    private var resizeProperties = MRAIDResizeProperties.getDefault()
    /**
     * Overlay added to the WebView's parent during a resize. It is removed on close or at the
     * start of the next resize.
     */
    private var resizeCloseButton: View? = null

    /**
     * Runs a script in the page. On KitKat and later this uses evaluateJavascript and logs any
     * result other than null; older versions load a javascript: URL. Blank scripts are skipped and
     * exceptions are only logged, so callers never see a failure.
     */
    private fun injectJavaScript(script: String) {
        debugLog(this, "injectJavaScript($script)", FunctionTag.MRAID)

        try {
            if (script.isNotBlank()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(
                        script
                    ) { value ->
                        if (value != null && value != "null") {
                            debugLog(this, "injectJavaScript($script) - $value", FunctionTag.MRAID)
                        }
                    }
                } else {
                    webView.loadUrl("javascript:$script")
                }
            }
        } catch (e: Exception) {
            errorLog(this, "injectJavaScript($script)", e, FunctionTag.MRAID)
        }
    }

    /**
     * An expanded ad is closed before the listener is called, so the host receives the URL with
     * the WebView back in its original parent. The URL is percent-decoded first.
     */
    private fun handleOpen(url: String) {
        debugLog(this, "Open event - $url.", FunctionTag.MRAID)

        if (webState == WebState.EXPANDED) {
            close()
        }

        listener?.onMRAIDOpen(Uri.decode(url).toString())
    }

    /**
     * initialize states once layout is ready and load is finished. This function is executed
     * once and only once, when load is finished and layout is ready.
     */
    private fun initializeIfReady() {
        if (loadFinished && layoutReady) {
            // Sizes and positions are sent before the DEFAULT state change and the ready event, so
            // they are already set when the page receives those events.
            updateScreenSize()
            updateMaxSize()
            updateCurrentPosition()
            updateDefaultPosition()

            setWebState(WebState.DEFAULT)
            fireReadyEvent()

            // Reports the ad as viewable at setup, whatever the WebView's actual visibility is.
            fireViewableChange(View.VISIBLE)
        }
    }

    /**
     * Works only for inline ads that are not expanded, and only after SET_RESIZE has supplied all
     * four values. It scales the requested size, applies it to the WebView's layout params, and
     * adds a close region of the same size centered in the parent.
     */
    private fun handleResize() {
        if (isInterstitial) {
            debugLog(this, "Resize event - Interstitial cannot resize.", FunctionTag.MRAID)
            return
        }

        if (webState == WebState.EXPANDED) {
            debugLog(this, "Resize event - Expanded ad cannot resize.", FunctionTag.MRAID)
            return
        }

        // -987 marks a resize property that has not been set
        if (resizeProperties.width != -987
            && resizeProperties.height != -987
            && resizeProperties.offsetX != -987
            && resizeProperties.offsetY != -987
        ) {
            // smallest size that still leaves room for a close region
            val minimumSize = 50

            // For example, a 300x40 request is rejected because 40 < 50, and the state stays as it
            // was.
            if (resizeProperties.width < minimumSize || resizeProperties.height < minimumSize) {
                errorLog(
                    this,
                    "Resize event - Size is too small to have a close region.",
                    FunctionTag.MRAID
                )
                return
            }

            // The state changes before any layout work, so defaultSize records the size from
            // before the resize.
            setWebState(WebState.RESIZED)

            // The scaled width and height are then used directly as pixel layout sizes, for both
            // the WebView and the close overlay.
            val scaledSize = AdSizeHelper.getScaledAdSize(
                webView.context, maxSize,
                Size(resizeProperties.width, resizeProperties.height), sc,
                !resizeProperties.allowOffscreen
            )

            // resize
            val layoutParams = webView.layoutParams
            layoutParams.width = scaledSize.width
            layoutParams.height = scaledSize.height
            webView.layoutParams = layoutParams

            // custom close button
            if (resizeCloseButton != null) {
                (webView.parent as? ViewGroup)?.removeView(resizeCloseButton)
                // Any overlay from an earlier resize is removed first, so repeated resizes leave
                // only one overlay.
                resizeCloseButton = null
            }

            (webView.context as? Activity)?.let { activity ->
                resizeCloseButton = activity.layoutInflater.inflate(
                    R.layout.lorvera_mraid_resize_close_button,
                    null,
                    false
                )
            }

            // The overlay exists only if the context was an Activity. Otherwise the ad resizes
            // without a close region.
            resizeCloseButton?.let {
                // The inflated layout must contain mraidResizeCloseArea; the !! throws if it does
                // not.
                val area = it.findViewById<View>(R.id.mraidResizeCloseArea)!!
                area.setOnClickListener {
                    close()
                }

                val areaLayoutParams = area.layoutParams as RelativeLayout.LayoutParams
                // The close area sits top-left unless rules are added. Each named position adds
                // RelativeLayout rules, and unknown values keep it top-left.
                when (resizeProperties.customClosePosition) {
                    "top-left" -> { // default position
                    }
                    "top-center" -> areaLayoutParams.apply {
                        addRule(CENTER_HORIZONTAL, TRUE)
                    }
                    "top-right" -> areaLayoutParams.apply {
                        addRule(ALIGN_PARENT_RIGHT, TRUE)
                    }
                    "center" -> areaLayoutParams.apply {
                        addRule(CENTER_IN_PARENT, TRUE)
                    }
                    "bottom-left" -> areaLayoutParams.apply {
                        addRule(ALIGN_PARENT_BOTTOM, TRUE)
                    }
                    "bottom-center" -> areaLayoutParams.apply {
                        addRule(ALIGN_PARENT_BOTTOM, TRUE)
                        addRule(CENTER_HORIZONTAL, TRUE)
                    }
                    "bottom-right" -> areaLayoutParams.apply {
                        addRule(ALIGN_PARENT_BOTTOM, TRUE)
                        addRule(ALIGN_PARENT_RIGHT, TRUE)
                    }
                    else -> {
                    }
                }

                // The overlay wrapper matches the scaled ad size and is centered in the WebView's
                // parent.
                val wrapperLayoutParams = RelativeLayout.LayoutParams(
                    scaledSize.width,
                    scaledSize.height
                )
                wrapperLayoutParams.addRule(CENTER_IN_PARENT, TRUE)

                (webView.parent as? ViewGroup)?.addView(it, wrapperLayoutParams)
            }

        } else {
            // Reached when any of the four resize values still holds -987.
            errorLog(
                this,
                "Resize event - Resize is called without setting resize properties.",
                FunctionTag.MRAID
            )
            return
        }
    }

    /**
     * Puts back the orientation saved by applyOrientation. It clears the stored value even when
     * there is no Activity, so the next expand stores a new one.
     */
    private fun restoreOrientation() {
        if (storedOrientation == unsetOrientation) {
            errorLog(this, "Restore Orientation - no stored orientation.")
            return
        }

        (webView.context as? Activity)?.let {
            debugLog(this, "Restore Orientation - $storedOrientation.")
            it.requestedOrientation = storedOrientation
        } ?: run {
            errorLog(
                this,
                "Restore Orientation - WebView is not attach to any Activity, probably not on screen."
            )
        }

        storedOrientation =
            unsetOrientation
    }

    /**
     * Sends the WebView's on-screen rectangle, converted to dip. Runs at setup and again on every
     * layout pass with a nonzero height.
     */
    private fun updateCurrentPosition() {
        // adInnerCoordinate
        val location = IntArray(2)
        webView.getLocationOnScreen(location)

        val context = webView.context
        val left = getDipByPixel(context, location[0])
        val top = getDipByPixel(context, location[1])
        val width = getDipByPixel(context, webView.width)
        val height = getDipByPixel(context, webView.height)
        injectJavaScript("mraid.setCurrentPosition($left,$top,$width,$height);")
    }

    /**
     * Takes the same measurement as updateCurrentPosition but reports it as the default position.
     * Only setup calls it.
     */
    private fun updateDefaultPosition() {
        // adInnerCoordinate
        val location = IntArray(2)
        webView.getLocationOnScreen(location)

        val context = webView.context
        val left = getDipByPixel(context, location[0])
        val top = getDipByPixel(context, location[1])
        val width = getDipByPixel(context, webView.width)
        val height = getDipByPixel(context, webView.height)
        injectJavaScript("mraid.setDefaultPosition($left,$top,$width,$height);")
    }

    /**
     * For example, if getScreenSize returns 1080x2160 px and the status bar is 63 px, maxSize
     * becomes 1080x2223 px, which is then converted to dip for the page.
     */
    private fun updateMaxSize() {
        val context = webView.context

        val screenSize = getScreenSize(context)
        maxSize.width = screenSize.width
        maxSize.height = screenSize.height + getStatusBarHeight(context)

        val width = getDipByPixel(context, maxSize.width)
        val height = getDipByPixel(context, maxSize.height)
        injectJavaScript("mraid.setMaxSize($width,$height);")
    }

    private fun updatePlacementType() {
        // Wraps the value in quotes as a JavaScript string, for example
        // mraid.setPlacementType('inline');
        val placementType = "'" + if (isInterstitial) {
            "interstitial"
        } else {
            "inline"
        } + "'"
        injectJavaScript("mraid.setPlacementType($placementType);")
    }

    /**
     * Reads the Activity's default display metrics and sends them in dip. Nothing is sent when the
     * context is not an Activity.
     */
    private fun updateScreenSize() {
        (webView.context as? Activity)?.let {
            val metrics = DisplayMetrics()
            it.windowManager.defaultDisplay.getMetrics(metrics)

            val height = metrics.heightPixels
            val width = metrics.widthPixels

            val context = webView.context
            injectJavaScript(
                "mraid.setScreenSize(${getDipByPixel(
                    context,
                    width
                )},${getDipByPixel(context, height)});"
            )
        }
    }

    /**
     * Sends fixed feature flags; only STOREPICTURE is reported as unsupported.
     */
    private fun updateSupports() {
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, true);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, true);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, true);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, false);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, true);")
    }

    /**
     * The host calls this when the page finishes loading. Calls after the state leaves LOADING do
     * nothing. Placement type and supported features are sent even if layout is not ready yet.
     */
    fun finishEvent() {
        if (webState == WebState.LOADING) {
            loadFinished = true
            updatePlacementType()
            updateSupports()
            initializeIfReady()
        }
    }

    fun getWebState(): MRAIDHandler.WebState {
        return webState
    }

    /**
     * Turns a URL from the page into an MRAIDCommand and sends it to the matching handler or
     * property update.
     */
    fun processUrl(url: String) {
        val command = MRAIDCommand.parse(url)
        debugLog(this, "MRAID event command: ${command.name}")
        when (command) {
            MRAIDCommand.CLOSE -> {
                close()
            }
            MRAIDCommand.OPEN -> handleOpen(command.getParam("url"))
            MRAIDCommand.EXPAND -> handleExpand(command.getParam("url"))
            MRAIDCommand.RESIZE -> handleResize()
            // The properties are always stored. They are applied here only when the ad is already
            // expanded; otherwise handleExpand applies them later.
            MRAIDCommand.SET_ORIENTATION -> {
                orientationProperties = MRAIDOrientationProperties.parseCommand(command)
                if (webState == WebState.EXPANDED) {
                    // only apply in expanded state
                    applyOrientation(orientationProperties)
                }
            }
            MRAIDCommand.SET_EXPAND -> {
                // Replaces all expand properties and passes the new useCustomClose on to the
                // listener at once.
                expandProperties = MRAIDExpandProperties.parseCommand(command)
                setUseCustomClose(expandProperties.useCustomClose)
            }
            MRAIDCommand.SET_RESIZE -> {
                // Only stores the values; they take effect on the next RESIZE command.
                resizeProperties = MRAIDResizeProperties.parseCommand(command)
            }
            MRAIDCommand.USE_CUSTOM_CLOSE -> {
                // Only the exact string "true" turns custom close on.
                setUseCustomClose(command.getParam("useCustomClose") == "true")
            }
            MRAIDCommand.UNIDENTIFIED -> {
                warningLog(this, "Nothing is done by unidentified command.")
            }
        }
    }

    /**
     * Drops the view references and the listener and stops viewable events. It does not change the
     * WebView itself or webState.
     */
    fun release() {
        this.released = true
        originalParent = null
        expandContainer = null
        resizeCloseButton = null

        listener = null
    }

    fun webViewOnLayout() {
        // Layout passes with zero height are ignored. The first pass with a nonzero height marks
        // layout as ready, and every such pass refreshes the current position.
        if (webView.height != 0) {
            layoutReady = true

            // update supposedly changing values
            updateCurrentPosition()

            // update unchanging values
            if (webState == WebState.LOADING) {
                initializeIfReady()
            }

        }
    }

    fun webViewOnVisibilityChange(visibility: Int) {
        if (loadFinished && !released) {
            // Any visibility other than View.VISIBLE, such as INVISIBLE or GONE, is sent as not
            // viewable.
            fireViewableChange(visibility)
        }
    }

    private fun notifyStateChanged() {
        // Sends the state as a quoted lowercase string, for example
        // mraid.fireStateChangeEvent('resized');
        val v = "'" + when (webState) {
            WebState.LOADING -> "loading"
            WebState.DEFAULT -> "default"
            WebState.EXPANDED -> "expanded"
            WebState.RESIZED -> "resized"
            WebState.HIDDEN -> "hidden"
        } + "'"
        injectJavaScript("mraid.fireStateChangeEvent($v);")
    }

    private fun setWebState(value: MRAIDHandler.WebState) {
        // Setting the same state again does nothing, so the page is never told about a repeated
        // state.
        if (value != webState) {
            webState = value
            notifyStateChanged()

            if (defaultSize.width == 0) {
                when (webState) {
                    WebState.RESIZED,
                    WebState.EXPANDED -> {
                        defaultSize.width = webView.width
                        defaultSize.height = webView.height
                    }
                    else -> {
                    }
                }
            }

            // Each entry into HIDDEN also tells the host.
            if (webState == WebState.HIDDEN) {
                listener?.onMRAIDHideAd()
            }
        }
    }

    /**
     * The listener is told on every call, even when the value has not changed.
     */
    private fun setUseCustomClose(value: Boolean) {
        this.useCustomClose = value
        listener?.onMRAIDUseCustomClose(useCustomClose)
    }

    private fun fireReadyEvent() {
        injectJavaScript("mraid.fireReadyEvent();")
    }

    /**
     * Handles only one-part expand, where no URL is given. The state becomes EXPANDED, the WebView
     * moves into an inflated container added to the content view, action bars are hidden,
     * orientation is applied, and the size comes from expandProperties. A non-blank URL is only
     * logged.
     */
    private fun handleExpand(secondPart: String) {
        if (isInterstitial) {
            debugLog(this, "Expand event - Interstitial cannot expand.", FunctionTag.MRAID)
            return
        }

        if (secondPart.isBlank()) {
            // 1-part expand
            val functionTag = FunctionTag.MRAID
            debugLog(this, "Expand event - 1-part expand.", functionTag)

            if (webState != WebState.EXPANDED) {
                (webView.context as? Activity)?.let { activity ->
                    setWebState(WebState.EXPANDED)

                    // inflate container
                    expandContainer =
                        activity.layoutInflater.inflate(
                            R.layout.lorvera_mraid_expand_container,
                            null,
                            false
                        ) as RelativeLayout
                    expandContainer?.let { container ->
                        container.findViewById<View>(R.id.mraidExpandCloseButton)!!.run {
                            // With custom close the built-in button is hidden, and only the page's
                            // close command can end the expand.
                            if (useCustomClose) {
                                visibility = View.GONE
                            } else {
                                this.setOnClickListener {
                                    close()
                                }
                            }
                        }

                        // The host is notified and the orientation is applied before the container
                        // is attached and the overlay is shown.
                        listener?.onFullScreenRequest()
                        applyOrientation(orientationProperties)

                        getContentView(activity).addView(container)
                        OverlayManager.showMRAIDOverlay()

                        activity.actionBar?.let {
                            if (it.isShowing) {
                                it.hide()
                            }
                        }
                        (activity as? AppCompatActivity)?.let {
                            it.supportActionBar?.let { actionBar ->
                                if (actionBar.isShowing) {
                                    actionBar.hide()
                                }
                            }
                        }

                        // bind to container
                        originalParent = webView.parent as? ViewGroup
                        // bindWebView inserts at index 0, so the container's close button is drawn
                        // above the WebView.
                        bindWebView(webView, expandContainer)

                        // expend webView
                        val layoutParams = webView.layoutParams
                        // For example, a width of 320 dip is converted to pixels with
                        // getPixelByDip, while -1 gives MATCH_PARENT.
                        layoutParams.width =
                            if (expandProperties.width == -1) {
                                ViewGroup.LayoutParams.MATCH_PARENT
                            } else {
                                getPixelByDip(
                                    activity,
                                    expandProperties.width
                                )
                            }
                        layoutParams.height =
                            if (expandProperties.height == -1) {
                                ViewGroup.LayoutParams.MATCH_PARENT
                            } else {
                                getPixelByDip(
                                    activity,
                                    expandProperties.height
                                )
                            }
                        webView.layoutParams = layoutParams
                    }

                } ?: run {
                    errorLog(
                        this,
                        "Expand event - WebView is not attach to any Activity, probably not on screen.",
                        functionTag
                    )
                }
            } else {
                debugLog(this, "Expand event - ad is already expanded", functionTag)
            }
        } else {
            warningLog(this, "Expand event - 2-parts expand is not supported.", FunctionTag.MRAID)
        }
    }

    private fun close() {
        // Undoes an expand or a resize and returns to DEFAULT. In any other state the ad becomes
        // HIDDEN, which notifies the host.
        when (webState) {
            WebState.EXPANDED -> {
                // The state and the host's screen are restored before the views are rebuilt.
                setWebState(WebState.DEFAULT)
                listener?.onRestoreScreenStateRequest()
                restoreOrientation()

                expandContainer?.let {
                    OverlayManager.hideMRAIDOverlay()
                    // removeAllViews detaches the WebView from the container so it can be added
                    // back to originalParent.
                    it.removeAllViews()
                    (it.parent as? ViewGroup)?.removeView(it)
                }
                expandContainer = null
                // The WebView is added back as the parent's last child.
                originalParent?.addView(webView)
                originalParent = null

                // resize
                val layoutParams = webView.layoutParams
                // Restores the pixel size recorded in defaultSize on the first expand or resize.
                layoutParams.width = defaultSize.width
                layoutParams.height = defaultSize.height
                webView.layoutParams = layoutParams

                (webView.context as? Activity)?.run {
                    actionBar?.show()
                    (this as? AppCompatActivity)?.supportActionBar?.show()
                }
            }
            WebState.RESIZED -> {
                // During a resize the WebView stayed in its parent, so only the overlay is removed
                // and the size restored.
                setWebState(WebState.DEFAULT)
                (webView.parent as? ViewGroup)?.removeView(resizeCloseButton)
                resizeCloseButton = null

                val layoutParams = webView.layoutParams
                layoutParams.width = defaultSize.width
                layoutParams.height = defaultSize.height
                webView.layoutParams = layoutParams
            }
            else -> setWebState(
                WebState.HIDDEN
            )
        }
    }

    /**
     * Stores the current requested orientation once, then maps forceOrientation. portrait and
     * landscape lock that orientation; none unlocks it when changes are allowed and otherwise
     * locks the current one. Unknown values return without a change, but the original orientation
     * is already stored by then.
     */
    @SuppressLint("SwitchIntDef")
    private fun applyOrientation(orientationProperties: MRAIDOrientationProperties) {
        (webView.context as? Activity)?.let {
            // store original orientation
            if (storedOrientation == unsetOrientation) {
                storedOrientation = it.requestedOrientation
            }

            val requestedOrientation = when (orientationProperties.forceOrientation) {
                "portrait" -> SCREEN_ORIENTATION_PORTRAIT
                "landscape" -> SCREEN_ORIENTATION_LANDSCAPE
                "none" -> {
                    if (orientationProperties.allowOrientationChange) {
                        SCREEN_ORIENTATION_UNSPECIFIED
                    } else {
                        @Suppress("deprecation")
                        when (it.resources.configuration.orientation) {
                            Configuration.ORIENTATION_PORTRAIT ->
                                SCREEN_ORIENTATION_PORTRAIT
                            else ->
                                SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                }
                else -> return
            }

            debugLog(this, "Set Orientation - $requestedOrientation.")
            it.requestedOrientation = requestedOrientation

        } ?: run {
            errorLog(
                this,
                "Set Orientation - WebView is not attach to any Activity, probably not on screen."
            )
        }
    }

    private fun fireViewableChange(visibility: Int) {
        // Sends true only for View.VISIBLE.
        injectJavaScript("mraid.fireViewableChangeEvent(${visibility == View.VISIBLE});")
    }

    /**
     * Detaches the view from its current parent, then inserts it at index 0 of the target.
     * Failures are only logged, and a null target leaves the view detached.
     */
    private fun bindWebView(view: WebView, target: ViewGroup?) {
        (view.parent as? ViewGroup)?.removeView(view)

        target?.let {
            try {
                it.addView(view, 0)
            } catch (e: Exception) {
                errorLog(view, "Failed to bind to view!", e)
            }
        }
    }


    /**
     * Callbacks the handler uses to ask the host to change screen state or to tell it about page
     * requests.
     */
    interface Listener {

        /**
         * Called during a one-part expand, before the container is attached.
         */
        fun onFullScreenRequest()

        /**
         * Called when closing from EXPANDED, after the state returns to DEFAULT.
         */
        fun onRestoreScreenStateRequest()

        /**
         * Called each time the state becomes HIDDEN.
         */
        fun onMRAIDHideAd()

        /**
         * Receives the decoded URL, after any expand has been closed.
         */
        fun onMRAIDOpen(url: String)

        /**
         * Called for every SET_EXPAND and USE_CUSTOM_CLOSE command.
         */
        fun onMRAIDUseCustomClose(useCustomClose: Boolean)

    }

    /**
     * LOADING is only the initial state; DEFAULT, EXPANDED, RESIZED and HIDDEN are set through
     * setWebState.
     */
    internal enum class WebState {
        LOADING,
        DEFAULT,
        EXPANDED,
        RESIZED,
        HIDDEN
    }

}
