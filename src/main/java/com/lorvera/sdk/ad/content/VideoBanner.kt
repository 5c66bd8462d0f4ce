/*
 * Video banner content whose layout, video view and close button all come from one of two bindings
 * chosen by LorveraSettingsManager.locale: a JP variant or the default. Each later when block
 * casts binding to the type the first block inflated, so all three must read the same locale. The
 * close button stays hidden and the video view is one pixel tall until showWithSize sets the real
 * size and shows the button.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.databinding.LorveraVideoBannerBinding
import com.lorvera.sdk.databinding.LorveraVideoBannerJpBinding
import com.lorvera.sdk.settings.LorveraSettingsManager

class VideoBanner(context: Context) : AdContent(context) {

    private val binding: ViewBinding = when (LorveraSettingsManager.locale) {
        LorveraSettingsManager.Locale.JP -> LorveraVideoBannerJpBinding.inflate(
            LayoutInflater.from(context), this)
        else -> LorveraVideoBannerBinding.inflate(
            LayoutInflater.from(context), this)
    }

    val videoView: AdVideoView = when (LorveraSettingsManager.locale) {
        LorveraSettingsManager.Locale.JP -> (binding as LorveraVideoBannerJpBinding).jpAdVideoView
        else -> (binding as LorveraVideoBannerBinding).adVideoView
    }

    override val closeButton: CloseButton =
        when (LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> CloseButton((binding as LorveraVideoBannerJpBinding).jpCloseButtonView.root)
            else -> CloseButton((binding as LorveraVideoBannerBinding).closeButtonView.root)
        }

    init {
        contentDescription = "Lorvera Banner"

        closeButton.hide()

        // Keep the video view collapsed until it is shown with a size
        videoView.layoutParams.height = 1
    }

    override fun destroy() {
        closeButton.stopCloseCountdown()
        videoView.destroy()
    }

    override fun showWithSize(width: Int, height: Int) {
        // Reassigning layoutParams instead of only changing them makes the view request a new
        // layout with the new size.
        videoView.layoutParams = videoView.layoutParams.apply {
            this.height = height
            this.width = width
        }

        closeButton.show()
    }
}
