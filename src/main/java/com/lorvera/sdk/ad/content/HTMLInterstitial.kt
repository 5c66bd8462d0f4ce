/*
 * Interstitial content that inflates a web view layout attached to itself and gives access to its
 * AdWebView and close button. Unlike the banner, it leaves both visible from the start, so
 * showWithSize only resizes the web view. destroy releases and destroys the web view, then stops
 * the countdown.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.databinding.LorveraHtmlInterstitialBinding

class HTMLInterstitial(context: Context) : AdContent(context) {

    private val binding = LorveraHtmlInterstitialBinding.inflate(
            LayoutInflater.from(context), this, true)

    override val closeButton: CloseButton = CloseButton(binding.closeButtonView.root)

    init {
        contentDescription = "Lorvera Interstitial"
    }

    override fun destroy() {
        binding.HTMLWebView.release()
        binding.HTMLWebView.destroy()
        closeButton.stopCloseCountdown()
    }

    val adWebView: AdWebView
        get() = binding.HTMLWebView

    override fun showWithSize(width: Int, height: Int) {
        binding.HTMLWebView.layoutParams = binding.HTMLWebView.layoutParams.apply {
            this.height = height
            this.width = width
        }
    }
}
