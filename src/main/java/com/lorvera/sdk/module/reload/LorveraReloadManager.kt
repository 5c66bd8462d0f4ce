/*
 * Coordinates ad loading around page changes, app background and resume, and full-screen overlays,
 * all through one shared instance. Banners are grouped by a page key, and page changes are
 * debounced on the main looper, so only the last page set within autoReloadDelay is applied: its
 * banners load and the previous page's banners hide. On resume, a single resume interstitial loads
 * unless a skip counter holds it back; otherwise page banners reload and lifecycle listeners are
 * notified. Preloaded interstitials are kept by key and shown at most once every
 * interPageFrequency calls, with outcomes reported through a callback. Overlay show and hide
 * events hide the current banners and then schedule a delayed reload.
 */
package com.lorvera.sdk.module.reload

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.ad.LorveraAdDeepLinkListener
import com.lorvera.sdk.ad.LorveraAdEvent
import com.lorvera.sdk.ad.LorveraAdListener
import com.lorvera.sdk.ad.LorveraAdState
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.ad.LorveraInterstitial
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getObjectId
import com.lorvera.sdk.utils.infoLog
import com.lorvera.sdk.utils.warningLog
import kotlin.concurrent.thread

class LorveraReloadManager : OverlayManager.Listener {

    /**
     *
     * Singleton Holder
     *
     */
    private object SingletonHolder {
        /**
         * The instance is created when SingletonHolder is first touched, which happens on the
         * first getInstance call, because the JVM initialises a nested object lazily.
         */
        private val manager = LorveraReloadManager()
        val lazyInstance: LorveraReloadManager get() = manager
    }

    companion object {
        /**
         * Singleton instance
         */
        @JvmStatic
        fun getInstance(): LorveraReloadManager = SingletonHolder.lazyInstance

    }

    init {
        // Registering in init means the single instance gets overlay callbacks from its first use.
        // It is never unregistered in this class.
        OverlayManager.addListener(this)
    }

    /**
     * App lifecycle listener
     */
    internal interface AppLifecycleListener {
        /**
         * Triggers when app goes to background
         */
        fun onAppBackground()

        /**
         * Triggers when app resumes
         */
        fun onAppResume()
    }

    /**
     * Show and hide page Banners when the page changes
     */
    var autoReloadEnabled = true

    /**
     * Banner auto reload delay
     */
    var autoReloadDelay = 350L

    /**
     * Non-null only while a page change is posted, so it acts as the debounce guard for
     * setCurrentPage.
     */
    private var changePageHandler: Handler? = null

    /**
     * Holds the page the posted change will apply. Blank means no change is pending, which
     * scheduleReloadAfterOverlay checks.
     */
    private var pendingPage = ""
    /**
     * Blank until the first changePage runs. showPageBanners and hidePageBanners do nothing for a
     * blank page.
     */
    private var currentPage = ""
    /**
     * Maps each page key from resolvePageKey to its banners. A set keeps a banner that is
     * registered again from being stored twice under that page.
     */
    private val bannersByPage = mutableMapOf<String, MutableSet<LorveraBanner>>()

    private var resumeInterstitial: LorveraInterstitial? = null
    /**
     * Guards scheduleReloadAfterOverlay so that only one delayed reload is posted at a time. It is
     * used for every overlay hide, not only for the resume interstitial.
     */
    private var resumeInterstitialCloseHandler: Handler? = null
    /**
     * Holds 0 to show the resume interstitial, a positive number as the count of resumes still to
     * skip, or -1 to skip until enableResumeInterstitial.
     */
    private var resumeSkipCount = 0

    /**
     * Set to true for 650 ms after a preloaded interstitial closes while the app is active.
     */
    internal var isClosePreloadInterstitialReloadBuffer = false
    /**
     * Counts showPreloadInterstitial calls since the last show attempt and is compared against
     * interPageFrequency.
     */
    private var preloadShowCount = 0
    private val preloadInterstitials = mutableMapOf<String, LorveraInterstitial>()

    /**
     * Listeners are always called over a copy, so they can add or remove themselves during a
     * callback.
     */
    private val appLifecycleListeners = mutableSetOf<AppLifecycleListener>()

