/*
 * A video ad view that drives a VideoAdPlayer drawing into a texture view. It turns the player's
 * callbacks into changes to the play, pause and replay buttons, the mute icons, the loading
 * spinner and the progress bar, and passes each event on to listener. A tap on the overlay fades
 * the controls in, and while the video plays a two-second timer fades them out again. The
 * overlayShowing flag gates the play, pause, replay, audio and landing taps. Setting videoOptions
 * decides autoplay, the landing label, and whether the audio and landing buttons are always shown,
 * shown with the overlay, or hidden.
 */
package com.lorvera.sdk.ad.videoview

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.lorvera.sdk.R
import com.lorvera.sdk.databinding.LorveraVideoAdPlayerBinding
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.model.LorveraAdOptions.AutoPlayMode
import com.lorvera.sdk.model.LorveraAdOptions.ButtonDisplayMode
import com.lorvera.sdk.utils.VideoAdPlayer
import com.lorvera.sdk.utils.debugLog
import java.util.Timer
import java.util.TimerTask

internal class HKAdVideoView : AdVideoView {

    private var binding: LorveraVideoAdPlayerBinding
    private lateinit var overlayFadeIn: Animation
    private lateinit var overlayFadeOut: Animation

    private var hideTimer: Timer? = null
    private var hideTask: TimerTask? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflating with this as the parent attaches the layout's views directly to this view.
        binding = LorveraVideoAdPlayerBinding.inflate(LayoutInflater.from(context), this)

