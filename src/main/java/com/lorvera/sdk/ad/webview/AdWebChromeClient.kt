/*
 * Relays WebChromeClient events to the Listener that AdWebView supplies. Progress is forwarded
 * directly. Only one full-screen custom view is kept at a time: its view and callback stay stored
 * until onHideCustomView hides the view, clears both fields and notifies the callback.
 */
package com.lorvera.sdk.ad.webview

import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

class AdWebChromeClient(private val listener: Listener): WebChromeClient() {

    interface Listener {
        fun onProgressChanged(webView: WebView?, newProgress: Int)
        fun onShowCustomView(view: View?, customViewCallback: CustomViewCallback?)
        fun onHideCustomView()
    }

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        listener.onProgressChanged(view, newProgress)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        when (customView) {
            null -> {
                customView = view
                customViewCallback = callback

                (customView as? FrameLayout)?.also {
                    // The shared listener returns true for every touch, so touches on the custom
                    // view are consumed there; only FrameLayout views get it and are passed on to
                    // the listener.
                    it.setOnTouchListener(NoOpTouchListener.instance)
                    listener.onShowCustomView(customView, customViewCallback)
                }
            }
            else -> {
                // A second show while one is active is refused by reporting it hidden at once.
                callback?.onCustomViewHidden()
            }
        }
    }

    override fun onHideCustomView() {
        listener.onHideCustomView()

        customView?.also {
            it.visibility = View.GONE
        }
        customView = null
        customViewCallback?.also {
            it.onCustomViewHidden()
        }
        customViewCallback = null
    }


    // Private classes

    private class NoOpTouchListener : View.OnTouchListener {
        companion object {
            val instance = NoOpTouchListener()
        }
        override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
    }
}
