/*
 * Plays a full-screen landing video whose URL arrives as an intent extra, with a control bar that
 * fades out after three seconds of playback and comes back when the video surface is tapped.
 * Player callbacks from VideoAdPlayer update the buttons, mute icons, loading indicator, seek bar
 * and time label, while taps and seek bar drags call back into the player. The controlsVisible
 * flag and the timer and hideTask pair are the shared state that every show, hide and cancel step
 * checks or resets.
 */
package com.lorvera.sdk.ad.landing

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import com.lorvera.sdk.R
import com.lorvera.sdk.databinding.LorveraLandingVideoPlayerBinding
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.VideoAdPlayer
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class LandingVideoPlayerActivity : Activity(),
    SeekBar.OnSeekBarChangeListener,
    VideoAdPlayer.Listener {

    companion object {
        const val LANDING_VIDEO_URL = "LANDING_VIDEO_URL"
    }

    private lateinit var binding: LorveraLandingVideoPlayerBinding
    private lateinit var player: VideoAdPlayer
    /**
     * A new Timer is created for each scheduled hide, and cancelHideTimer nulls both fields, so at
     * most one hide is pending at a time.
     */
    private var timer: Timer? = null
    private var hideTask: TimerTask? = null
    private lateinit var controlBarFadeIn: Animation
    private lateinit var controlBarFadeOut: Animation
    /**
     * Set true in showControlBar before the fade-in is posted and false only inside the hide
     * runnable on the UI thread.
     */
    private var controlsVisible = true

    /**
     * Does nothing harmful when no hide is scheduled, because both fields are null-checked before
     * use.
     */
    private fun cancelHideTimer() {
        hideTask?.cancel()
        hideTask = null
        this.timer?.purge()
        this.timer?.cancel()
        this.timer = null
    }

    private fun closeActivity() {
        debugLog(this, "Landing Video Player close")
        finish()
        overridePendingTransition(
            R.anim.lorvera_activity_hold,
            R.anim.lorvera_activity_close
        )
    }

    /**
     * Each call while the bar is shown and the video is playing restarts the three-second
     * countdown, so every tap or audio toggle pushes the hide back.
     */
    private fun scheduleControlBarHide() {
        if (!controlsVisible) {
            return
        }
        if (player.state != VideoAdPlayer.State.PLAYING) {
            return
        }
        cancelHideTimer()
        this.timer = Timer()
        // Fade out the control bar after 3 seconds of playback
        this.hideTask = object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the timer's background thread, so the animation and
                // the flag change are posted to the UI thread.
                runOnUiThread {
                    binding.landingVideoControlBar.startAnimation(controlBarFadeOut)
                    controlsVisible = false
                }
                // Runs on the timer's own thread after the task fires and clears the fields, so
                // the next schedule builds a fresh Timer.
                cancelHideTimer()
            }
        }
        this.timer!!.schedule(hideTask, 3000)
    }

    private fun showControlBar() {
        if (controlsVisible) {
            return
        }
        // Set before posting, so a second call made before the runnable runs returns early instead
        // of starting the fade-in twice.
        controlsVisible = true
        runOnUiThread {
            binding.landingVideoControlBar.visibility = View.VISIBLE
            binding.landingVideoControlBar.startAnimation(controlBarFadeIn)
        }
    }

    override fun onBackPressed() {
        closeActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LorveraLandingVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val url = intent.getStringExtra(LANDING_VIDEO_URL)
        player = VideoAdPlayer(this, binding.landingVideoTextureView).apply {
            canAutoPlay = true
            listener = this@LandingVideoPlayerActivity
            // A missing extra becomes an empty URL rather than null.
            videoUrl = url ?: ""
        }

        binding.landingVideoPlayButton.setOnClickListener {
            player.play()
        }

        binding.landingVideoPauseButton.setOnClickListener {
            player.pause()
        }

        binding.landingVideoReplayButton.setOnClickListener {
            player.replay()
        }

        binding.landingVideoAudioButton.setOnClickListener {
            scheduleControlBarHide()
            if (player.mute) {
                player.unmute()
            } else {
                player.mute()
            }
        }

        binding.landingVideoCloseButton.setOnClickListener {
            closeActivity()
        }

        // While the bar is visible, a tap toggles playback according to the player state. While it
        // is hidden, a tap only brings the bar back and starts the countdown, leaving playback
        // unchanged.
        binding.landingVideoTextureView.setOnClickListener {
            if (controlsVisible) {
                when (player.state) {
                    VideoAdPlayer.State.PLAYING -> {
                        player.pause()
                    }
                    VideoAdPlayer.State.PAUSED -> {
                        player.play()
                    }
                    VideoAdPlayer.State.FINISHED -> {
                        player.replay()
                    }
                    else -> {
                    }
                }
                // Has an effect only if the player now reports PLAYING.
                scheduleControlBarHide()
            } else {
                showControlBar()
                scheduleControlBarHide()
            }
        }

        binding.landingVideoSeekBar.setOnSeekBarChangeListener(this)

        this.controlBarFadeIn = AnimationUtils.loadAnimation(this, R.anim.lorvera_video_control_fade_in)
        this.controlBarFadeOut = AnimationUtils.loadAnimation(this, R.anim.lorvera_video_control_fade_out)
        this.controlBarFadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            // The bar is made visible before the fade-in starts, stays laid out during the
            // fade-out and becomes GONE afterwards.
            override fun onAnimationEnd(animation: Animation?) {
                binding.landingVideoControlBar.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        this.controlBarFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                binding.landingVideoControlBar.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        player.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Any pause, including leaving for another app, ends this screen instead of keeping it in
        // the back stack.
        finish()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // The seek bar runs from 0 to 100, so progress 25 on a 60000-unit duration seeks to
            // 15000.
            player.currentPosition = (player.duration * (progress / 100.0)).toInt()
        }
    }

    override fun onStart() {
        super.onStart()
        OverlayManager.showOverlay(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Dragging pauses playback, and releasing the bar in onStopTrackingTouch always resumes
        // it, whatever the state was before the drag.
        player.pause()
    }

    override fun onStop() {
        super.onStop()
        OverlayManager.hideOverlay(this)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        player.play()
    }

    override fun onVideoAutoPlay() {
        // Autoplay takes the same path as a manual play, so its buttons and the hide countdown
        // match.
        onVideoPlay()
    }

    override fun onVideoBuffer() {
        binding.landingVideoLoadingIndicator.visibility = View.VISIBLE
    }

    override fun onVideoBufferEnd() {
        binding.landingVideoLoadingIndicator.visibility = View.GONE
    }

    override fun onVideoError() {
    }

    /**
     * Shows only the replay button, drops any pending hide and brings the bar back so it stays on
     * screen after the video ends.
     */
    override fun onVideoFinish() {
        binding.landingVideoPlayButton.visibility = View.GONE
        binding.landingVideoPauseButton.visibility = View.GONE
        binding.landingVideoReplayButton.visibility = View.VISIBLE
        cancelHideTimer()
        showControlBar()
    }

    override fun onVideoInitiate() {
    }

    override fun onVideoMute() {
        binding.landingVideoSoundOn.visibility = View.GONE
        binding.landingVideoSoundOff.visibility = View.VISIBLE
    }

    override fun onVideoPause() {
        binding.landingVideoPlayButton.visibility = View.VISIBLE
        binding.landingVideoPauseButton.visibility = View.GONE
        binding.landingVideoReplayButton.visibility = View.GONE
        // Cancelling here keeps the bar on screen for as long as the video is paused.
        cancelHideTimer()
    }

    override fun onVideoPlay() {
        binding.landingVideoPlayButton.visibility = View.GONE
        binding.landingVideoPauseButton.visibility = View.VISIBLE
        binding.landingVideoReplayButton.visibility = View.GONE
        scheduleControlBarHide()
    }

    override fun onVideoPlayProgress(progress: Int) {
        // Scales the callback value to the 0 to 100 bar: 15000 on a 60000 duration gives 25.
        binding.landingVideoSeekBar.progress = (progress * 100) / player.duration
        // The label comes from currentPosition rather than the callback argument: 75000 gives 75
        // seconds, which is 1 minute and 15 seconds, shown as "01:15".
        val playedSec = player.currentPosition / 1000
        val playedMin = playedSec / 60
        val playedRemainsSec = playedSec % 60
        val df = DecimalFormat("00")
        runOnUiThread {
            // The label text is posted to the UI thread, while the seek bar above is set directly.
            binding.landingVideoTimeLabel.text = "${df.format(playedMin)}:${df.format(playedRemainsSec)}"
        }
    }

    override fun onVideoReady() {
        binding.landingVideoLoadingIndicator.visibility = View.GONE
    }

    override fun onVideoUnmute() {
        binding.landingVideoSoundOn.visibility = View.VISIBLE
        binding.landingVideoSoundOff.visibility = View.GONE
    }
}
