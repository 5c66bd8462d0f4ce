/*
 * Drives one interstitial ad from request to dismissal. loadAd runs its guards, fetches the
 * advertising ID and requests an ad, then renderAd builds HTML, video or Google-mediated content
 * whose listener callbacks come back into this class. Every transition goes through the adState
 * setter. It keeps the shared set of showing interstitials, records the load time, tears content
 * down on HIDDEN, starts tracking on SHOWING and reports a matching event to the listener. showAd
 * works only from LOADED: it either hands off to the Google content or starts
 * InterstitialActivity, which finds this controller through InterstitialControllerCache.
 */
package com.lorvera.sdk.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.activity.InterstitialActivity
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.ad.mediation.google.MediateGoogleInterstitial
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.LorveraAdTracker
import com.lorvera.sdk.utils.InterstitialControllerCache
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.UrlResolver
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getScreenAbsoluteWidth
import com.lorvera.sdk.utils.getScreenSize
import com.lorvera.sdk.utils.warningLog
import java.util.Calendar
import java.util.Date

/**
 * Controls a Lorvera Interstitial ad.
 *
 * You can create this class directly from your code:
 * ```
 * LorveraInterstitial(...)
 * ```
 * After instantiating, use `loadAd()` to load an advertisement, and `showAd()` to show it manually.
 * For auto showing, instantiate it with parameter `autoShow = true` so it will be shown automatically when loading is
 * finished.
 *
 * You can set a `LorveraAdListener`. Note that you can set only one listener for each class instance.
 */