    /**
     * Resume Interstitial starts loading
     */
    internal fun onResumeInterstitialLoading() {}

    /**
     * Resume Interstitial is closed
     */
    internal fun onResumeInterstitialClose() {}

    /**
     * No ad on resume
     */
    internal fun onResumeInterstitialNoAd() {
        debugLog(this, "Resume Interstitial is not going to show due to no ad, pending to reload current page Banners.", functionTag = FunctionTag.AD_LOAD)
        // Uses the same delayed reload as an overlay hide, so the current page's banners come back
        // even though no interstitial was shown.
        scheduleReloadAfterOverlay()
    }

    /**
     * Set change page
     *
     * @param page Page
     */
    fun setCurrentPage(page: Any) {
        val pageName = resolvePageKey(page)
        // A blank key clears any pending page and stops here.
        if (pageName.isBlank()) {
            errorLog(this, "Invalid page: $pendingPage", functionTag = FunctionTag.AD_LOAD)
            pendingPage = ""
            return
        }

        // Example with a delay of 350: calling with "A" at 0 ms posts the change, and calling with
        // "B" at 100 ms only overwrites pendingPage. At 350 ms changePage("B") runs, and "A" is
        // never applied.
        pendingPage = pageName
        if (this.changePageHandler == null) {
            this.changePageHandler = Handler(Looper.getMainLooper()).also {
                it.postDelayed({
                    changePage(pendingPage)
                    pendingPage = ""
                    // Resetting the handler to null lets the next setCurrentPage post a new
                    // change.
                    this.changePageHandler = null
                }, autoReloadDelay)
            }
        }
    }

    /**
     * Set auto reload for Banner
     *
     * @param banner Banner
     * @param page Page
     */
    fun setAutoReload(banner: LorveraBanner, page: Any) {
        // A blank key is not rejected here, unlike in setCurrentPage and destroyPage.
        val pageName = resolvePageKey(page)
        val pageBanners = this.bannersByPage[pageName]
        if (pageBanners == null) {
            this.bannersByPage[pageName] = mutableSetOf<LorveraBanner>(banner)
        } else {
            pageBanners.add(banner)
        }

        // Every banner registered here has selfReload turned off.
        banner.selfReload = false
        infoLog(this, "Set auto reload with AdView [${banner.identifier}] on page [$pageName].", functionTag = FunctionTag.AD_LOAD)
        infoLog(this, "Page [$pageName] now has ${bannersByPage[pageName]?.size} ads.", functionTag = FunctionTag.AD_LOAD)

        // Only a banner still in INIT on the page already showing loads at once. Banners for other
        // pages wait until changePage shows their page.
        if (pageName == currentPage && banner.adState == LorveraAdState.INIT) {
            infoLog(this, "Page [$pageName] is showing now, load ad for [${banner.identifier}] now.", functionTag = FunctionTag.AD_LOAD)
            banner.loadAd()
        }
    }

    /**
     * Set Resume Interstitial
     *
     * @param context Context
     * @param interstitial Resume Interstitial
     * @param loadNow Load / Preload
     */
    fun setResumeInterstitial(context: Context, interstitial: LorveraInterstitial, loadNow: Boolean = true) {
        // The first interstitial set wins. removeResumeInterstitial must run before a different
        // one can be set.
        if (resumeInterstitial != null) {
            debugLog(this, "[${resumeInterstitial?.identifier}] is already set as resume Interstitial. Cannot set another", functionTag = FunctionTag.AD_LOAD)
            return
        }

        // Gives the interstitial a reference to this manager. removeResumeInterstitial clears it
        // again.
        interstitial.reloadManager = this
        resumeInterstitial = interstitial
        debugLog(this, "[${interstitial.identifier}] is set as resume Interstitial.", functionTag = FunctionTag.AD_LOAD)

        // With loadNow false, or while the app is inactive, the interstitial is only registered
        // and is first loaded on the next appResume.
        if (LorveraSDKApplication.isAppActive && loadNow) {
            debugLog(this, "App is active now. Show resume Interstitial.", functionTag = FunctionTag.AD_LOAD)
            resumeInterstitial?.loadAd(context, false)
        }
    }