        // The player, click listeners and animations are set up only outside the layout editor, so
        // in the editor the lateinit animations stay unassigned and must not be touched.
        if (!isInEditMode) {
            bindClickListeners()
            initPlayer()
            overlayFadeIn = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_in)
            overlayFadeOut = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_out)
            // Calling overlayVisible when the fade-in starts makes the buttons clickable for the
            // whole fade, not just after it.
            overlayFadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {}

                override fun onAnimationStart(animation: Animation?) {
                    overlayVisible()
                }
            })
            // overlayShowing is cleared when the fade-out starts, so taps during the fade are
            // ignored; alpha and clickability are dropped only when it ends.
            overlayFadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    overlayGone()
                }

                override fun onAnimationStart(animation: Animation?) {
                    overlayShowing = false
                }
            })
            // The view starts with its controls hidden.
            overlayGone()
        }
    }

    /**
     * Cancelling the Timer as well as the task ends its background thread, and run calls this
     * after each firing, so a hide fires at most once per schedule.
     */
    private fun cancelHideTimer() {
        hideTask?.cancel()
        hideTask = null

        hideTimer?.cancel()
        hideTimer = null
    }

    /**
     * The earlier timer is cancelled first, so a repeat call restarts the countdown rather than
     * adding a second timer. For example, an audio tap 1.5 s after the controls appear moves the
     * hide from 2 s to 3.5 s.
     */
    private fun scheduleHideOverlay(milliseconds: Long = 2_000L) {
        cancelHideTimer()

        hideTimer = Timer()
        hideTask = object : TimerTask() {
            override fun run() {
                hideOverlay()
                cancelHideTimer()
            }
        }
        hideTimer?.schedule(hideTask, milliseconds)
    }

    /**
     * userClickedAudioButton is set on every tap, even when the toggle is skipped because a
     * SHOW_WITH_OVERLAY button was tapped with the overlay hidden.
     */
    private class AudioOnClickListener(private val options: LorveraAdOptions,
                                       private val view: HKAdVideoView) : OnClickListener {
        override fun onClick(v: View?) {
            view.userClickedAudioButton = true
            if (options.audioButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                if (view.overlayShowing) {
                    view.scheduleHideOverlay()
                    view.toggleAudioState()
                }
            } else {
                view.toggleAudioState()
            }
        }
    }

    /**
     * With SHOW_WITH_OVERLAY the landing opens only while the controls are showing; in any other
     * mode it opens on every tap.
     */
    private class LandingOnClickListener(private val options: LorveraAdOptions,
                                         private val view: HKAdVideoView) : OnClickListener {
        override fun onClick(v: View?) {
            if (options.landingButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                if (view.overlayShowing) {
                    view.openLanding()
                }
            } else {
                view.openLanding()
            }
        }
    }

    /**
     * updateAutoPlay runs even for null options, which turns autoplay off and leaves the buttons
     * as they were. Buttons in HIDE mode get no click listener, and buttons in SHOW_WITH_OVERLAY
     * mode start gone until overlayVisible reveals them.
     */
    override var videoOptions: LorveraAdOptions? = null
        set(value) {
            field = value

            updateAutoPlay()

            field?.let { options ->
                when (options.audioButtonDisplayMode) {
                    ButtonDisplayMode.HIDE -> {
                        binding.videoAudioButton.visibility = View.GONE
                    }
                    else -> {
                        binding.videoAudioButton.setOnClickListener(AudioOnClickListener(options, this))
                        if (options.audioButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                            binding.videoAudioButton.visibility = View.GONE
                        }
                    }
                }

                when {
                    // noLanding is checked before the display mode, so it hides the landing button
                    // in every mode.
                    noLanding -> {
                        binding.videoLandingButton.visibility = View.GONE
                    }
                    options.landingButtonDisplayMode == ButtonDisplayMode.HIDE -> {
                        binding.videoLandingButton.visibility = View.GONE
                    }
                    else -> {
                        binding.videoLandingButton.setOnClickListener(LandingOnClickListener(options, this))
                        if (options.landingButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                            binding.videoLandingButton.visibility = View.GONE
                        }

                        // A blank label, including one of only spaces, falls back to the default
                        // string resource.
                        binding.videoLandingButtonText.text = if (options.landingButtonText.isBlank()) {
                            resources.getString(R.string.lorvera_video_ad_landing_button_default_text)
                        } else {
                            options.landingButtonText
                        }
                    }
                }
            }
        }

    /**
     * Options that are missing count as DISABLED. WIFI_ONLY reads the active network only when the
     * options are set, so a later switch to or from Wi-Fi does not change the result.
     */
    private fun updateAutoPlay() {
        val mode = videoOptions?.autoPlayMode ?: AutoPlayMode.DISABLED
        val autoPlay = when (mode) {
            AutoPlayMode.ENABLED -> {
                true
            }
            AutoPlayMode.DISABLED -> {
                false
            }
            AutoPlayMode.WIFI_ONLY -> {
                val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connMgr.activeNetworkInfo
                networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
            }
        }

        player.canAutoPlay = autoPlay
    }

    private fun initPlayer() {
        player = VideoAdPlayer(context, binding.videoTextureView)
        // Registering this as the player's listener is what routes the onVideo callbacks below to
        // this view.
        player.listener = this
    }

    private fun bindClickListeners() {
        // The first tap on hidden controls only reveals them, because each button below also
        // checks overlayShowing.
        binding.overlayControl.setOnClickListener {
            showOverlay()
        }
        binding.videoPlayButton.setOnClickListener {
            if (overlayShowing) {
                play()
            }
        }
        binding.videoPauseButton.setOnClickListener {
            if (overlayShowing) {
                // The flag is set before pausing so it is already true when the pause callback
                // runs.
                userClickedPauseButton = true
                pause()
            }
        }
        binding.videoReplayButton.setOnClickListener {
            if (overlayShowing) {
                replay()
            }
        }
    }

    /**
     * A playing video is paused before the landing event is sent; in any other state the event is
     * sent without touching the player.
     */
    fun openLanding() {
        when (player.state) {
            VideoAdPlayer.State.PLAYING -> {
                player.pause()
            }
            else -> {
            }
        }

        listener?.onVideoAdLanding()
    }

    private fun updateButtonVisibility() {
        // Play and pause swap with the state, and replay appears once playback has started. Any
        // other state shows only the play button.
        when (player.state) {
            VideoAdPlayer.State.PLAYING -> {
                binding.videoPlayButton.visibility = View.GONE
                binding.videoPauseButton.visibility = View.VISIBLE
                binding.videoReplayButton.visibility = View.VISIBLE
            }
            VideoAdPlayer.State.PAUSED -> {
                binding.videoPlayButton.visibility = View.VISIBLE
                binding.videoPauseButton.visibility = View.GONE
                binding.videoReplayButton.visibility = View.VISIBLE
            }
            VideoAdPlayer.State.FINISHED -> {
                binding.videoPlayButton.visibility = View.GONE
                binding.videoPauseButton.visibility = View.GONE
                binding.videoReplayButton.visibility = View.VISIBLE
            }
            else -> {
                binding.videoPlayButton.visibility = View.VISIBLE
                binding.videoPauseButton.visibility = View.GONE
                binding.videoReplayButton.visibility = View.GONE
            }
        }
    }

    /**
     * This runs on the hide timer's background thread, so the fade is posted to the UI thread. It
     * does nothing unless the controls are showing and the video is playing, so paused or finished
     * videos keep their controls. If the context is not an Activity, nothing is posted.
     */
    override fun hideOverlay() {
        if (overlayShowing && player.state == VideoAdPlayer.State.PLAYING) {
            debugLog(this, "Overlay views are hidden")
            (context as? Activity)?.runOnUiThread {
                binding.overlayControl.startAnimation(overlayFadeOut)
                videoOptions?.let { options ->
                    if (options.audioButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                        binding.videoAudioButton.startAnimation(overlayFadeOut)
                    }
                    if (options.landingButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                        binding.videoLandingButton.startAnimation(overlayFadeOut)
                    }
                }
            }
        }
    }

    override fun onVideoAutoPlay() {
        // Controls stay hidden when playback starts on its own, then the normal play handling
        // runs.
        overlayGone()
        onVideoPlay()
    }

    override fun onVideoBuffer() {
        binding.videoLoadingIndicator.visibility = View.VISIBLE
        listener?.onVideoAdBuffer()
    }

    override fun onVideoBufferEnd() {
        // INVISIBLE hides the spinner but keeps its space in the layout.
        binding.videoLoadingIndicator.visibility = View.INVISIBLE
        listener?.onVideoAdBufferEnd()
    }

    override fun onVideoError() {
        updateButtonVisibility()
        // The controls are shown so the user can retry, and no hide is scheduled unless the state
        // is PLAYING.
        showOverlay()
        listener?.onVideoAdFail()
    }

    override fun onVideoFinish() {
        updateButtonVisibility()
        showOverlay()
        // The audio choice is reset and the player muted after each finish, so a replay starts
        // muted. Progress is forced to 100 because the last progress callback may report less.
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
        updateButtonVisibility()
        showOverlay()
        listener?.onVideoAdPause()
    }

    override fun onVideoPlay() {
        updateButtonVisibility()
        binding.videoLoadingIndicator.visibility = View.GONE
        scheduleHideOverlay()
        listener?.onVideoAdPlay()
    }

    override fun onVideoPlayProgress(progress: Int) {
        // Integer math truncates, so 7,499 ms of 30,000 ms gives 24 and 7,500 ms gives 25.
        val percentage = progress * 100 / player.duration
        binding.videoProgressBar.progress = percentage

        // The viewability and quartile flags change only when a listener is present, so progress
        // seen without one does not use them up.
        listener?.let { listener ->
            // Viewable once two seconds have been played
            if (!isViewable && progress >= 2_000) {
                isViewable = true
                listener.onVideoViewable()
            }

            when {
                !hasPlayed75 && percentage >= 75 -> {
                    hasPlayed75 = true
                    listener.onVideoAdPlayProgress(75)
                }
                !hasPlayed50 && percentage >= 50 -> {
                    hasPlayed50 = true
                    listener.onVideoAdPlayProgress(50)
                }
                !hasPlayed25 && percentage >= 25 -> {
                    hasPlayed25 = true
                    listener.onVideoAdPlayProgress(25)
                }
            }
        }
    }

    override fun onVideoReady() {
        // The player is muted on ready, and the controls appear at once without a fade.
        player.mute()
        updateButtonVisibility()
        overlayVisible()
        binding.videoLoadingIndicator.visibility = View.GONE
        listener?.onVideoAdReady()
    }

    override fun onVideoUnmute() {
        binding.videoAudioButtonOn.visibility = View.VISIBLE
        binding.videoAudioButtonOff.visibility = View.GONE
        listener?.onVideoAdUnmute()
    }

    override fun overlayGone() {
        // Only alpha is zeroed, so overlayControl stays laid out and can still receive the tap
        // that shows the controls again, while the buttons are made unclickable.
        binding.overlayControl.alpha = 0.0f

        binding.videoPlayButton.isClickable = false
        binding.videoPauseButton.isClickable = false
        binding.videoReplayButton.isClickable = false

        videoOptions?.let { options ->
            if (options.audioButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                binding.videoAudioButton.visibility = View.GONE
                binding.videoAudioButton.isClickable = false
            }

            if (options.landingButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                binding.videoLandingButton.visibility = View.GONE
                binding.videoLandingButton.isClickable = false
            }
        }

        overlayShowing = false
    }

    override fun overlayVisible() {
        // This reverses overlayGone for the same views and also runs at the start of each fade-in.
        binding.overlayControl.alpha = 1.0f

        binding.videoPlayButton.isClickable = true
        binding.videoPauseButton.isClickable = true
        binding.videoReplayButton.isClickable = true

        videoOptions?.let { options ->
            if (options.audioButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                binding.videoAudioButton.visibility = View.VISIBLE
                binding.videoAudioButton.isClickable = true
            }

            if (options.landingButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                binding.videoLandingButton.visibility = View.VISIBLE
                binding.videoLandingButton.isClickable = true
            }
        }

        overlayShowing = true
    }

    fun pause() {
        player.pause()
    }

    fun play() {
        player.play()
    }

    override fun showOverlay() {
        // The flag is set inside the posted block before the fade starts. After that, a playing
        // video gets a fresh auto-hide, and any other state cancels a pending hide so the controls
        // stay up.
        if (!overlayShowing) {
            debugLog(this, "Overlay views are shown")
            (context as? Activity)?.runOnUiThread {
                overlayShowing = true
                binding.overlayControl.startAnimation(overlayFadeIn)
                videoOptions?.let { options ->
                    if (options.audioButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                        binding.videoAudioButton.startAnimation(overlayFadeIn)
                    }
                    if (options.landingButtonDisplayMode == ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                        binding.videoLandingButton.startAnimation(overlayFadeIn)
                    }
                }
                when (player.state) {
                    VideoAdPlayer.State.PLAYING -> {
                        scheduleHideOverlay()
                    }
                    else -> {
                        cancelHideTimer()
                    }
                }
            }
        }
    }
}