public class LorveraInterstitial(identifier: String, adCode: String, autoShow: Boolean = true) : AdWebView.Listener, AdVideoView.AdVideoViewListener, MediateGoogleInterstitial.Listener,
    InterstitialActivity.Listener, VideoInterstitial.OrientationListener {

    /**
     * Holds state shared by every LorveraInterstitial in the process.
     */
    public companion object {

        /**
         * Hash codes of instances counted as on screen. Auto-show instances are added on entering
         * LOADING and manual ones on entering SHOWING. Entries are removed on NO_AD, HIDDEN and
         * destroy. While the set is non-empty, loadAd refuses any auto-show load.
         */
        private var showingInterstitials: MutableSet<Int> = linkedSetOf()

        /** @suppress */
        public val showingInterstitial: MutableSet<Int>
            get() = showingInterstitials

    }


    /** Identifier of this ad. It is used as a reference of this ad in [LorveraAdEvent]. */
    public var identifier: String = identifier

    /** Ad code to distinguish this ad from others, issued from Lorvera.  */
    public var adCode: String = adCode

    /**
     * Controls several things: whether LOADING already counts as showing, whether onPageFinished
     * calls showAd, whether SHOWING sends a serve impression, and the manual flag sent with the ad
     * request.
     */
    private var autoShow: Boolean = autoShow

    /**
     * Indicates current state of this Interstitial.
     * You can use this to determine whether this Interstitial should be showing or not.
     * @return Current [LorveraAdState] of this Interstitial.
     */
    public var adState: LorveraAdState = LorveraAdState.INIT
        /**
         * Assigning the current state does nothing, so each side effect and listener event below
         * runs once per real change.
         */
        private set(value) {
            val prevState = field
            if (value != field) {
                field = value
                debugLog(this, "[$identifier] ${prevState.name} -> ${field.name}")
                // LOADING
                if (field == LorveraAdState.LOADING) {
                    if (autoShow) {
                        showingInterstitials.add(hashCode())
                        debugLog(this, "[$identifier] ${field.name} ${showingInterstitials.size} Interstitials showing.", tag = FunctionTag.AD_LOAD)
                    }

                    // Reload-manager hooks are called on LOADING, NO_AD and close, so the manager
                    // is told about each stage.
                    reloadManager?.onResumeInterstitialLoading()
                }

                // LOADED
                if (field == LorveraAdState.LOADED) {
                    // Read by isLoadedAdExpired to measure how long a loaded ad has waited
                    // unshown.
                    loadedTime = Date()
                }

                // NO_AD
                if (field == LorveraAdState.NO_AD) {
                    // NO_AD is never kept. The field becomes HIDDEN, so the HIDDEN block below
                    // also runs and destroys content and clears the tracker. The event is still
                    // picked from `value`, so the listener gets NO_AD, not HIDE. adState then
                    // reads HIDDEN, which lets loadAd run again.
                    field = LorveraAdState.HIDDEN

                    showingInterstitials.remove(hashCode())
                    debugLog(this, "[$identifier] ${field.name} ${showingInterstitials.size} Interstitials showing.", tag = FunctionTag.AD_LOAD)

                    reloadManager?.onResumeInterstitialNoAd()
                }

                // HIDDEN
                if (field == LorveraAdState.HIDDEN) {
                    showingInterstitials.remove(hashCode())
                    debugLog(this, "[$identifier] ${field.name} ${showingInterstitials.size} Interstitials showing.", tag = FunctionTag.AD_LOAD)

                    adContent?.destroy()
                    adContent = null
                    googleAdContent = null

                    tracker.clear()
                }

                // SHOWING
                if (field == LorveraAdState.SHOWING) {
                    // Auto-show instances were already added to the set on entering LOADING, so
                    // only manual showing adds itself and reports a serve impression here.
                    if (!autoShow) {
                        showingInterstitials.add(hashCode())
                        debugLog(this, "[$identifier] ${field.name} ${showingInterstitials.size} Interstitials showing.", tag = FunctionTag.AD_LOAD)

                        // Track serving impression for manual showing
                        model?.also {
                            try {
                                // The impression request is sent from inside the advertising ID
                                // callback; the boolean model flags are encoded as "1" or "0".
                                GoogleAdvertisingId.get(null) { adId, isLimitAdTrackingEnabled ->
                                    NetworkManager.getServeImpressionRequestCaller(
                                        adCode,
                                        adId,
                                        isLimitAdTrackingEnabled,
                                        it.creativeId,
                                        it.creativeStandardId,
                                        if (it.isTargeted) "1" else "0",
                                        if (it.isInternal) "1" else "0",
                                        if (it.isServingExtra) "1" else "0").exec {
                                        debugLog(this, "[$identifier] Serve Impression Request: $it")
                                    }
                                }

                            } catch (e: Exception) {
                                errorLog(this, "[$identifier] Serve Impression Error", e)
                            }
                        } ?: run {
                            errorLog(this, "[$identifier] Serve Impression Error: model $model")
                        }
                    }

                    // For video ads onVideoAdInitiate may have created the session already. In
                    // that case this call only logs, and the impression is still tracked.
                    createTrackingSession()
                    tracker.trackImpression()
                }

                // callback listener
                val event = when(value) {
                    LorveraAdState.LOADING -> LorveraAdEvent.START_LOADING
                    LorveraAdState.LOADED -> LorveraAdEvent.LOADED
                    LorveraAdState.SHOWING -> LorveraAdEvent.SHOW
                    LorveraAdState.HIDDEN -> LorveraAdEvent.HIDE
                    LorveraAdState.NO_AD -> LorveraAdEvent.NO_AD
                    else -> null
                }
                event?.also { listener?.onAdEvent(it) }
            }
        }


    private var deepLink = ""
    /**
     * Holds one tracking session per shown ad. It is cleared on HIDDEN and on destroy, so the next
     * ad gets a fresh session.
     */
    private val tracker = LorveraAdTracker()

    /**
     * Carries the 10-second load timeouts posted by renderAd. onPageFinished removes every pending
     * callback on it.
     */
    private val handler = Handler()

    /** Ad model received from the ad request. */
    public var model: LorveraAd? = null

    private var adContent: AdContent? = null

    /**
     * Non-null only for GOOGLE_AD responses. showAd uses this to choose the mediated path over
     * InterstitialActivity.
     */
    private var googleAdContent: MediateGoogleInterstitial? = null

    /** Listens to events that occur during the Interstitial's ad rendering and transitions.  */
    public var listener: LorveraAdListener? = null

    /** Listens to events the when deep link actions are triggered. */
    public var deepLinkListener: LorveraAdDeepLinkListener? = null

    /** @suppress */
    internal var reloadManager: LorveraReloadManager? = null

    // UI Section
    internal val adContentView: AdContent?
        get() = adContent

    /** @suppress */
    internal fun clearLoadedAd() {
        // Only a loaded, unshown ad is dropped. Going to HIDDEN destroys its content, clears
        // tracking and sends HIDE.
        if (adState == LorveraAdState.LOADED) {
            adState = LorveraAdState.HIDDEN
        }
    }

    /** @suppress */
    internal fun destroy() {
        // The setter has no DESTROY branch and maps DESTROY to no event. So the set removal and
        // content teardown are done here, and the listener is not notified. After this, loadAd
        // refuses to run.
        if (adState != LorveraAdState.DESTROY) {
            adState = LorveraAdState.DESTROY
            showingInterstitials.remove(hashCode())

            debugLog(this, "[$identifier] destroy. ${showingInterstitials.size} Interstitials showing.", tag = FunctionTag.AD_LOAD)

            adContent?.destroy()
            adContent = null
            tracker.clear()

        }
    }

    /** @suppress */
    // Check the ad is expired if it is loaded but not yet shown during 9 minutes
    internal fun isLoadedAdExpired(): Boolean {
        // Returns false, with an error log, unless the state is LOADED and a load time exists.
        var result = false
        var loadedTime = this.loadedTime
        if (adState != LorveraAdState.LOADED || loadedTime == null) {
            errorLog(this, "[$identifier] is not loaded. No expiry time.")

        } else {
            // If an ad loaded at time T, the result becomes true once the current time is after T
            // plus 9 minutes. Exactly T+9 still counts as not expired.
            val calendar = Calendar.getInstance().apply {
                time = loadedTime
                add(Calendar.MINUTE, 9)
            }

            result = Date().after(calendar.time)
        }

        return result
    }

    /*
     * Private section
     */
    private var isLoadingLanding = false

    private var loadedTime: Date? = null

    /*
     * Actions
     */
    /**
     * Requests an Interstitial ad.
     * When the ad is loaded and auto showing is on, the Interstitial is shown.
     * @param context Context used to request and render the ad.
     * @param showGooleAd `true` if the request may return a Google ad, or `false`
     *        if you don't want that.
     */
    public fun loadAd(context: Context, showGooleAd: Boolean = true) {
        // The checks run in order and each returns silently after logging, so a blocked call fires
        // no listener event.
        if (adState == LorveraAdState.DESTROY) {
            warningLog(this, "[$identifier] is already destroyed", tag = FunctionTag.AD_LOAD)
            return
        }

        if (adCode.isBlank()) {
            errorLog(this, "[$identifier] AdCode is not set!", tag = FunctionTag.AD_LOAD)
            return
        }

        // A new request is allowed only from INIT or HIDDEN. NO_AD also qualifies because the
        // setter turns it into HIDDEN.
        if (adState != LorveraAdState.INIT && adState != LorveraAdState.HIDDEN) {
            warningLog(this,
                "[$identifier] loadAd() blocked, status: ${adState.name}. Need to wait for Interstitial hides before getting another ad",
                tag = FunctionTag.AD_LOAD)
            return
        }

        if (!LorveraSDKApplication.isAppActive) {
            warningLog(this, "[$identifier] Application is not active, ad loading blocked.", tag = FunctionTag.AD_LOAD)
            return
        }

        if (autoShow && OverlayManager.isOverlayShowing) {
            warningLog(this, "[$identifier] Detected other overlay view is showing, ad loading blocked.", tag = FunctionTag.AD_LOAD)
            return
        }

        // This instance's own hash is not in the set yet, because it is added only when LOADING is
        // set below.
        if (autoShow && showingInterstitials.isNotEmpty()) {
            warningLog(this, "[$identifier] Detected another Interstitial is showing, ad loading blocked.", tag = FunctionTag.AD_LOAD)
            return
        }

        debugLog(this, "[$identifier] loadAd() starts now!", tag = FunctionTag.AD_LOAD)
        // LOADING is set before the asynchronous ID fetch, so a second loadAd during the fetch
        // fails the state check above.
        adState = LorveraAdState.LOADING

        try {
            GoogleAdvertisingId.get(context) { adId, isLimitAdTrackingEnabled ->
                requestAd(adId, isLimitAdTrackingEnabled, showGooleAd, context)
            }
        } catch (e: Exception) {
            errorLog(this, "[$identifier] loadAd()", e, tag = FunctionTag.AD_LOAD)
            // Through the NO_AD branch this ends in HIDDEN, so a later loadAd can retry.
            adState = LorveraAdState.NO_AD
        }
    }

    /*
     * WebView listener
     */
    override fun onLoadFail() {
        // Called by the web view and by both load timeouts. The NO_AD transition also releases
        // content through the HIDDEN branch.
        adState = LorveraAdState.NO_AD

        adContent?.destroy()
        adContent = null
    }

    override fun onPageFinished() {
        // Cancels the pending 10-second timeout, so a late timeout cannot turn this loaded ad into
        // NO_AD.
        handler.removeCallbacksAndMessages(null)
        adState = LorveraAdState.LOADED

        // Google ads reach here with adContent null, so this call does not show them.
        if (autoShow) {
            adContent?.also {
                showAd(it.context)
            }
        }
    }

    /**
     * Returning true tells the web view not to load the URL itself. Null or blank URLs are
     * swallowed this way.
     */
    override fun onUrlLoading(url: String?): Boolean {
        url?.also {
            if (it.isBlank()) {
                return true
            }
        } ?: return true

        // Click = hyperlink
        if (model?.adType == LorveraAd.Type.HTML && ClickAction.NORMAL_HTTP.match(url) && (adContent as HTMLInterstitial).adWebView.isClicked == false) {
            // In an HTML ad, a URL matching NORMAL_HTTP before any user click is left for the web
            // view to load in place.
            return false
        }

        // Ignores new clicks while one is being resolved. The flag is cleared only when the
        // resolve callback finishes.
        if (!isLoadingLanding) {
            isLoadingLanding = true

            UrlResolver.resolve(url) { clickUrl ->
                val action = ClickAction.resolve(clickUrl)
                debugLog(this, "[$identifier] Resolved click action: ${action.name}, url: $clickUrl")
                // Each branch runs on the resolved URL. Only DEEP_LINK and the generic action
                // branch report CLICK to the listener.
                when (action) {
                    ClickAction.DEEP_LINK -> {
                        // The deep link is not opened here. It is stored and handed to
                        // deepLinkListener when the closing activity calls onInterstitialClose.
                        deepLink = action.url
                        listener?.onAdEvent(LorveraAdEvent.CLICK)
                        ((adContent?.parent as? View)?.context as? InterstitialActivity)?.close()
                    }

                    ClickAction.MRAID_ACTION ->
                        contentWebView()?.processMRAIDEvent(action.url)

                    ClickAction.LORVERA_ACTION ->
                        contentWebView()?.processLorveraEvent(action.url)

                    ClickAction.UNIDENTIFIED ->
                        warningLog(this, "[$identifier] Unidentified click action: $clickUrl, request cancelled.")

                    else ->
                        ((adContent?.parent as? View)?.context ?.also {
                            // Performs the action with the context of the view hosting the
                            // content, passing the model message. If no context is found, it only
                            // logs.
                            action.perform(it, model?.message)
                            listener?.onAdEvent(LorveraAdEvent.CLICK)


                        } ?: errorLog(this, "[$identifier] No Interstitial context for click action"))
                }

                isLoadingLanding = false
            }
        }

        // The URL is always treated as handled here, even when a click is already in progress and
        // this one is dropped.
        return true
    }

    override fun onWebViewLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}

    override fun onWebViewWindowVisibleChange(visibility: Int) {}

    override fun onProgressChanged(view: WebView?, newProgress: Int) {}

    override fun onInterstitialClose() {
        // After a deep link, the listener is called first and the field is cleared, so the next
        // close takes the plain path.
        if (deepLink.isNotBlank()) {
            deepLinkListener?.onDeepLink(deepLink)
            deepLink = ""

            // HIDDEN and the reload callback wait 350 ms on the main looper when a deep link was
            // delivered.
            Handler(Looper.getMainLooper()).postDelayed({
                adState = LorveraAdState.HIDDEN
                reloadManager?.onResumeInterstitialClose()
            }, 350)

        } else {
            adState = LorveraAdState.HIDDEN
            reloadManager?.onResumeInterstitialClose()
        }

    }

    /**
     * The InterstitialActivity listener callback is what moves the state to SHOWING for non-Google
     * ads.
     */
    override fun onInterstitialShow() {
        adState = LorveraAdState.SHOWING
    }

    override fun onInterstitialWebVideoMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onInterstitialWebVideoUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
    }

    /*
     * [ AdVideoView.AdVideoViewListener ]
     */
    override fun onVideoAdReady() {  }

    /**
     * The first video callback opens the tracking session, so the video events below have one to
     * report to.
     */
    override fun onVideoAdInitiate() {
        createTrackingSession()
        trackVideoAction(LorveraAdTracker.VideoAction.INIT)
    }

    override fun onVideoAdBuffer() =
        trackVideoAction(LorveraAdTracker.VideoAction.BUFFER_START)

    override fun onVideoAdBufferEnd() =
        trackVideoAction(LorveraAdTracker.VideoAction.BUFFER_FINISH)

    override fun onVideoAdFinish() =
        trackVideoAction(LorveraAdTracker.VideoAction.END)

    override fun onVideoAdFail() {
        trackVideoAction(LorveraAdTracker.VideoAction.ERROR)
    }

    override fun onVideoAdLanding() {
        // A video click goes through the same URL handling as a web click, using the model's
        // landing URL.
        onUrlLoading(model?.url)
        trackVideoAction(LorveraAdTracker.VideoAction.CLICK)
    }

    override fun onVideoAdMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onVideoAdUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
        trackVideoAction(LorveraAdTracker.VideoAction.UNMUTE)
    }

    override fun onVideoAdPause() =
        trackVideoAction(LorveraAdTracker.VideoAction.PAUSE)

    override fun onVideoAdPlay() =
        trackVideoAction(LorveraAdTracker.VideoAction.PLAY)

    override fun onVideoAdPlayProgress(progress: Int) {
        // Only the exact values 25, 50 and 75 are tracked. For example, 26 or 100 records nothing.
        when (progress) {
            25 -> trackVideoAction(LorveraAdTracker.VideoAction.PLAYED_25)
            50 -> trackVideoAction(LorveraAdTracker.VideoAction.PLAYED_50)
            75 -> trackVideoAction(LorveraAdTracker.VideoAction.PLAYED_75)
        }
    }

    override fun onVideoAdReplay() =
        trackVideoAction(LorveraAdTracker.VideoAction.REPLAY)

    override fun onVideoAdResize() {
        listener?.onAdEvent(LorveraAdEvent.RESIZE)
    }

    override fun onVideoViewable() =
        trackVideoAction(LorveraAdTracker.VideoAction.VIEWABLE)

    /*
     * Private section
     */
    private fun requestAd(adId: String, adTrackingDisabled: Boolean, showGooleAd: Boolean, context: Context) {
        // The screen's absolute width is sent with the request.
        val screenWidth = getScreenAbsoluteWidth(context)
        // `!autoShow` tells the server this is a manually shown ad. A response that is not a
        // `LorveraAd`, or whose id is "0", is treated as no ad.
        NetworkManager.getAdRequestCaller(identifier, adCode, screenWidth, adId, adTrackingDisabled, showGooleAd, !autoShow).exec {
            if (it is LorveraAd && it.id != "0") {
                model = it

                debugLog(this, "[$identifier] Ad received, start rendering", tag = FunctionTag.AD_LOAD)
                renderAd(context)

            } else {
                debugLog(this, "[$identifier] No ad returns", tag = FunctionTag.AD_LOAD)
                adState = LorveraAdState.NO_AD
            }
        }
    }

    private fun renderAd(context: Context) {
        // Drops the response if the state left LOADING while the request was in flight, for
        // example after destroy.
        if (adState != LorveraAdState.LOADING) {
            warningLog(this, "[$identifier] renderAd() fail with wrong adStatus: ${adState.name}", tag = FunctionTag.AD_LOAD)
            return
        }

        model?.also { ad ->
            when (ad.adType) {
                LorveraAd.Type.HTML -> {
                    debugLog(this, "[$identifier] renderAd() render HTML ad")
                    adContent = HTMLInterstitial(context)
                    adContent?.also {
                        val webView = (it as HTMLInterstitial).adWebView
                        webView.listener = this
                        webView.loadUrl(ad.html)
                        webView.sc = ad.sc

                        // The web content is sized from the screen size and the ad model through
                        // AdSizeHelper before the timeout starts.
                        val scaled = AdSizeHelper.getScaledAdSize(context, getScreenSize(context), ad, true)
                        debugLog(this,"[$identifier] Show with size: $scaled")
                        it.showWithSize(scaled.width, scaled.height)

                        // Check loading timeout in 10 seconds
                        handler.postDelayed({
                            // Fires only if the page has not finished. A finished page has already
                            // removed this callback and left LOADING.
                            if (adState == LorveraAdState.LOADING) {
                                warningLog(this, "Page load timeout!")
                                onLoadFail()
                            }
                        }, 10000)
                    }
                }

                LorveraAd.Type.VIDEO -> {
                    debugLog(this, "[$identifier] renderAd() render video ad")
                    adContent = VideoInterstitial(context)
                    adContent?.also {
                        (it as VideoInterstitial).apply {
                            orientationListener = this@LorveraInterstitial
                            adVideoView.videoUrl = ad.videoUrl
                            // With a blank landing URL, the video view is flagged to have no
                            // landing.
                            adVideoView.noLanding = ad.url.isBlank()
                            adVideoView.videoOptions = ad.options
                            adVideoView.listener = this@LorveraInterstitial

                            if (ad.html.isNotBlank()) {
                                adWebView.listener = this@LorveraInterstitial
                                adWebView.loadUrl(ad.html)

                            } else {
                                // Without an HTML layer nothing else will signal readiness, so the
                                // video is marked loaded at once. No timeout is posted for video
                                // ads.
                                hasWebView = false
                                this@LorveraInterstitial.onPageFinished()
                            }
                        }
                    }
                }

                LorveraAd.Type.GOOGLE_AD -> {
                    debugLog(this, "[$identifier] renderAd() Google Ad")
                    // Loading is delegated to the mediation object, which reports back through the
                    // onGoogleAd callbacks with this as listener.
                    googleAdContent = MediateGoogleInterstitial(context, identifier, ad.adUnit, autoShow, this)
                    // Check loading timeout in 10 seconds
                    handler.postDelayed({
                        if (adState == LorveraAdState.LOADING) {
                            warningLog(this, "Page load timeout!")
                            // The Google content is marked cancelled before the failure, so a late
                            // Google load can be told apart.
                            googleAdContent?.also { it.cancelled = true }
                            onLoadFail()
                        }
                    }, 10000)
                }

                // An UNKNOWN type is treated as no ad. No timeout is set for this case.
                LorveraAd.Type.UNKNOWN -> {
                    warningLog(this, "[$identifier] renderAd() fail as adType == UNKNOWN", tag = FunctionTag.AD_LOAD)
                    adState = LorveraAdState.NO_AD
                }
            }

        } ?: warningLog(this, "[$identifier] renderAd() fail as model == null", tag = FunctionTag.AD_LOAD)
    }

    /**
     * Creates at most one session per ad, and only once both content and model exist. Otherwise it
     * only logs why.
     */
    private fun createTrackingSession() {
        val content = adContent
        val ad = model
        when {
            content == null ->
                warningLog(this, "[$identifier] createTrackingSession() adContent == null.")

            ad == null ->
                warningLog(this, "[$identifier] createTrackingSession() model == null.")

            tracker.sessionCreated == false ->
                tracker.createTrackingSession(ad, adCode, content)

            else ->
                warningLog(this, "[$identifier] createTrackingSession() session already created.")
        }
    }

    /**
     * Does nothing when there is no content or the content has no context, for example after
     * HIDDEN released it.
     */
    private fun trackVideoAction(action: LorveraAdTracker.VideoAction) {
        (adContent?.context)?.also { tracker.trackVideoAction(it, action) }
    }

    /**
     * Both HTML and video content expose a web view for MRAID and LORVERA_ACTION events. Other
     * content gives null, so those clicks are ignored.
     */
    private fun contentWebView(): AdWebView? = when (val content = adContent) {
        is HTMLInterstitial -> content.adWebView
        is VideoInterstitial -> content.adWebView
        else -> null
    }

    /**
     * A Google load is handled like a finished page: the timeout is cancelled and the state
     * becomes LOADED.
     */
    override fun onGoogleAdLoaded() {
        onPageFinished()
    }

    override fun onGoogleAdFailed() {
        adState = LorveraAdState.NO_AD
    }

    /**
     * The overlay is registered before SHOWING, so OverlayManager reports an overlay while the
     * Google ad is up.
     */
    override fun onGoogleAdShowed() {
        OverlayManager.showOverlay(this)
        adState = LorveraAdState.SHOWING
    }

    /**
     * The Google close runs the normal close path first and then releases the overlay taken in
     * onGoogleAdShowed.
     */
    override fun onGoogleAdClosed() {
        onInterstitialClose()
        OverlayManager.hideOverlay(this)
    }

    /**
     * Only a LOADED ad can be shown. The context is optional, and the content's own context is
     * used when none is given.
     */
    public fun showAd(context: Context? = null) {
        if (adState != LorveraAdState.LOADED) {
            errorLog(this, "[$identifier] cannot be shown as state = $adState")
            return
        }

        // The Google path skips both the expiry check and the app-active check.
        if (googleAdContent != null) {
            googleAdContent?.also { it.show(context) }

        } else {
            // A stale ad is discarded through HIDDEN, which sends HIDE and allows a new loadAd.
            if (isLoadedAdExpired()) {
                warningLog(this, "[$identifier] is expired!")
                adState = LorveraAdState.HIDDEN
                return
            }

            adContent?.also { adContent ->
                if (!LorveraSDKApplication.isAppActive) {
                    warningLog(this, "[$identifier] Application is not active, ad showing cancelled.", tag = FunctionTag.AD_LOAD)

                    // The content is released before HIDDEN, so the HIDDEN branch then finds
                    // adContent already null.
                    adContent.destroy()
                    this.adContent = null

                    adState = LorveraAdState.HIDDEN
                    return
                }

                // Registered under the same key the intent carries, so InterstitialActivity can
                // look up this controller.
                InterstitialControllerCache.register(hashCode().toString(), this)

                (context ?: adContent.context)?.also { cxt ->
                    Intent(cxt, InterstitialActivity::class.java).run {
                        // The key is this instance's hash code as a string, matching the cache
                        // registration above.
                        putExtra("INTERSTITIAL_CONTROLLER_KEY", this@LorveraInterstitial.hashCode().toString())
                        cxt.startActivity(this)

                        // Custom transition animations can be applied only when the launching
                        // context is an Activity.
                        if (cxt is Activity) {
                            cxt.overridePendingTransition(R.anim.lorvera_activity_show, R.anim.lorvera_activity_hold)
                        }
                    }
                }
            }
        }
    }

    /**
     * Orientation changes of video content are reported as tracked video actions.
     */
    override fun onContentToLandscape() {
        trackVideoAction(LorveraAdTracker.VideoAction.PORTRAIT_TO_LANDSCAPE)
    }

    override fun onContentToPortrait() {
        trackVideoAction(LorveraAdTracker.VideoAction.LANDSCAPE_TO_PORTRAIT)
    }
}
