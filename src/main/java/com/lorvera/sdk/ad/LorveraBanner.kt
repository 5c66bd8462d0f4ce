/*
 * Hosts one banner ad inside a FrameLayout and runs its lifecycle: it requests an ad, renders it
 * as HTML, video or Google mediated content, sizes and shows it, and later hides or reloads it. A
 * load runs loadAd, then the advertising id, then requestAd and renderAd, and then a content
 * callback sets LOADED. After that, showAd and resizeAdToShow move the state to SHOWING. A timer
 * samples the on-screen percentage on the main thread, and onVisibleAreaChanged uses that number
 * to drive the close-button countdown, video auto pause, auto hide and self-reload. Every state
 * change goes through the adState setter, which turns it into a listener event and starts or
 * clears the tracking session.
 */
package com.lorvera.sdk.ad

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.HTMLBanner
import com.lorvera.sdk.ad.content.VideoBanner
import com.lorvera.sdk.ad.mediation.google.MediateGoogleBanner
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.LorveraAdTracker
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.Size
import com.lorvera.sdk.utils.UrlResolver
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getObjectId
import com.lorvera.sdk.utils.getVisibilityName
import com.lorvera.sdk.utils.warningLog
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the listener for its own web view, video view, Google mediation banner, overlay manager
 * and app lifecycle manager. All of their callbacks feed the single adState machine held in this
 * class.
 */