    /**
     * Remove Resume Interstitial. Removed Interstitial will no longer be reloaded.
     */
    fun removeResumeInterstitial() {
        resumeInterstitial?.reloadManager = null
        resumeInterstitial = null
    }

    /**
     * Disable the Resume Interstitial once. Does not affect the Resume Interstitial after that
     */
    fun disableResumeInterstitialOnce() {
        // Calling this while fully disabled (-1) replaces the permanent disable with a single
        // skip. Example: from 0, two calls give 2, so the next two resumes skip the interstitial.
        if (resumeSkipCount == -1) {
            resumeSkipCount = 0
        }
        resumeSkipCount++
    }

    /**
     * Disable the Resume Interstitial until it is enabled again
     */
    fun disableResumeInterstitial() {
        // -1 is never decremented by appResume, so it lasts until enableResumeInterstitial or
        // disableResumeInterstitialOnce.
        resumeSkipCount = -1
    }

    /**
     * Enable the Resume Interstitial again
     */
    fun enableResumeInterstitial() {
        resumeSkipCount = 0
    }

    /**
     * Destroy page banners
     *
     * @param page Page
     */
    fun destroyPage(page: Any) {
        // Unlike setAutoReload, a blank key is refused here.
        val pageName = resolvePageKey(page)
        if (pageName.isBlank()) {
            errorLog(this, "Invalid page: $pendingPage", functionTag = FunctionTag.AD_LOAD)
            return
        } else {
            debugLog(this, "Page [$pageName] is destroyed.", functionTag = FunctionTag.AD_LOAD)
        }

        // The banners are hidden on this thread, not on worker threads as in hidePageBanners.
        // Dropping the entry means a later change to this page finds no banners. currentPage is
        // left unchanged even if it names this page.
        val pageBanners = bannersByPage[pageName]
        if (pageBanners != null) {
            for (banner in pageBanners) {
                banner.hide()
            }

            pageBanners.clear()
            bannersByPage.remove(pageName)
        }
    }

    /**
     * Set preload Interstitial
     *
     * @param key Key
     * @param adCode Interstitial ad code
     */
    fun setPreloadInterstitial(key: String, adCode: String) {
        // A new interstitial is built for the key on every call. It is not loaded until
        // loadPendingInterstitials or a show attempt asks it to.
        preloadInterstitials[key] = LorveraInterstitial(key, adCode, false)
    }

