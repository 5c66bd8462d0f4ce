/*
 * Banner content that inflates a layout holding an AdWebView and a close button. Both stay hidden
 * until showWithSize sizes the web view, then shows it along with the close button. destroy
 * releases and destroys the web view and stops any close countdown, and adWebView gives callers
 * the web view.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.databinding.LorveraHtmlBannerBinding

class HTMLBanner(context: Context) : AdContent(context) {

    private val binding = LorveraHtmlBannerBinding.inflate(
            LayoutInflater.from(context), this)

    override val closeButton: CloseButton = CloseButton(binding.closeButtonView.root)

    init {
        contentDescription = "Lorvera Banner"

        binding.HTMLWebView.visibility = View.GONE

        closeButton.hide()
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

        binding.HTMLWebView.visibility = View.VISIBLE

        closeButton.show()
    }
}