class LorveraBanner : FrameLayout, AdWebView.Listener, AdWebView.InteractionListener,
    AdVideoView.AdVideoViewListener, MediateGoogleBanner.Listener, OverlayManager.Listener,
    LorveraReloadManager.AppLifecycleListener {

    /**
     * Sets the fixed aspect ratio used when measuring and for the editor preview. DYNAMIC, with 0
     * x 0, turns off the aspect-ratio correction in onMeasure and changes the scaling flag passed
     * in resizeAdToShow.
     */
    enum class AdSize(
        val width: Int,
        val height: Int
    ) {
        /**
         * Must stay first: the ad_size attribute is read as an ordinal, and 0 is its default.
         */
        DYNAMIC(0, 0),
        STANDARD(320, 50),
        MAXI(320, 100),
        LREC(300, 250),
        VIDEO(320, 180)
    }

    companion object {
        /**
         * Viewability thresholds in percent, compared with visibleAreaPercent. The JP locale uses
         * the second value, and every other locale uses the first.
         */
        const val VIEWABLE_MINIMUM_PERCENTAGE_HK = 50
        const val VIEWABLE_MINIMUM_PERCENTAGE_JP = 1
    }

    var identifier = "Non-initialized"
        set(value) {
            field = value
        }

    var focusableAd = true
        set(value) {
            field = value
        }

    private var lastWebViewBottom = 0

    /**
     * Only this class can change the state, and every change passes through the setter below.
     * Assigning the current value again does nothing, so no event fires twice for the same state.
     */
    var adState = LorveraAdState.INIT
        private set(value) {
            value.let {
                // Equal values are skipped, so a repeated SHOWING does not open a second tracking
                // session or log a second impression.
                if (it != field) {
                    val previous = field
                    field = it
                    debugLog(this, "[$identifier] ${previous.name} -> ${field.name}")

                    // [Event Listener] State change
                    val adEventToNotify = when (field) {
                        LorveraAdState.LOADING -> LorveraAdEvent.START_LOADING
                        LorveraAdState.LOADED -> LorveraAdEvent.LOADED
                        LorveraAdState.SHOWING -> LorveraAdEvent.SHOW
                        LorveraAdState.HIDDEN -> LorveraAdEvent.HIDE
                        LorveraAdState.CLOSED_BY_USER -> LorveraAdEvent.HIDE
                        LorveraAdState.NO_AD -> LorveraAdEvent.NO_AD
                        else -> null
                    }
                    // A user close first emits HIDE on CLOSED_BY_USER. The later move to HIDDEN is
                    // then silent, so the host gets exactly one HIDE for that close.
                    if (adEventToNotify != null &&
                        !(previous == LorveraAdState.CLOSED_BY_USER && field == LorveraAdState.HIDDEN)
                    ) {
                        listener?.onAdEvent(adEventToNotify)
                    }

                    // Track session Impression
                    if (field == LorveraAdState.SHOWING) {
                        // The session is opened before the impression because trackImpression
                        // reports against it. createTrackingSession does nothing when adContent or
                        // model is null, for example on the Google mediation path.
                        createTrackingSession()
                        adTracker.trackImpression()
                    }
                    // Clear session
                    if (field == LorveraAdState.HIDDEN) {
                        // The tracker is cleared only on HIDDEN. CLOSED_BY_USER keeps the session
                        // until a later non-user hide reaches HIDDEN.
                        adTracker.clear()
                    }
                }
            }
        }

    /**
     * Views that may cover the banner. computeVisibleArea subtracts the parts of them that overlap
     * the banner's visible area. The getter hands out the live set, so callers add to or remove
     * from it directly.
     */
    private val obstacleViews = mutableSetOf<View>()

    /**
     * Scroller placement is only attempted on API 23 (M) and above. showAd and
     * updateScrollPosition both return early when this is false.
     */
    var supportScroller: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Set by the host or found by showAd. It is the nearest RecyclerView, ListView or ScrollView
     * ancestor, and INTERSCROLLER uses it for sizing and placement.
     */
    var scrollableParent: ViewGroup? = null
    /**
     * Polls for a non-zero width before sizing. A cancelled Timer cannot be scheduled again, so
     * showAd replaces this timer each time it starts a new poll.
     */
    private var checkWidthTimer = Timer()
    private var checkWidthTimerTask: TimerTask? = null
    private var checkWidthCount = 0
    /**
     * With the 500 ms period used in showAd, four checks give up after about two seconds.
     */
    private val maxWidthChecks = 4

    /**
     * Read on every use, so a locale change takes effect on the next visibility sample.
     */
    private val viewableMinimum: Int
        get() {
            return when (LorveraSettingsManager.locale) {
                LorveraSettingsManager.Locale.JP -> VIEWABLE_MINIMUM_PERCENTAGE_JP
                else -> VIEWABLE_MINIMUM_PERCENTAGE_HK
            }
        }

    /**
     * The last percentage sampled by the tracking timer, from 0 to 100. It is compared with
     * viewableMinimum for the close countdown and for video play or pause.
     */
    private var visibleAreaPercent = 0

    lateinit var adCode: String

    var model: LorveraAd? = null
        set(value) {
            field = value
        }

    var listener: LorveraAdListener? = null

    var deepLinkListener: LorveraAdDeepLinkListener? = null

    private var trackingTimer: Timer? = null
    private var trackingTask: TimerTask? = null
    /**
     * With self-reload on, the banner keeps a minimum height of 1 px, and closeAd collapses it to
     * 1 instead of 0. computeVisibleArea returns 0 for a zero height, so that pixel lets a hidden
     * banner still report 100% and schedule its next load.
     */
    var selfReload = true
        set(value) {
            field = value
            minimumHeight = if (value) 1 else 0
        }

    // Prevent multiple landing retrieval
    private var loadingLanding = false

    // Determine the minimized type
    private var closedByUser = false

    // Tracker
    private val adTracker = LorveraAdTracker()

    /**
     * Turning mediation on also turns self-reload off, and through that setter the minimum height
     * goes to 0. Turning it off again does not restore selfReload.
     */
    internal var mediation = false
        set(value) {
            field = value
            if (value) {
                // Mediation does not support self-reload
                selfReload = false
            }
        }

    /**
     * Holds the last visibility seen in onVisibilityChanged, and becomes VISIBLE whenever a
     * positive area is sampled. scheduleSelfReload will not load while this is anything else.
     */
    private var selfVisibility = View.GONE

    // Internal state
    private var adContent: AdContent? = null

    /**
     * It is always set in initAttributes, and the fixed-size constructor overrides it afterwards.
     */
    private lateinit var adSize: AdSize

    var animated = false

    /**
     * Kept so removeScrollListener can detach the same instance from a RecyclerView parent in
     * clear().
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    constructor(context: Context) : super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initAttributes(attrs, defStyle)
    }

    /**
     * Builds the banner from code with a fixed size. The size is applied after initAttributes has
     * read the default ordinal 0 (DYNAMIC).
     */
    constructor(context: Context, fixSize: AdSize) : super(context) {
        initAttributes(null, 0)
        this.adSize = fixSize
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        @SuppressLint("Recycle")
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.LorveraBanner, defStyle, 0)

        // Load attributes
        identifier = array.getString(R.styleable.LorveraBanner_identifier) ?: "Lorvera Ad"
        adCode = array.getString(R.styleable.LorveraBanner_adcode) ?: ""
        // The attribute value indexes AdSize.values(), so it must lie between 0 and 4. For
        // example, 2 gives MAXI (320 x 100).
        adSize = AdSize.values()[array.getInt(R.styleable.LorveraBanner_ad_size, 0)]
        focusableAd = array.getBoolean(R.styleable.LorveraBanner_focusable, focusableAd)
        selfReload = array.getBoolean(R.styleable.LorveraBanner_selfreload, selfReload)
        animated = array.getBoolean(R.styleable.LorveraBanner_animated, animated)

        array.recycle()

        // Registered here, for every constructor, and removed only in destroy(). Until then
        // onAppBackground hides this banner.
        LorveraReloadManager.getInstance().addAppLifecycleListener(this)

        // In the layout editor, only a gray label with the identifier is shown. onMeasure gives it
        // a height from adSize, or from STANDARD when adSize is DYNAMIC.
        if (isInEditMode) {
            // Set a dummy text view in the designer
            val textView = TextView(context)
            textView.gravity = Gravity.CENTER
            textView.setTextColor(Color.GRAY)
            setBackgroundColor(Color.DKGRAY)
            textView.text = identifier
            addView(textView)
        }
    }

    // Compute visible area according to the window view and the obstacle views
    private fun computeVisibleArea(): Int {
        // Each early return reports 0%. That covers a hidden view or ancestor, a non-VISIBLE view,
        // a view not yet under a content root, a zero size, or no on-screen rectangle.
        if (!isShown) return 0
        if (visibility != VISIBLE) return 0
        if (rootView == null || rootView.findViewById<View>(android.R.id.content) == null) return 0
        if (height == 0 || width == 0) return 0
        val visibleRect = Rect()
        if (!getGlobalVisibleRect(visibleRect)) {
            // If not visible
            return 0
        }

        // Example: a 1000 x 250 banner with 1000 x 100 on screen starts at 100000. An obstacle
        // covering 1000 x 40 of that strip leaves 60000. Against the full 250000 area, this gives
        // 24%.
        var visibleArea = visibleRect.height().toDouble() * visibleRect.width().toDouble()
        // Only VISIBLE obstacles count. Each is clipped to a fresh copy of the banner's visible
        // rectangle, and only the overlapping region is subtracted.
        obstacleViews.forEach {
            if (it.visibility == VISIBLE) {
                val bottomViewGlobalRect = Rect()
                val visibleGlobalRect = Rect(visibleRect)
                if (it.getGlobalVisibleRect(bottomViewGlobalRect) &&
                    visibleGlobalRect.intersect(bottomViewGlobalRect)
                ) {
                    // If views intersect, compute intersected region
                    visibleArea -= visibleGlobalRect.height().toDouble() *
                            visibleGlobalRect.width().toDouble()
                }
            }
        }

        // The divisor is the whole view area, not the on-screen part, so a half-scrolled banner
        // reports at most 50%.
        val viewArea = height.toDouble() * width.toDouble()

        // Return a percentage of the visible area over view area
        return (visibleArea / viewArea * 100.0).toInt()
    }

    /**
     * This method control close button behavior according to model properties and visibility area.
     */
    private fun updateCloseButton() {
        val adContent = this.adContent
        val model = this.model

        // Does nothing until both content and model exist, so it is only useful after renderAd.
        if (adContent == null || model == null) return

        val closeButton = adContent.closeButton
        // There are three cases. If closing is disabled, the button is hidden. If closeTimeout is
        // positive, the countdown is set but only started once the banner is viewable and hosted
        // by an Activity. Otherwise the button shows at once.
        if (!model.config.closeEnabled) closeButton.hide()
        else if (model.config.closeTimeout > 0) {
            closeButton.setCountDown(model.config.closeTimeout)
            if (visibleAreaPercent >= viewableMinimum) {
                val context = context
                if (context is Activity) closeButton.startCountDown(context)
            }
        } else {
            closeButton.show()
        }
    }

    private fun createTrackingSession() {
        val adContent = this.adContent
        val model = this.model

        if (adContent == null) {
            warningLog(this, "[$identifier] createTrackingSession() adContent == null.")
            return
        } else if (model == null) {
            warningLog(this, "[$identifier] createTrackingSession() model == null.")
            return
        }

        // Opens at most one session per ad. It is cleared again only when the state reaches
        // HIDDEN.
        if (!adTracker.sessionCreated) adTracker.createTrackingSession(model, adCode, adContent)
        else warningLog(this, "[$identifier] createTrackingSession() session already created.")
    }

    /**
     * Moves the rendered content inside the banner so it appears fixed while the list scrolls. It
     * needs the API check, a model, an attached window and a RelativeLayout content, and acts only
     * for the two scroller behaviours.
     */
    private fun updateScrollPosition() {
        val model = this.model

        // If
        // - Unsupported

        if (!supportScroller || model == null) return

        // If
        // - Support and layout
        // - Header scroller
        if (model.behaveAs == LorveraAd.Behaviour.HEADERSCROLLER && isAttachedToWindow) {
            (adContent as? RelativeLayout)?.apply {
                // HEADERSCROLLER: content is pushed down by the hidden part of the banner. For a
                // 250 px banner with 100 px on screen, y = 150.
                val viewRect = Rect()
                val bannerHeight = this@LorveraBanner.height
                // When the banner is fully off screen, the content goes back to y = 0.
                val y = if (!this@LorveraBanner.getGlobalVisibleRect(viewRect)) 0f else {
                    val h = bannerHeight - viewRect.height()
                    // Zero visible height would give y equal to the full banner height, so one
                    // pixel is taken off.
                    if (h == bannerHeight) h - 1f
                    else h.toFloat()
                }
                setY(y)
            }
        }
        // If
        // - Support and layout
        // - InterScroller
        if (model.behaveAs == LorveraAd.Behaviour.INTERSCROLLER && isAttachedToWindow) {
            (adContent as? RelativeLayout)?.apply {
                val viewRect = Rect()
                // INTERSCROLLER: needs both the banner and the scrollable parent to have a
                // rectangle on screen. Otherwise the content keeps its last y.
                val isViewVisible = this@LorveraBanner.getGlobalVisibleRect(viewRect)
                val adRenderRect = Rect()
                val isParentVisible = scrollableParent?.getGlobalVisibleRect(adRenderRect) ?: false
                if (isViewVisible && isParentVisible) {
                    val parentHeight = adRenderRect.height()
                    // Matching tops mean the banner is clipped at the parent's top edge. The
                    // distance is then negative by the parent height minus the visible banner
                    // height, for example 800 - 200 gives -600.
                    val distance = if (viewRect.top == adRenderRect.top) {
                        -(parentHeight - viewRect.height())
                    } else {
                        viewRect.top - adRenderRect.top
                    }
                    val h: Float = parentHeight.toFloat()
                    // Both terms of the divisor are the parent's visible height, so this reduces
                    // to y = -distance. A banner 300 px below the parent's top gets y = -300, and
                    // the clipped case above gets y = 600, which keeps the content aligned with
                    // the parent's top.
                    setY(2 * h * -((distance + h) / (parentHeight + adRenderRect.height())) + h)
                }
            }
        }
    }

    /**
     * Only a RecyclerView parent ever gets a listener. Other scrollable parents need nothing
     * removed.
     */
    private fun removeScrollListener() {
        scrollableParent?.apply {
            if (this is RecyclerView) {
                scrollListener?.let { this.removeOnScrollListener(it) }
            }
        }
    }

    /**
     * OverlayManager.Listener
     */
    override fun onOverlayShow() {
        // With self-reload, another overlay hides the banner. An expanded HTML ad is left alone,
        // and any non-HTML content, or none at all, is hidden. Without self-reload, only a video
        // is paused.
        if (selfReload) {
            (adContent as? HTMLBanner)?.apply {
                if (!adWebView.isExpanded) {
                    // Auto close this view if self-reload is enabled
                    this@LorveraBanner.hide()
                }
            } ?: hide()
        } else {
            // Auto pause
            (adContent as? VideoBanner)?.apply {
                videoView.pauseByAutoPause()
            }
        }
    }

    /**
     * OverlayManager.Listener
     */
    override fun onOverlayHide() {
        // Auto resume video if available
        (adContent as? VideoBanner)?.apply {
            // Video resumes only if the banner is still at least viewableMinimum percent on
            // screen.
            if (visibleAreaPercent >= viewableMinimum) {
                videoView.playByAutoPause()
            }
        }

    }

    /**
     * Only runs while LOADING. requestAd's callback can arrive after a hide or destroy has changed
     * the state, and this check makes that late response do nothing.
     */
    private fun renderAd() {
        if (adState != LorveraAdState.LOADING) {
            warningLog(
                this,
                "[$identifier] renderAd() fail with wrong adStatus: ${adState.name}",
                FunctionTag.AD_LOAD
            )
            return
        }

        // Render ad according to ad type
        val model = this.model
        if (model == null) {
            warningLog(this, "[$identifier] renderAd() fail as model == null", FunctionTag.AD_LOAD)
            return
        }

        // Each type reaches LOADED in its own way. HTML waits for onPageFinished, VIDEO is set at
        // once, Google waits for onGoogleAdLoaded or onGoogleAdFailed, and UNKNOWN ends in NO_AD.
        when (model.adType) {
            LorveraAd.Type.HTML -> {
                debugLog(this, "[$identifier] renderAd() render HTML ad")
                val htmlBanner = HTMLBanner(context).apply {
                    adWebView.apply {
                        listener = this@LorveraBanner
                        interactionListener = this@LorveraBanner
                        isFocusable = focusableAd
                        isFocusableInTouchMode = focusableAd
                        sc = model.sc
                    }
                    closeButton?.setOnClickListener {
                        closeAd(true)
                    }
                }
                adContent = htmlBanner
                addView(adContent)
                // The URL is loaded after the content is attached. The page result then comes back
                // through onPageFinished or onLoadFail on this listener.
                htmlBanner.adWebView.loadUrl(model.html)
            }
            LorveraAd.Type.VIDEO -> {
                debugLog(this, "[$identifier] renderAd() render video ad")
                adContent = VideoBanner(context).apply {
                    videoView.apply {
                        videoUrl = model.videoUrl
                        noLanding = model.url.isBlank()
                        videoOptions = model.options
                        listener = this@LorveraBanner
                    }
                    closeButton?.setOnClickListener {
                        closeAd(true)
                    }
                }
                addView(adContent)
                // VIDEO is marked LOADED right after being added. Showing and sizing wait for
                // onVideoAdReady.
                adState = LorveraAdState.LOADED
            }
            LorveraAd.Type.GOOGLE_AD -> {
                debugLog(this, "[$identifier] renderAd() Google Ad")
                // The mediation wrapper is not stored. Only its ad view is added, and it reports
                // back through the Google listener methods.
                addView(
                    MediateGoogleBanner(
                        context,
                        identifier,
                        model.adUnit,
                        model.googleAdSize,
                        this
                    ).adView
                )
            }
            LorveraAd.Type.UNKNOWN -> {
                warningLog(
                    this,
                    "[$identifier] renderAd() fail as adType == UNKNOWN",
                    FunctionTag.AD_LOAD
                )
                // NO_AD emits the NO_AD event. The state then needs a hide to get back to HIDDEN
                // before loadAd accepts a new request.
                adState = LorveraAdState.NO_AD
            }
        }
    }

    // Reshape ad size according to show ad size
    private fun resizeAdToShow() {
        // Requires a model, an Activity context and the LOADED state. Otherwise it quietly does
        // nothing, and no SHOWING is reached.
        val model = this.model ?: return
        if (context !is Activity || adState != LorveraAdState.LOADED) return

        val parent: ViewGroup? = scrollableParent
        // INTERSCROLLER with a known parent is sized from the parent's size. Every other case is
        // sized from the banner's own size.
        val isInterScroller = supportScroller && model.behaveAs == LorveraAd.Behaviour.INTERSCROLLER

        // [Scroller] Get max layout size
        val displaySize = if (isInterScroller && parent != null) Size.getSize(parent)
        else Size.getSize(this)

        // Compute ad layout size
        val adLayoutSize = AdSizeHelper.getScaledAdSize(
            context,
            displaySize,
            model,
            if (adSize == AdSize.DYNAMIC && !isInterScroller) false
            else true
        )

        // The scaling flag passed above is false only for a DYNAMIC banner that is not an
        // interscroller.
        debugLog(this, "[$identifier] resizeAdToShow() ${adLayoutSize.width} x ${adLayoutSize.height}")

        // Listen for other overlays
        OverlayManager.addListener(this)

        // The work is posted to the UI thread because this method is also reached from the
        // width-check TimerTask.
        val activity = context as Activity
        activity.runOnUiThread {
            // [Appearance] Resize ad webView if success apply size
            adContent?.showWithSize(adLayoutSize.width, adLayoutSize.height)

            // [Controls] Determine closebutton visibility
            updateCloseButton()

            // Both branches end in markShowing. The animated one does so only when the animator
            // reports the exact target height.
            if (animated) {
                // [Appearance] Resize banner view
                val targetHeight = if (isInterScroller && parent != null) parent.height
                else adLayoutSize.height

                // Grows from the current height, often the 1 px self-reload minimum, to the ad
                // height or, for an interscroller, to the parent's height.
                val animation: ValueAnimator =
                    ValueAnimator.ofInt(this.height, targetHeight)
                animation.addUpdateListener { valueAnimator ->
                    val newHeight = valueAnimator.animatedValue as Int
                    this.layoutParams.height = newHeight
                    requestLayout()

                    // At the final frame, non-interscroller banners switch to WRAP_CONTENT, so
                    // later content size changes can resize them.
                    if (valueAnimator.animatedValue == targetHeight) {
                        if (model.behaveAs != LorveraAd.Behaviour.INTERSCROLLER) {
                            this.layoutParams.height = LayoutParams.WRAP_CONTENT
                        }
                        markShowing()
                    }
                }
                animation.interpolator = DecelerateInterpolator()
                animation.start()
            } else {
                // If set max-height, height will be set as max layout
                this.layoutParams.height =
                    if (isInterScroller && parent != null) parent.height
                    else LayoutParams.WRAP_CONTENT
                // Without animation, the height jumps straight to WRAP_CONTENT or the parent
                // height, and SHOWING is set in the same UI pass.
                markShowing()
            }
        }
    }

    /**
     * Does nothing without a model. Scroller setup happens first, then sizing either runs now or
     * waits for a non-zero width.
     */
    private fun showAd() {
        model?.let { model ->
            // Add scroll listener if it has ad is scroller and inside a scrollable view (support
            // M and above)
            if (model.isScroller) {
                if (!supportScroller) {
                    debugLog(
                        this,
                        "[$identifier] (Scroller) Android ${Build.VERSION.SDK_INT} does not support."
                    )
                } else {
                    // A parent set by the host is kept. Otherwise the search walks up the
                    // ancestors and stops at the first scrollable container it finds.
                    if (scrollableParent == null) {
                        var p: ViewGroup? = parent as? ViewGroup
                        while (p != null) {
                            if (p is RecyclerView || p is ListView || p is ScrollView) {
                                scrollableParent = p
                                break
                            } else p = p.parent as? ViewGroup
                        }
                    }
                    // Only a RecyclerView gets an automatic listener. Hosts using ListView or
                    // ScrollView must call onScrolled() themselves.
                    if (scrollableParent == null) {
                        debugLog(this, "[$identifier] (Scroller) is not inside a scrollable view.")
                    } else {
                        debugLog(this, "[$identifier] (Scroller) is inside a scrollable view.")
                        addScrollListener()
                    }
                }
            }

            // A zero width means layout has not happened yet. Sizing is retried from a background
            // timer instead of producing a zero-sized ad.
            if (width == 0) {
                // Each tick runs on the timer thread. It sizes the ad once the width is known, or
                // gives up after maxWidthChecks ticks.
                checkWidthTimerTask = object : TimerTask() {
                    override fun run() {
                        checkWidthCount++
                        debugLog(this@LorveraBanner, "[$identifier] Check width count $checkWidthCount")
                        var shouldStop = false
                        if (width != 0) {
                            shouldStop = true
                            resizeAdToShow()
                        }
                        // When the fourth check still finds no width, the content is cleared on
                        // the UI thread. The state then becomes HIDDEN, or CLOSED_BY_USER if a
                        // user close was pending.
                        if (checkWidthCount >= maxWidthChecks) {
                            shouldStop = true
                            errorLog(this@LorveraBanner, "[$identifier] show ad fail as ad view width == 0.")
                            if (context is Activity) {
                                (context as Activity).runOnUiThread {
                                    clear()
                                }
                            }
                        }

                        if (shouldStop) {
                            cancel()
                            checkWidthTimerTask = null
                            checkWidthTimer.purge()
                            // A cancelled Timer cannot be reused; showAd makes a fresh one.
                            checkWidthTimer.cancel()
                        }
                    }
                }
                // The count is reset and any earlier timer is cancelled before a new timer is
                // made, so only one polling task is active per banner.
                checkWidthCount = 0
                checkWidthTimer.cancel()
                checkWidthTimer = Timer()
                // The first check runs after 500 ms, then every 500 ms.
                checkWidthTimer.schedule(checkWidthTimerTask, 500, 500)
            } else resizeAdToShow()
        }
    }

    /**
     * Called on the main thread with each sample, and with 0 on detach or when the view stops
     * being visible.
     */
    private fun onVisibleAreaChanged(percentage: Int) {
        // Side effects run only when the percentage changes. The one exception is the 100% reload
        // check at the end.
        if (percentage != visibleAreaPercent) {
            visibleAreaPercent = percentage
            debugLog(this, "[$identifier] changed visible area = $visibleAreaPercent%")
            // Any positive sample marks the banner visible for self-reload. A 0 does not change
            // selfVisibility here.
            if (percentage > 0) selfVisibility = View.VISIBLE

            // Close button
            adContent?.closeButton?.apply {
                // The countdown pauses below viewableMinimum and starts again at or above it. For
                // JP, that means any visible pixel.
                if (visibleAreaPercent < viewableMinimum) stopCloseCountdown()
                else {
                    val context = this@LorveraBanner.context
                    if (context is Activity) startCountDown(context)
                }
            }

            // [Inter-Scroller] Update scrolling
            val content = adContent
            val context = this.context
            // An HTML scroller is redrawn whenever its visible share changes, keeping the web view
            // in step with the moving content.
            if (supportScroller) {
                val model = this.model
                if (model != null && model.isScroller && scrollableParent != null &&
                    content is HTMLBanner && context is Activity
                ) {
                    context.runOnUiThread {
                        content.adWebView.invalidate()
                    }
                }
            }
            // Video follows viewability: it plays at or above the threshold and pauses below it.
            if (model?.adType == LorveraAd.Type.VIDEO && content is VideoBanner) {
                val videoView = content.videoView
                if (visibleAreaPercent >= viewableMinimum) videoView.playByAutoPause()
                else videoView.pauseByAutoPause()
            }

            // Self Reload
            when (visibleAreaPercent) {
                // On 0%, the banner may be hidden if its Activity is no longer the current one.
                0 -> hideIfActivityNotOnTop()
                100 -> scheduleSelfReload()
            }
        }
        // Runs on every 100% sample, even an unchanged one. scheduleSelfReload ignores it unless
        // the state is HIDDEN or INIT, so a showing ad is not reloaded.
        if (percentage == 100) scheduleSelfReload()
    }

    // Hide ad if its Activity is not on top
    private fun hideIfActivityNotOnTop() {
        // Skip if
        // - Mediation
        // - No self-reload
        // - Hidden
        // - Initiated
        if (mediation ||
            !selfReload ||
            adState == LorveraAdState.HIDDEN ||
            adState == LorveraAdState.INIT) return

        // If
        // - Activity is not on app top
        if (context.getObjectId() !=
            LorveraSDKApplication.getCurrentActivityId()
        ) {
            // The Activity check compares the object id of this view's context with the id
            // recorded as current by the application class.
            debugLog(
                this,
                "[$identifier] Self-reload Auto-hide as Activity(${context.getObjectId()}) is not on top.",
                FunctionTag.AD_LOAD
            )
            hide()
        }
    }

    // Schedule a new load after default reload delay
    private fun scheduleSelfReload() {
        // Only hidden or never-loaded banners with an ad code and self-reload on are scheduled.
        // Every 100% sample can post another delayed check.
        if (!selfReload || adCode.isBlank() ||
            !(adState == LorveraAdState.HIDDEN || adState == LorveraAdState.INIT)
        ) return

        // The conditions are checked again when the delay ends, because the banner may have been
        // detached, covered or moved to the background meanwhile.
        Handler(Looper.getMainLooper()).postDelayed({
            // The checks run in order, and the first one that matches only logs and skips the
            // load. Only when none matches is loadAd called.
            when {
                windowToken == null ->
                    debugLog(this, "[$identifier] Self-reload Auto-load - detached, no self load ad.")

                context.getObjectId() !=
                        LorveraSDKApplication.getCurrentActivityId() ->
                    debugLog(
                        this,
                        "[$identifier] Self-reload Auto-load - Activity (${context.getObjectId()}) not on top, no self load ad."
                    )

                selfVisibility != View.VISIBLE ->
                    debugLog(this, "[$identifier] Self-reload Auto-load - not visible, no self load ad.")

                OverlayManager.isOverlayShowing ->
                    debugLog(
                        this,
                        "[$identifier] Self-reload Auto-load - Detected other overlay view is showing, no self load ad."
                    )

                // Any interstitial listed as showing blocks the reload, whichever screen it
                // belongs to.
                LorveraInterstitial.showingInterstitial.isNotEmpty() ->
                    debugLog(
                        this,
                        "[$identifier] Self-reload Auto-load - Detected Interstitial is showing, no self load ad."
                    )

                // A flag on the reload manager also holds reloads back after a preload
                // interstitial closes.
                LorveraReloadManager.getInstance().isClosePreloadInterstitialReloadBuffer ->
                    debugLog(
                        this,
                        "[$identifier] Self-reload Auto-load - in close Preload Interstitial buffer, no self load ad."
                    )

                else -> {
                    debugLog(
                        this,
                        "[$identifier] Self-reload Auto-load - load ad.",
                        FunctionTag.AD_LOAD
                    )
                    // loadAd repeats its own checks on state, ad code, app activity, overlays and
                    // interstitials before requesting.
                    loadAd()
                }
            }
        }, LorveraReloadManager.getInstance().autoReloadDelay)
    }

    /**
     * The listener calls updateScrollPosition on each scroll, and a reference is kept so
     * removeScrollListener can detach it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun addScrollListener() {
        scrollableParent?.apply {
            if (this is RecyclerView) {
                val listener = object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Update position on scroll
                        updateScrollPosition()
                    }
                }
                scrollListener = listener
                this.addOnScrollListener(listener)
            }
        }
    }

    /**
     * The web content can hide or show the close button itself, and that overrides the choice made
     * in updateCloseButton.
     */
    override fun onHideCloseButton() {
        (adContent as? HTMLBanner)?.apply {
            closeButton?.hide()
        }
    }

    /**
     * An MRAID overlay from the web view pauses video content. Hiding it resumes only while the
     * banner is viewable.
     */
    override fun onMRAIDOverlayShow() {
        (adContent as? VideoBanner)?.apply {
            videoView.pauseByAutoPause()
        }
    }

    override fun onMRAIDOverlayHide() {
        (adContent as? VideoBanner)?.apply {
            if (visibleAreaPercent >= viewableMinimum) {
                videoView.playByAutoPause()
            }
        }
    }

    override fun onShowCloseButton() {
        (adContent as? HTMLBanner)?.apply {
            closeButton?.show()
        }
    }

    /**
     * Going to SHOWING emits SHOW, opens the tracking session and logs the impression through the
     * adState setter.
     */
    private fun markShowing() {
        adState = LorveraAdState.SHOWING
    }

    /**
     * The current width is sent with the request, so a banner not yet laid out sends 0.
     */
    private fun requestAd(advertisingId: String?, limitAdTrackingEnabled: Boolean) {
        val requestForAd = NetworkManager.getAdRequestCaller(
                identifier,
            adCode,
            width,
            advertisingId,
            limitAdTrackingEnabled
        )
        // The response arrives in a callback. Anything that is not a LorveraAd, and any LorveraAd
        // whose id is "0", ends in NO_AD.
        requestForAd.exec { obj ->
            if (obj is LorveraAd) {
                // An id of "0" counts as no ad, the same as a response that is not a LorveraAd.
                if (obj.id != "0") {
                    // The model is stored before renderAd, which reads it and also checks that the
                    // state is still LOADING.
                    model = obj
                    debugLog(
                        this@LorveraBanner,
                        "[$identifier] Ad received, start rendering",
                        FunctionTag.AD_LOAD
                    )
                    renderAd()
                    return@exec
                }
            }
            debugLog(this@LorveraBanner, "[$identifier] No ad returns", FunctionTag.AD_LOAD)
            adState = LorveraAdState.NO_AD
        }
    }

    /**
     * The banner is first removed from any current parent, so it can move between containers. A
     * failed add is only logged.
     */
    fun bindToView(viewGroup: ViewGroup) {
        (this.parent as? ViewGroup)?.removeView(this)
        try {
            viewGroup.addView(this)
        } catch (e: Exception) {
            errorLog(this, "[$identifier] Failed to bind to view!", e)
        }
    }

    @SuppressLint("Recycle")
    override fun onAttachedToWindow() {
        debugLog(this, "[$identifier] onAttachedToWindow()")
        super.onAttachedToWindow()
        // Attaching starts the visibility sampler. startTrackingVisibleArea returns at once if a
        // timer already exists.
        startTrackingVisibleArea()
    }

    /**
     * Detaching stops sampling and reports 0%. That can auto-hide a self-reloading banner whose
     * Activity is no longer the current one.
     */
    override fun onDetachedFromWindow() {
        debugLog(this, "[$identifier] onDetachedFromWindow()")
        super.onDetachedFromWindow()
        stopTrackingVisibleArea()
        onVisibleAreaChanged(0)
    }

    // Visibility Tracking
    private fun startTrackingVisibleArea() {
        // If timer task already exists
        if (trackingTask != null && trackingTimer != null) return

        // The guard above makes repeated attach or visibility events reuse the running timer.
        debugLog(this, "[$identifier] startTrackingVisibleArea()")

        // Settings new timer task as default
        trackingTask = object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    // * Calculate visible area of this ad banner occupied
                    val percent = computeVisibleArea()
                    onVisibleAreaChanged(percent)
                }
            }
        }
        // The sampling period equals the reload manager's auto-reload delay. A reload is therefore
        // seen at most one period after visibility reaches 100%, plus the delay inside
        // scheduleSelfReload.
        trackingTimer = Timer()
        // Fires at once, then every autoReloadDelay ms; each sample runs on the main thread.
        trackingTimer!!.schedule(
            trackingTask,
            0,
            LorveraReloadManager.getInstance().autoReloadDelay
        )
    }

    /**
     * Stops the visible area tracking timer.
     */
    private fun stopTrackingVisibleArea() {
        // Safe to call when no timer exists. The fields are nulled, so the next start creates a
        // new timer.
        debugLog(this, "[$identifier] stopTrackingVisibleArea()")
        // Cancel previous scheduler
        trackingTask?.cancel()
        trackingTask = null
        trackingTimer?.purge()
        trackingTimer?.cancel()
        trackingTimer = null
    }

    /**
     * Returns the live mutable set, not a copy, so hosts register covering views by adding them to
     * it.
     */
    fun getObstacleViews(): Set<View> {
        return obstacleViews
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // If in IDE, scale
        if (isInEditMode) {
            // A DYNAMIC size has no ratio, so the editor preview uses STANDARD instead.
            val desiredMockSize = if (adSize == AdSize.DYNAMIC) AdSize.STANDARD else adSize
            val desiredHeight = AdSizeHelper.getRequiredHeightForAd(
                context,
                measuredWidth,
                desiredMockSize
            )
            setMeasuredDimension(measuredWidth, desiredHeight)
        } else {
            // If not dynamic ad, maintain aspect ratio
            if (adSize != AdSize.DYNAMIC) {
                // Each measure pass adds a pre-draw listener that removes itself when it runs.
                // Returning false cancels the frame until the height fits the aspect ratio of adSize.
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        this@LorveraBanner.viewTreeObserver.removeOnPreDrawListener(this)
                        // The required height comes from the measured width and adSize. For
                        // STANDARD (320 x 50), a 640 px width would need a height in that same
                        // ratio.
                        val desiredHeight = AdSizeHelper.getRequiredHeightForAd(
                            context,
                            measuredWidth,
                            adSize
                        )
                        // A wrong height cancels this frame and requests a new layout. A height
                        // that already matches lets drawing go ahead.
                        return if (height != desiredHeight) {
                            layoutParams.height = desiredHeight
                            this@LorveraBanner.requestLayout()
                            false
                        } else {
                            true
                        }
                    }
                })
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        debugLog(this, "[$identifier] onConfigurationChanged()")
    }

    // Close / Hide
    override fun onAdClose() {
        // A close coming from the web or video content counts as a user close.
        closeAd(true)
    }


    /**
     * Hides and remove the ad view. It can be restarted by calling loadAd() again
     */
    fun hide() {
        // A non-user close. From CLOSED_BY_USER, this is the call that finally clears to HIDDEN.
        closeAd(false)
    }

    /**
     * The guards run in order, and each failure only logs. The state changes only once every guard
     * passes.
     */
    fun loadAd() {
        if (adState == LorveraAdState.DESTROY) {
            warningLog(this, "[$identifier] is already destroyed", FunctionTag.AD_LOAD)
            return
        }
        if (adCode.isBlank()) {
            errorLog(this, "[$identifier] AdCode is not set!", FunctionTag.AD_LOAD)
            return
        }
        // Only INIT or HIDDEN may load. A showing, loading or user-closed banner must be hidden
        // first.
        if (adState != LorveraAdState.INIT && adState != LorveraAdState.HIDDEN) {
            warningLog(
                this,
                "[$identifier] loadAd() blocked, status: ${adState.name}. Need to call hide() first before getting another ad",
                FunctionTag.AD_LOAD
            )
            return
        }
        // Loading is also blocked while the app is inactive, while another overlay shows, or while
        // any interstitial is showing.
        if (!LorveraSDKApplication.isAppActive) {
            warningLog(
                this,
                "[$identifier] Application is not active, ad loading blocked.",
                FunctionTag.AD_LOAD
            )
            return
        }
        if (OverlayManager.isOverlayShowing) {
            warningLog(
                this,
                "[$identifier] Detected other overlay view is showing, ad loading blocked.",
                FunctionTag.AD_LOAD
            )
            return
        }
        if (LorveraInterstitial.showingInterstitial.isNotEmpty()) {
            warningLog(
                this,
                "[$identifier] Detected Interstitial is showing, ad loading blocked.",
                FunctionTag.AD_LOAD
            )
            return
        }
        debugLog(this, "[$identifier] loadAd() starts now!", FunctionTag.AD_LOAD)
        // LOADING is set before the asynchronous id lookup, because renderAd later requires
        // exactly this state.
        adState = LorveraAdState.LOADING
        try {
            // requestAd runs inside the advertising-id callback. Only an exception thrown
            // synchronously by get() is caught here, and it moves the state to NO_AD.
            GoogleAdvertisingId.get(context) { advertisingId: String, isLimitAdTrackingEnabled: Boolean ->
                requestAd(advertisingId, isLimitAdTrackingEnabled)
            }
        } catch (e: Exception) {
            errorLog(this, "[$identifier] loadAd()", e, FunctionTag.AD_LOAD)
            adState = LorveraAdState.NO_AD
        }
    }

    /**
     * closeByUser decides whether the end state is CLOSED_BY_USER or HIDDEN. A user close keeps a
     * collapsed placeholder until a later non-user hide.
     */
    private fun closeAd(closeByUser: Boolean) {
        // DESTROY, INIT and HIDDEN ignore the call. CLOSING only updates the user flag for the
        // animation still running. CLOSED_BY_USER clears only on a non-user hide.
        when (adState) {
            // * Destroyed
            LorveraAdState.DESTROY -> {
                warningLog(this, "[$identifier] already destroyed.", FunctionTag.AD_LOAD)
            }
            // * Already hidden
            LorveraAdState.HIDDEN, LorveraAdState.INIT -> {
                debugLog(this, "[$identifier] already hidden.", FunctionTag.AD_LOAD)
            }
            // * In closing
            LorveraAdState.CLOSING -> {
                debugLog(this, "[$identifier] already closing.", FunctionTag.AD_LOAD)
                // A second close during the animation decides the final state that clear() will
                // set.
                this.closedByUser = closeByUser
            }
            // * Already closed by user:
            //   a non-user hide clears the ad immediately
            LorveraAdState.CLOSED_BY_USER -> {
                if (!closeByUser) {
                    debugLog(
                        this,
                        "[$identifier] hide immediately (after closed by user).",
                        FunctionTag.AD_LOAD
                    )
                    this.closedByUser = false
                    clear()
                }
            }
            else -> {
                // Determine if hide by user
                this.closedByUser = closeByUser

                // Hiding needs an Activity, because the resize runs through runOnUiThread. With
                // any other context, the state stays unchanged.
                if (context is Activity) {
                    (context as Activity).runOnUiThread {
                        // Collapses to 1 px with self-reload, so visibility sampling can still see
                        // the banner, and to 0 without it.
                        val targetHeight = if (selfReload) 1 else 0
                        // The animation only runs when some part of the banner is on screen. A
                        // banner off screen is cleared at once.
                        if (animated && visibleAreaPercent > 0) {
                            debugLog(
                                this@LorveraBanner,
                                "[$identifier] hide with animation.",
                                FunctionTag.AD_LOAD
                            )
                            // Use internal listener to clear ad based on closedByUser value
                            adState = LorveraAdState.CLOSING
                            val animation: ValueAnimator =
                                ValueAnimator.ofInt(height, targetHeight)
                            animation.addUpdateListener { valueAnimator ->
                                val newHeight = valueAnimator.animatedValue as Int
                                layoutParams?.let {
                                    it.height = newHeight
                                    requestLayout()
                                }

                                // clear() runs only when the animator reports exactly the target
                                // height, and that is the only way out of CLOSING.
                                if (valueAnimator.animatedValue == targetHeight) clear()
                            }
                            animation.interpolator = DecelerateInterpolator()
                            animation.start()
                        } else {
                            debugLog(
                                this@LorveraBanner,
                                "[$identifier] hide immediately.",
                                FunctionTag.AD_LOAD
                            )
                            // Sets the height on the current layout params, if any, and then
                            // clears in the same UI pass.
                            layoutParams?.let { layoutParams.height = targetHeight }
                            clear()
                        }
                    }
                } else errorLog(
                    this@LorveraBanner,
                    "[$identifier] fail to hide as no Activity attached.",
                    FunctionTag.AD_LOAD
                )
            }
        }
    }

    /**
     * Tears down the current ad, its scroll listener, content views and model, and leaves the
     * banner ready for loadAd.
     */
    private fun clear() {
        removeScrollListener()
        adContent?.destroy()
        adContent = null
        removeAllViews()
        // The model is dropped here, so updateCloseButton, updateScrollPosition and resizeAdToShow
        // do nothing until a new ad is received.
        model = null
        if (adState != LorveraAdState.DESTROY) {
            // A user close ends in CLOSED_BY_USER and keeps the overlay listener; HIDDEN or
            // DESTROY removes it.
            if (closedByUser) adState = LorveraAdState.CLOSED_BY_USER
            else {
                adState = LorveraAdState.HIDDEN
                OverlayManager.removeListener(this)
            }
        } else OverlayManager.removeListener(this)
    }

    override fun onAdCloseFromFullScreen() {
        listener?.onAdEvent(LorveraAdEvent.CLOSE_FULL_SCREEN)
    }

    override fun onAdFullScreen() {
        listener?.onAdEvent(LorveraAdEvent.FULL_SCREEN)
    }

    fun onScrolled() {
        updateScrollPosition()
    }

    /**
     * A failed page load moves to NO_AD. The content stays attached until a later hide clears it.
     */
    override fun onLoadFail() {
        adState = LorveraAdState.NO_AD
    }

    /**
     * LOADED is set even when showing has to wait. onWebViewWindowVisibleChange calls showAd later
     * when the web view becomes visible.
     */
    override fun onPageFinished() {
        adState = LorveraAdState.LOADED
        // Showing is held back while the banner is not VISIBLE or has no parent.
        if (visibility != VISIBLE || parent == null) {
            debugLog(this, "[$identifier] not attached to window, delay show ad.")
        } else {
            showAd()
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        debugLog(this, "[$identifier] onProgressChanged($newProgress)")
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        debugLog(this, "[$identifier] onVisibilityChanged(${visibility.getVisibilityName()})")
        super.onVisibilityChanged(changedView, visibility)
        // This value gates scheduleSelfReload. A non-visible change also stops sampling and
        // reports 0%.
        this.selfVisibility = visibility
        if (visibility != VISIBLE) {
            stopTrackingVisibleArea()
            onVisibleAreaChanged(0)
        } else {
            startTrackingVisibleArea()
        }
    }

    override fun onWebViewWindowVisibleChange(visibility: Int) {
        debugLog(this, "[$identifier] onWebViewWindowVisibleChange(${visibility.getVisibilityName()})")
        // Only a LOADED ad is shown. A SHOWING or hidden ad ignores later visibility changes.
        if (visibility == VISIBLE) {
            if (adState == LorveraAdState.LOADED) {
                debugLog(this, "[$identifier] view change to visible, show loaded ad.")
                showAd()
            }
        }
    }

    override fun onWebViewLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        debugLog(this, "[$identifier] onWebViewLayout($change, $left, $top, $right, $bottom)")
        // The same bottom edge is ignored, so repeated layouts of one size emit no RESIZE. A
        // bottom of 0 is stored but not reported.
        if (bottom == lastWebViewBottom) return
        lastWebViewBottom = bottom
        if (bottom != 0) listener?.onAdEvent(LorveraAdEvent.RESIZE)
    }

    override fun onAppResume() {}
    /**
     * Going to the background always hides the banner as a non-user close. Resuming does nothing
     * here, and self-reload is left to the visibility checks.
     */
    override fun onAppBackground() {
        debugLog(this, "[$identifier] onAppBackground()")
        hide()
    }

    /* AdWebViewInteractionListener */
    override fun onUrlLoading(url: String?): Boolean {
        // A null or blank URL is consumed without any action.
        if (url == null || url.isBlank()) return true

        // Filter Click for HTML ads
        if (model?.adType == LorveraAd.Type.HTML && ClickAction.NORMAL_HTTP.match(url)) {
            // Plain HTTP links in HTML ads are acted on only after a user click on the web view.
            // Other links return false without being resolved.
            val adWebView = (adContent as HTMLBanner).adWebView
            // Skip if not clicked by user
            if (!adWebView.isClicked) {
                return false
            }
        }

        // Only one URL is resolved at a time. A URL that arrives while one is resolving is
        // dropped, but still reported as handled.
        if (!loadingLanding) {
            loadingLanding = true
            UrlResolver.resolve(url) { resolvedUrl ->
                loadingLanding = false

                // The resolved URL decides the action. Deep links and the default case emit CLICK,
                // while unidentified, MRAID and SDK actions do not.
                val clickAction = ClickAction.resolve(resolvedUrl)
                debugLog(this, "[$identifier] Resolved click action: ${clickAction.name}, url: $resolvedUrl")
                when (clickAction) {
                    ClickAction.DEEP_LINK -> {
                        deepLinkListener?.onDeepLink(clickAction.url)
                        // Track click
                        listener?.onAdEvent(LorveraAdEvent.CLICK)
                    }
                    ClickAction.UNIDENTIFIED ->
                        warningLog(
                            this,
                            "[$identifier] Unidentified click action: $resolvedUrl, request cancelled."
                        )
                    // MRAID and SDK actions are passed back to the web view. These cases expect
                    // HTML content.
                    ClickAction.MRAID_ACTION ->
                        (adContent as HTMLBanner).adWebView.processMRAIDEvent(clickAction.url)
                    ClickAction.LORVERA_ACTION ->
                        (adContent as HTMLBanner).adWebView.processLorveraEvent(clickAction.url)
                    else -> {
                        clickAction.perform(this.context, model?.message)
                        // Track click
                        listener?.onAdEvent(LorveraAdEvent.CLICK)
                    }
                }
            }
        }
        return true
    }

    override fun onWebVideoMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onWebVideoUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
    }

    /**
     * Mediated ads go from LOADED straight to SHOWING at wrap-content height, without
     * resizeAdToShow or any animation.
     */
    override fun onGoogleAdLoaded() {
        adState = LorveraAdState.LOADED
        // Custom height to wrap content
        layoutParams.height = LayoutParams.WRAP_CONTENT
        markShowing()
    }

    /**
     * A mediated close counts as a non-user hide, so it ends in HIDDEN.
     */
    override fun onGoogleAdClosed() {
        hide()
    }

    override fun onGoogleAdFailed() {
        adState = LorveraAdState.NO_AD
    }

    /**
     * destroy() is final: loadAd refuses to load afterwards, and listeners, obstacles and the
     * lifecycle registration are dropped.
     */
    fun destroy() {
        // hide() may finish later on the UI thread. When its clear() runs after DESTROY is set, it
        // keeps DESTROY and only removes the overlay listener.
        hide()
        listener = null
        deepLinkListener = null
        obstacleViews.clear()
        LorveraReloadManager.getInstance().removeAppLifecycleListener(this)
        // DESTROY has no mapped event, so setting it notifies no listener.
        if (adState != LorveraAdState.DESTROY) {
            adState = LorveraAdState.DESTROY
        }
    }

    /**
     * Has an effect only when a video ad is current and its content is a VideoBanner.
     */
    fun muteVideo() {
        if (model?.adType == LorveraAd.Type.VIDEO) {
            (adContent as? VideoBanner)?.apply {
                this.videoView.mute()
            }
        }
    }

    /**
     * AdVideoView.AdVideoViewListener
     */
    override fun onVideoAdInitiate() {
        // The session opens when the video initiates, before any SHOWING state. The later
        // impression then reuses it.
        createTrackingSession()
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.INIT)
    }

    /**
     * AdVideoView.AdVideoViewListener
     */
    override fun onVideoAdReady() {
        showAd()
        // showAd only sizes a LOADED ad; a deferred sizing marks SHOWING itself, otherwise it is
        // marked here.
        if (width != 0) markShowing()
    }

    /**
     * AdVideoView.AdVideoViewListener
     */
    override fun onVideoAdFail() {
        // A video failure removes the content at once. The model stays, so the state has to be
        // hidden before the next load.
        adState = LorveraAdState.NO_AD
        adContent?.destroy()
        adContent = null
        removeAllViews()
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.ERROR)
    }

    /**
     * AdVideoView.AdVideoViewListener
     */
    override fun onVideoAdLanding() {
        // A video landing reuses the web click path: the model URL is resolved through
        // onUrlLoading, and the click is then tracked here.
        onUrlLoading(model?.url)
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.CLICK)
    }

    override fun onVideoAdFinish() {
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.END)
    }

    override fun onVideoAdPlay() {
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.PLAY)
    }

    override fun onVideoAdReplay() {
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.REPLAY)
    }

    override fun onVideoAdBuffer() {
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.BUFFER_START)
    }

    override fun onVideoAdBufferEnd() {
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.BUFFER_FINISH)
    }

    override fun onVideoAdPlayProgress(progress: Int) {
        // Only exact 25, 50 and 75 are tracked. Any other progress value sends nothing.
        val action: LorveraAdTracker.VideoAction? = when (progress) {
            25 -> LorveraAdTracker.VideoAction.PLAYED_25
            50 -> LorveraAdTracker.VideoAction.PLAYED_50
            75 -> LorveraAdTracker.VideoAction.PLAYED_75
            else -> null
        }
        if (action != null) {
            adTracker.trackVideoAction(context, action)
        }
    }

    override fun onVideoAdPause() {
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.PAUSE)
    }

    override fun onVideoAdUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.UNMUTE)
    }

    override fun onVideoAdMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onVideoAdResize() {
        listener?.onAdEvent(LorveraAdEvent.RESIZE)
    }

    /**
     * The view reports its own viewable event, separate from the banner's visibleAreaPercent
     * sampling.
     */
    override fun onVideoViewable() {
        adTracker.trackVideoAction(context, LorveraAdTracker.VideoAction.VIEWABLE)
    }
}