    /**
     * Show preload Interstitial
     *
     * @param context Context
     * @param key Key
     * @param callback Callback
     */
    fun showPreloadInterstitial(context: Context, key: String, callback: (event: ShowPreloadedAdEvent, data: String?) -> Unit) {
        debugLog(this, "showPreloadInterstitial with [$key].", functionTag = FunctionTag.AD_LOAD)

        // An unknown key reports FAIL. A known key is only tried once the count reaches
        // interPageFrequency.
        val interstitial = preloadInterstitials[key]
        if (interstitial != null) {
            // Example with a frequency of 2: the first two calls report NO_AD and raise the count
            // to 1 and then 2. The third call tries to show.
            if (preloadShowCount >= LorveraSettingsManager.interPageFrequency) {
                when (interstitial.adState) {
                    LorveraAdState.LOADED -> {
                        // An expired ad is cleared and reloaded. The count is not reset here, so
                        // the very next call tries again.
                        if (interstitial.isLoadedAdExpired()) {
                            interstitial.clearLoadedAd()
                            interstitial.loadAd(context)

                            callback(ShowPreloadedAdEvent.NO_AD, null)
                        } else {
                            // Captured by both listeners: a deep link seen before HIDE makes the
                            // close report DEEP_LINK with the URL instead of HIDE.
                            var deeplinkUrl: String = ""
                            interstitial.deepLinkListener = object : LorveraAdDeepLinkListener {
                                override fun onDeepLink(deepLink: String) {
                                    debugLog(this, "[$key] triggers deep link.", functionTag = FunctionTag.AD_LOAD)
                                    deeplinkUrl = deepLink
                                }
                            }

                            interstitial.listener = object : LorveraAdListener {
                                override fun onAdEvent(adEvent: LorveraAdEvent) {
                                    when (adEvent) {
                                        LorveraAdEvent.SHOW -> {
                                            debugLog(this, "[$key] is showing from Preload.", functionTag = FunctionTag.AD_LOAD)
                                        }
                                        LorveraAdEvent.HIDE -> {
                                            debugLog(this, "[$key] is closed.", functionTag = FunctionTag.AD_LOAD)
                                            if (deeplinkUrl.isEmpty()) {
                                                callback(ShowPreloadedAdEvent.HIDE, null)
                                            } else {
                                                callback(ShowPreloadedAdEvent.DEEP_LINK, deeplinkUrl)
                                            }

                                            // Both listeners are cleared after the close, so the
                                            // next show installs fresh ones bound to that call's
                                            // callback.
                                            interstitial.listener = null
                                            interstitial.deepLinkListener = null

                                            // Only reloads for the next show while the app is
                                            // active. Otherwise loadPendingInterstitials picks up
                                            // a HIDDEN interstitial on resume.
                                            if (LorveraSDKApplication.isAppActive) {
                                                interstitial.loadAd(context)

                                                // Raises the buffer flag and clears it again on the
                                                // main looper 650 ms later.
                                                this@LorveraReloadManager.isClosePreloadInterstitialReloadBuffer = true
                                                val handler = Handler(Looper.getMainLooper())
                                                handler.postDelayed({
                                                    this@LorveraReloadManager.isClosePreloadInterstitialReloadBuffer = false
                                                }, 650L)
                                            }
                                        }
                                        LorveraAdEvent.NO_AD -> {
                                            errorLog(this, "[$key] has error.", functionTag = FunctionTag.AD_LOAD)
                                            callback(ShowPreloadedAdEvent.FAIL, null)

                                            interstitial.listener = null
                                            interstitial.deepLinkListener = null
                                        }
                                        else -> {

                                        }
                                    }
                                }
                            }

                            // The SHOW callback fires as soon as showAd is called, so one call can
                            // later also report HIDE, DEEP_LINK or FAIL through the listener.
                            interstitial.showAd(context)

                            preloadShowCount = 0
                            callback(ShowPreloadedAdEvent.SHOW, null)
                        }
                    }
                    // An ad already on screen is not shown again, and the count is left as it is.
                    LorveraAdState.SHOWING -> {
                        warningLog(this, "[$key] is showing now, please wait.", functionTag = FunctionTag.AD_LOAD)
                        callback(ShowPreloadedAdEvent.SHOWING, null)
                    }
                    else -> {
                        // For any other state, a load is started and NO_AD is reported at once.
                        // The count resets, so the frequency wait starts over.
                        warningLog(this, "[$key] is not ready to show.", functionTag = FunctionTag.AD_LOAD)
                        interstitial.loadAd(context)
                        callback(ShowPreloadedAdEvent.NO_AD, null)

                        preloadShowCount = 0

                        // After NO_AD has been reported, the advertising ID is fetched and a
                        // serve-impression request is sent for this ad code. It does not affect
                        // the callback.
                        GoogleAdvertisingId.get(context) { adId, limitAdTrackingEnabled ->
                            NetworkManager.getServeImpressionRequestCaller(interstitial.adCode, adId, limitAdTrackingEnabled)
                                .exec {
                                    debugLog(this, "Serve Impression Request: $it")
                                }
                        }
                    }
                }
            } else {
                debugLog(this, "[$key] is found but not the time to show it now. Countdown: ${LorveraSettingsManager.interPageFrequency - preloadShowCount}", functionTag = FunctionTag.AD_LOAD)
                preloadShowCount++
                callback(ShowPreloadedAdEvent.NO_AD, null)
            }
        } else {
            errorLog(this, "[$key] is not set as Preload Interstitial.", functionTag = FunctionTag.AD_LOAD)
            callback(ShowPreloadedAdEvent.FAIL, null)
        }
    }

    /**
     * Unset preload Interstitial
     *
     * @param key Key
     */
    fun unsetPreloadInterstitial(key: String) {
        // Removing an unknown key returns null, so nothing is destroyed.
        val interstitial = preloadInterstitials.remove(key)
        interstitial?.destroy()
    }

