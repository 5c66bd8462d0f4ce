/*
 * Hosts a video ad: it inflates its layout, builds a VideoAdPlayer that reports playback events
 * back to this view, and passes those events on to the ad listener. Assigning videoOptions sets up
 * the landing buttons and promotion text. The control overlay has two states. In the visible state
 * the overlay is opaque, replay is clickable and the center landing button shows. In the gone
 * state these flip, and the audio button and corner landing button show instead. Fade animations
 * move between the states and their listeners apply each one. The overlayShowing flag gates audio
 * taps and decides whether showOverlay or hideOverlay do anything.
 */
package com.lorvera.sdk.ad.videoview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.lorvera.sdk.R
import com.lorvera.sdk.databinding.LorveraVideoAdPlayerJpBinding
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.utils.VideoAdPlayer
import com.lorvera.sdk.utils.debugLog

internal class JPAdVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdVideoView(context, attrs, defStyleAttr) {

    /**
     * Set only when a button gets text, so overlayGone and overlayVisible leave unconfigured
     * landing buttons hidden.
     */
    private var hasLandingButton = false
    private var hasCenterLandingButton = false

    private lateinit var binding: LorveraVideoAdPlayerJpBinding
    private lateinit var overlayFadeIn: Animation
    private lateinit var overlayFadeOut: Animation
    private lateinit var fadeIn: Animation
    private lateinit var fadeOut: Animation

    /**
     * Each assignment rebuilds the buttons and promotion text, and the result depends on the value
     * noLanding holds at that moment.
     */
    override var videoOptions: LorveraAdOptions? = null
        set(value) {
            field = value
            setupLandingButtons()
            setupPromotionText()
        }

