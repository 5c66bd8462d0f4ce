/*
 * Shows a landing page in an in-app browser with zoom, wide viewport, DOM storage and a toolbar
 * for back, forward, share and close. The URL comes from the IN_APP_LANDING_URL intent extra. The
 * activity is its web view's listener: progress fills the bar, finish or failure hides it, and
 * each navigation goes through ClickAction. The overlay is shown in onStart and hidden in onStop.
 * onStop also finishes the activity, so the browser does not persist once it leaves the
 * foreground.
 */
package com.lorvera.sdk.ad.landing

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.databinding.LorveraInappBrowserBinding
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog

class InAppBrowserActivity : Activity(), AdWebView.Listener {

    private lateinit var binding: LorveraInappBrowserBinding

    private fun closeBrowser() {
        debugLog(this, "In App Browser close")
        finish()
        // Called after finish() so this exit uses the hold/close animation pair.
        overridePendingTransition(R.anim.lorvera_activity_hold,R.anim.lorvera_activity_close);
    }

    private fun shareUrl() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // Before Lollipop the older flag is used, and from API 21 NEW_DOCUMENT, which replaces it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        // Shares the web view's current URL, which after navigation may differ from the landing
        // URL.
        shareIntent.putExtra(Intent.EXTRA_TEXT, binding.inappWebView.url)
        startActivity(Intent.createChooser(shareIntent, "Share to:"))
    }

    override fun onBackPressed() {
        // The back key walks the page history first and closes only when no page is left.
        if (binding.inappWebView.canGoBack()) {
            binding.inappWebView.goBack()
        } else {
            closeBrowser()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LorveraInappBrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives null, and then no page is loaded.
        val landingUrl = intent.getStringExtra(IN_APP_LANDING_URL)
        binding.inappWebView.settings.useWideViewPort = true
        binding.inappWebView.settings.setSupportZoom(true)
        binding.inappWebView.settings.builtInZoomControls = true
        binding.inappWebView.settings.displayZoomControls = true
        binding.inappWebView.settings.loadWithOverviewMode = true
        binding.inappWebView.settings.domStorageEnabled = true
        // The listener is attached before loadUrl so the first page's callbacks are received.
        binding.inappWebView.listener = this
        landingUrl?.let { binding.inappWebView.loadUrl(it) }

        // Unlike the back key, this button never closes the browser when there is no history.
        binding.inappBackwardButton.setOnClickListener {
            binding.inappWebView.goBack()
        }

        binding.inappForwardButton.setOnClickListener {
            binding.inappWebView.goForward()
        }

        binding.inappShareButton.setOnClickListener {
            shareUrl()
        }

        binding.inappCloseButton.setOnClickListener {
            closeBrowser()
        }
    }

    override fun onDestroy() {
        binding.inappWebView?.release()
        binding.inappWebView?.destroy()
        super.onDestroy()
    }

    /**
     * Both failure and finish hide the progress bar. Nothing in this class shows it again.
     */
    override fun onLoadFail() {
        debugLog(this, "onLoadFail()")
        binding.inappProgressBar.visibility = View.GONE
    }

    override fun onPageFinished() {
        debugLog(this, "onPageFinish()")
        binding.inappProgressBar.visibility = View.GONE
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        binding.inappProgressBar.progress = newProgress
    }

    override fun onStart() {
        super.onStart()
        OverlayManager.showOverlay(this)
    }

    override fun onStop() {
        super.onStop()
        // close the browser once it leaves the foreground
        this.finish()
        OverlayManager.hideOverlay(this)
    }

    /**
     * IN_APP_BROWSER reloads the resolved action.url inside this same view and returns true. Plain
     * http, deep links and unidentified URLs return false. Any other action is performed with this
     * activity and a null second argument.
     */
    override fun onUrlLoading(url: String?): Boolean {
        val action = ClickAction.resolve(url)
        debugLog(this, "Resolved click action: ${action.name}, url: $url")

        when (action) {
            ClickAction.IN_APP_BROWSER -> {
                binding.inappWebView.loadUrl(action.url)
                return true
            }
            ClickAction.NORMAL_HTTP, ClickAction.DEEP_LINK, ClickAction.UNIDENTIFIED -> {
                return false
            }
            else -> {
                action.perform(this, null)
                return true
            }
        }
    }

    /**
     * Layout and window-visibility changes of the web view are ignored in this activity.
     */
    override fun onWebViewLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

    }

    override fun onWebViewWindowVisibleChange(visibility: Int) {

    }

    companion object {
        /**
         * Key under which callers must put the landing URL.
         */
        const val IN_APP_LANDING_URL = "IN_APP_LANDING_URL"
    }
}