    /**
     * MRAID overlay shows
     */
    override fun onMRAIDOverlayShow() {}

    /**
     * MRAID mode closes
     */
    override fun onMRAIDOverlayHide() {}

    /**
     * Overlay shows
     */
    override fun onOverlayShow() {
        debugLog(this, "Overlay shows, hide current page Banners.")
        // Banners on the current page are hidden while the overlay covers them.
        hidePageBanners(currentPage)
    }

    /**
     * Overlay hide
     */
    override fun onOverlayHide() {
        debugLog(this, "Overlay hides, pending to reload current page Banners.")
        scheduleReloadAfterOverlay()
    }

    /**
     * Reload current page Banners after a delay, unless a page change is pending
     */
    private fun scheduleReloadAfterOverlay() {
        // Repeated calls within the delay collapse into one reload.
        if (resumeInterstitialCloseHandler == null) {
            resumeInterstitialCloseHandler = Handler(Looper.getMainLooper()).also {
                it.postDelayed({
                    // If a page change is pending, changePage will show the new page's banners, so
                    // the old page is not reloaded here.
                    if (pendingPage.isBlank()) {
                        debugLog(this, "After Overlay hide, reload current page Banner now.", functionTag = FunctionTag.AD_LOAD)
                        showPageBanners(currentPage)
                    } else {
                        debugLog(this, "After Overlay hide, page changed, leave for change page reload logic.", functionTag = FunctionTag.AD_LOAD)
                    }

                    resumeInterstitialCloseHandler = null
                }, autoReloadDelay)
            }
        }
    }

    /**
     * Add app lifecycle listener for auto reload Banner, Resume Interstitial
     *
     * @param listener Listener
     */
    internal fun addAppLifecycleListener(listener: AppLifecycleListener) {
        appLifecycleListeners.add(listener)
    }

    /**
     * Remove app lifecycle listener
     *
     * @param listener Listener
     */
    internal fun removeAppLifecycleListener(listener: AppLifecycleListener) {
        appLifecycleListeners.remove(listener)
    }

    /**
     * App goes to background
     */
    internal fun appBackground() {
        debugLog(this, "App goes to background.")

        // Copied so that listeners may remove themselves while being notified.
        for (listener in appLifecycleListeners.toSet()) {
            listener.onAppBackground()
        }

        // Loaded preloaded ads are dropped while in the background. loadPendingInterstitials
        // reloads them on resume.
        clearLoadedInterstitials()

        // The frequency countdown restarts on every trip to the background.
        preloadShowCount = 0
    }

    /**
     * App resumes
     */
    internal fun appResume(context: Context) {
        val interstitial = resumeInterstitial
        // The interstitial is only loaded when the count is exactly 0. In that branch neither page
        // banners nor onAppResume listeners run here.
        if (resumeSkipCount == 0 && interstitial != null) {
            debugLog(this, "App resume. Show resume Interstitial.", functionTag = FunctionTag.AD_LOAD)

            interstitial.loadAd(context, false)
        } else {
            debugLog(this, "App resume. Without showing resume Interstitial.", functionTag = FunctionTag.AD_LOAD)

            // A count of -1 is left alone, while a positive count drops by one. Example: with 2,
            // this resume skips and leaves 1. The next resume skips and leaves 0, and the third
            // loads the interstitial.
            if (resumeSkipCount > 0) {
                resumeSkipCount--
                if (resumeSkipCount > 0) {
                    debugLog(this, "Still has $resumeSkipCount time(s) to skip resume Interstitial.", functionTag = FunctionTag.AD_LOAD)
                }
            }

            // A null resume interstitial with a count of 0 also ends up here, reloading banners
            // and notifying listeners.
            showPageBanners(currentPage)

            for (listener in appLifecycleListeners.toSet()) {
                listener.onAppResume()
            }
        }

        // Runs in both branches, so preloaded interstitials are refreshed on every resume.
        loadPendingInterstitials(context)
    }