    init {
        val inflater = LayoutInflater.from(context)
        binding = LorveraVideoAdPlayerJpBinding.inflate(inflater, this)

        // In the layout editor preview, the player, listeners and animations are skipped and the
        // lateinit animations stay uninitialised.
        if (!isInEditMode) {
            setupClickListeners()
            initPlayer()
            overlayFadeIn = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_in)
            overlayFadeOut = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_out)
            // The visible state is applied when the fade-in starts, so the buttons swap at once
            // instead of after the fade.
            overlayFadeIn.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    overlayVisible()
                }
                override fun onAnimationEnd(animation: Animation?) { }
                override fun onAnimationRepeat(animation: Animation?) { }
            })
            // overlayShowing is cleared as the fade-out begins, so audio taps work during the
            // fade. The gone state is applied only once the fade ends.
            overlayFadeOut.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    overlayShowing = false
                }
                override fun onAnimationEnd(animation: Animation?) {
                    overlayGone()
                }
                override fun onAnimationRepeat(animation: Animation?) { }
            })
            // These separate instances have no listeners, so they animate the audio and landing
            // buttons without changing any overlay state.
            fadeIn = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_in)
            fadeOut = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_out)
        }
    }

    private fun initPlayer() {
        // Registering this view as the listener routes every onVideo* callback below from the
        // player to this class.
        player = VideoAdPlayer(context, binding.videoTextureView).apply {
            canAutoPlay = true
            listener = this@JPAdVideoView
        }
    }

    private fun setupClickListeners() {
        // A tap anywhere on the hidden overlay acts like the audio button, and
        // userClickedAudioButton records that the user chose the audio state.
        binding.overlayControl.setOnClickListener {
            if (!overlayShowing) {
                userClickedAudioButton = true
                toggleAudioState()
            }
        }

        binding.videoAudioButton.setOnClickListener {
            if (!overlayShowing) {
                userClickedAudioButton = true
                toggleAudioState()
            }
        }

        binding.videoReplayButton.setOnClickListener {
            replay()
        }

        // The view starts in the gone state. Both has* flags are still false here, so the center
        // button must be hidden explicitly.
        overlayGone()
        binding.videoCenterLandingButton.visibility = View.GONE
    }

    private fun notifyLanding() {
        listener?.onVideoAdLanding()
    }

    private fun setupLandingButtons() {
        // noLanding hides both buttons whatever the options say. Otherwise each button is wired
        // only if its text is non-blank.
        if (noLanding) {
            binding.videoLandingButton.visibility = View.GONE
            binding.videoCenterLandingButton.visibility = View.GONE
        } else {
            videoOptions?.let { videoOptions ->

                if (videoOptions.landingButtonText.isNotBlank() && !noLanding) {
                    binding.videoLandingButtonText.text = videoOptions.landingButtonText
                    binding.videoLandingButton.setOnClickListener {
                        notifyLanding()
                    }
                    hasLandingButton = true
                } else {
                    binding.videoLandingButton.visibility = View.GONE
                }

                if (videoOptions.centerLandingButtonText.isNotBlank() && !noLanding) {
                    binding.videoCenterLandingButtonText.text = videoOptions.centerLandingButtonText
                    binding.videoCenterLandingButton.setOnClickListener {
                        notifyLanding()
                    }
                    hasCenterLandingButton = true
                } else {
                    binding.videoCenterLandingButton.visibility = View.GONE
                }
            }
        }
    }

    private fun setupPromotionText() {
        // Both null options and blank text hide the promotion view.
        videoOptions?.let { videoAdOptions ->
            if (videoAdOptions.promotionText.isBlank()) {
                binding.videoPromotionText.visibility = View.GONE
            } else {
                binding.videoPromotionText.text = videoAdOptions.promotionText
            }
        } ?: run {
            binding.videoPromotionText.visibility = View.GONE
        }
    }

    override fun hideOverlay() {
        // The overlay is hidden only while playback is running, so a paused or finished video
        // keeps its controls up. Nothing runs if the context is not an Activity.
        if (overlayShowing && player.state == VideoAdPlayer.State.PLAYING) {
            debugLog(this, "Overlay views are hidden")
            (context as? Activity)?.runOnUiThread(object : Runnable {
                override fun run() {
                    binding.overlayControl.startAnimation(overlayFadeOut)
                    // As the overlay fades out, the audio and corner landing buttons fade in,
                    // which mirrors showOverlay.
                    binding.videoAudioButton.startAnimation(fadeIn)
                    binding.videoLandingButton.startAnimation(fadeIn)
                }
            })
        }
    }

    override fun onVideoAutoPlay() {
        onVideoPlay()
    }

    override fun onVideoBuffer() {
        binding.videoLoadingIndicator.visibility = View.VISIBLE
        listener?.onVideoAdBuffer()
    }

    override fun onVideoBufferEnd() {
        binding.videoLoadingIndicator.visibility = View.INVISIBLE
        listener?.onVideoAdBufferEnd()
    }

    override fun onVideoError() {
        showOverlay()
        listener?.onVideoAdFail()
    }

    /**
     * On finish, the user's audio choice is forgotten and the video is muted, and the bar is
     * forced to full whatever the last progress update reported.
     */
    override fun onVideoFinish() {
        showOverlay()
        userClickedAudioButton = false
        mute()
        binding.videoProgressBar.progress = 100
        listener?.onVideoAdFinish()
    }

    override fun onVideoInitiate() {
        listener?.onVideoAdInitiate()
    }

    override fun onVideoMute() {
        binding.videoAudioButtonOn.visibility = View.GONE
        binding.videoAudioButtonOff.visibility = View.VISIBLE
        listener?.onVideoAdMute()
    }

    override fun onVideoPause() {
        listener?.onVideoAdPause()
    }

    override fun onVideoPlay() {
        binding.videoLoadingIndicator.visibility = View.GONE
        hideOverlay()
        listener?.onVideoAdPlay()
    }

    override fun onVideoPlayProgress(progress: Int) {
        // Integer division truncates the percentage. For example, progress 4500 of duration 6000
        // gives 75, and 4499 gives 74.
        val percent = progress * 100 / player.duration
        binding.videoProgressBar.progress = percent

        // Report each quartile milestone at most once per update
        listener?.apply {
            // The else-if chain reports at most one milestone per call. If the first update is at
            // 80%, only 75 fires. Later calls then report 50 and then 25, because their flags are
            // still unset.
            if (!hasPlayed75 && percent >= 75) {
                hasPlayed75 = true
                onVideoAdPlayProgress(75)
            }
            else if (!hasPlayed50 && percent >= 50) {
                hasPlayed50 = true
                onVideoAdPlayProgress(50)
            }
            else if (!hasPlayed25 && percent >= 25) {
                hasPlayed25 = true
                onVideoAdPlayProgress(25)
            }
        }
    }

    override fun onVideoReady() {
        // The player is muted before the listener hears that it is ready, so playback begins
        // silent.
        player.mute()
        binding.videoLoadingIndicator.visibility = View.GONE
        listener?.onVideoAdReady()
    }

    override fun onVideoUnmute() {
        binding.videoAudioButtonOn.visibility = View.VISIBLE
        binding.videoAudioButtonOff.visibility = View.GONE
        listener?.onVideoAdUnmute()
    }

    override fun overlayGone() {
        binding.overlayControl.alpha = 0F
        // Replay is disabled while the overlay is transparent, so it cannot be tapped invisibly.
        binding.videoReplayButton.isClickable = false
        binding.videoAudioButton.visibility = View.VISIBLE
        binding.videoAudioButton.isClickable = true
        if (hasLandingButton) {
            binding.videoLandingButton.visibility = View.VISIBLE
            binding.videoLandingButton.isClickable = true
        }
        if (hasCenterLandingButton) {
            binding.videoCenterLandingButton.visibility = View.GONE
            binding.videoCenterLandingButton.isClickable = false
        }
        overlayShowing = false
    }

    /**
     * overlayShowing is not set here; showOverlay sets it before the fade-in that triggers this
     * method.
     */
    override fun overlayVisible() {
        binding.overlayControl.alpha = 1F
        binding.videoReplayButton.isClickable = true
        binding.videoAudioButton.visibility = View.GONE
        binding.videoAudioButton.isClickable = false
        if (hasLandingButton) {
            binding.videoLandingButton.visibility = View.GONE
            binding.videoLandingButton.isClickable = false
        }
        if (hasCenterLandingButton) {
            binding.videoCenterLandingButton.visibility = View.VISIBLE
            binding.videoCenterLandingButton.isClickable = true
        }
    }

    override fun showOverlay() {
        // The flag is checked outside the posted runnable, so two calls made before it runs can
        // each post a fade-in.
        if (!overlayShowing) {
            debugLog(this, "Overlay views are shown")
            (context as? Activity)?.runOnUiThread(object : Runnable {
                override fun run() {
                    // The flag is set before the animation starts, so audio taps are blocked from
                    // the first frame of the fade-in.
                    overlayShowing = true
                    binding.overlayControl.startAnimation(overlayFadeIn)
                    binding.videoAudioButton.startAnimation(fadeOut)
                    binding.videoLandingButton.startAnimation(fadeOut)
                }
            })
        }
    }
}