    /**
     * Page change
     */
    private fun changePage(page: String) {
        debugLog(this, "Change page [$currentPage] -> [$page].", functionTag = FunctionTag.AD_LOAD)

        // With auto reload off, no banners are touched, but currentPage still advances.
        if (autoReloadEnabled) {
            // The new page is shown before the old one is hidden. Setting the same page again
            // reloads its banners without hiding them.
            showPageBanners(page)

            if (page != currentPage) {
                hidePageBanners(currentPage)
            }
        }

        currentPage = page
    }

    /**
     * Page banners show, reload them!
     *
     * @param page Page
     */
    private fun showPageBanners(page: String) {
        if (page.isBlank()) {
            return
        }

        debugLog(this, "Show page [$page] banners.", functionTag = FunctionTag.AD_LOAD)

        val pageBannerSet = bannersByPage[page]
        if (pageBannerSet != null && pageBannerSet.size > 0) {
            // Iterates a copy, and each banner's loadAd runs on its own new thread without being
            // joined.
            for (banner in pageBannerSet.toSet()) {
                debugLog(this, "Show banner [${banner.identifier}] on page [$page].", functionTag = FunctionTag.AD_LOAD)
                thread(start = true, block = {
                    banner.loadAd()
                })
            }
        } else {
            debugLog(this, "There is no banner on page [$page]", functionTag = FunctionTag.AD_LOAD)
        }
    }

    /**
     * Page banners hide, stop reloading them!
     *
     * @param page Page
     */
    private fun hidePageBanners(page: String) {
        if (page.isBlank()) {
            return
        }

        debugLog(this, "Hide page [$page] banners.", functionTag = FunctionTag.AD_LOAD)

        val pageBannerSet = bannersByPage[page]
        if (pageBannerSet != null && pageBannerSet.size > 0) {
            // Banners found in DESTROY state are collected and then removed from the page's own
            // set, so they are not reloaded later.
            val destroyAdViews = mutableSetOf<LorveraBanner>()
            for (banner in pageBannerSet.toSet()) {
                debugLog(this, "Hide banner [${banner.identifier}] on page [$page].", functionTag = FunctionTag.AD_LOAD)

                thread(start = true, block = {
                    banner.hide()
                })

                // adState is read just after the hide thread starts, so it may not yet reflect
                // that hide.
                if (banner.adState == LorveraAdState.DESTROY) {
                    destroyAdViews.add(banner)
                }
            }

            if (destroyAdViews.size > 0) {
                for (banner in destroyAdViews) {
                    debugLog(this, "Remove destroy banner [${banner.identifier}] on page [$page].", functionTag = FunctionTag.AD_LOAD)
                    pageBannerSet.remove(banner)
                }
            }
        } else {
            debugLog(this, "There is no banner on page [$page]", functionTag = FunctionTag.AD_LOAD)
        }
    }

    /**
     * Resolve page key
     *
     * @param page Page
     * @return Page key
     */
    private fun resolvePageKey(page: Any): String {
        // A String is used as the key unchanged, and any other object is keyed by getObjectId().
        // Passing the same object each time therefore yields the same key.
        return page as? String ?: page.getObjectId()
    }

    /**
     * Load preload Interstitials if they are not loaded or time out
     *
     * @param context Context
     */
    private fun loadPendingInterstitials(context: Context) {
        for (interstitial in preloadInterstitials.values) {
            // HIDDEN or INIT interstitials start loading. The LOADED check below runs on the same
            // pass.
            if (interstitial.adState == LorveraAdState.HIDDEN || interstitial.adState == LorveraAdState.INIT) {
                interstitial.loadAd(context)
            }

            if (interstitial.adState == LorveraAdState.LOADED) {
                // A loaded ad that has expired is cleared and fetched again, so a later show finds
                // a fresh one.
                if (interstitial.isLoadedAdExpired()) {
                    interstitial.clearLoadedAd()
                    interstitial.loadAd(context)
                }
            }
        }
    }

    /**
     * Clear loaded preload Interstitials
     */
    private fun clearLoadedInterstitials() {
        for (interstitial in preloadInterstitials.values) {
            // Only LOADED ads are cleared. Interstitials that are showing or loading are left
            // alone.
            if (interstitial.adState == LorveraAdState.LOADED) {
                interstitial.clearLoadedAd()
            }
        }
    }
}
