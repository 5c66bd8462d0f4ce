package com.lorvera.sdk.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import java.util.Timer
import java.util.TimerTask

/**
 * Create a new instance of [VideoAdPlayer].
 * @param context Context
 * @param videoTextureView TextureView used to render the video
 */
class VideoAdPlayer(val context: Context, val videoTextureView: TextureView) : MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, AudioManager.OnAudioFocusChangeListener {

  /** A listener for receiving [VideoAdPlayer] event callbacks */
  var listener: Listener? = null

  /** Current state of video player */
  var state: State = State.LOADING
    private set

  /** A boolean indicating whether video player can auto-play the video */
  var canAutoPlay: Boolean = false

  /** A boolean indicating whether the player volume is set to mute */
  var mute: Boolean
    private set

  /** URL of the video to play */
  var videoUrl: String = ""

  private val mediaPlayer: MediaPlayer = MediaPlayer()
  private var surface: Surface? = null
  private var prepared: Boolean = false
  private var videoSize: Size

  // Timer to update progress
  private var progressTimer: Timer? = null
  private var progressTimerTask: TimerTask? = null

  init {
    this.mute = false
    this.videoSize = Size(0, 0)

    // Set listener
    this.mediaPlayer.setOnPreparedListener(this)
    this.mediaPlayer.setOnCompletionListener(this)
    this.mediaPlayer.setOnBufferingUpdateListener(this)
    this.mediaPlayer.setOnInfoListener(this)
    this.mediaPlayer.setOnVideoSizeChangedListener(this)
    this.mediaPlayer.setOnErrorListener(this)
    this.mediaPlayer.setScreenOnWhilePlaying(true)
    this.videoTextureView.surfaceTextureListener = this
  }

  /**
   * Set video player state and notify listener according to the value change
   * @param value New state
   */
  private fun updateState(value: State) {
    // DESTROYED is terminal: once it is reached, every later transition is ignored, including late
    // MediaPlayer callbacks that arrive after release().
    if (this.state == State.DESTROYED) {
      errorLog(this, "Player is destroyed, cannot change to state: $value", FunctionTag.VIDEO)
      return
    }
    // Setting the same state twice is a no-op, so play() while PLAYING neither restarts the player
    // nor fires onVideoPlay again.
    if (this.state != value) {
      val oldValue = this.state
      this.state = value
      when (value) {
        State.PLAYING -> {
          // The player is started before the listener is notified, so callbacks see a running
          // MediaPlayer.
          this.mediaPlayer.start()
          setUpdateProgressTimer()
          // onVideoAutoPlay fires only for the first start straight out of READY; a resume from
          // PAUSED reports onVideoPlay even when auto-play is on.
          if (this.canAutoPlay && oldValue == State.READY)
            this.listener?.onVideoAutoPlay()
          else this.listener?.onVideoPlay()
        }
        State.PAUSED -> {
          this.mediaPlayer.pause()
          stopProgressTimer()
          this.listener?.onVideoPause()
        }
        State.FINISHED -> {
          stopProgressTimer()
          this.listener?.onVideoFinish()
        }
        State.FAILED -> {
          stopProgressTimer()
          this.listener?.onVideoError()
        }
        State.READY -> this.listener?.onVideoReady()
        else -> { }
      }
    }
  }

  /**
   * Prepare the video for playback
   */
  private fun prepareVideo() {
    debugLog(this, "Prepare video: $videoUrl")
    try {
      this.mediaPlayer.setDataSource(this.videoUrl)
      this.mediaPlayer.prepareAsync()
      // The state moves to PREPARING only after prepareAsync is accepted; if setDataSource throws,
      // the state goes straight to FAILED and onVideoInitiate is never sent.
      updateState(State.PREPARING)
      this.listener?.onVideoInitiate()
    } catch (e: Exception) {
      errorLog(this, "Prepare video failed.", e, FunctionTag.VIDEO)
      updateState(State.FAILED)
    }
  }

  /**
   * Start to update video play progress
   */
  private fun setUpdateProgressTimer() {
    // The timer and task are created lazily and reused; the null check stops a second PLAYING from
    // scheduling a duplicate task.
    if (this.progressTimer == null) this.progressTimer = Timer()
    if (this.progressTimerTask == null) {
      val task = object: TimerTask() {
        override fun run() {
          // This runs on the Timer's background thread, not the UI thread, so listeners must
          // marshal any view work themselves.
          listener?.onVideoPlayProgress(mediaPlayer.currentPosition)
        }
      }
      this.progressTimerTask = task
      this.progressTimer?.schedule(task, 500, 500)
    }
  }

  /** Destroy the video player, and it cannot be reused anymore */
  fun destroy() {
    debugLog(this, "destroy()", FunctionTag.VIDEO)
    // The state is changed first so that callbacks racing with teardown cannot move the player out
    // of DESTROYED.
    updateState(State.DESTROYED)
    stopProgressTimer()
    // Stop video
    try {
      // Muting before stop also abandons audio focus while the player is still valid.
      updateMute(true)
      // stop() is only legal after preparation; calling it on an idle player would throw.
      if (this.prepared) this.mediaPlayer.stop()
    } catch (e: Exception) {
      errorLog(this, "destroy()", e, FunctionTag.VIDEO)
    }
    // Release video player
    try {
      this.mediaPlayer.release()
    } catch (e: Exception) {
      errorLog(this, "destroy() release player", e, FunctionTag.VIDEO)
    }
  }

  /** The current playback position in milliseconds; setting it seeks the video */
  var currentPosition: Int
    get() = this.mediaPlayer.currentPosition
    set(value) {
      this.mediaPlayer.seekTo(value)
    }

  /** Get video duration by milliseconds */
  val duration: Int
    get() = this.mediaPlayer.duration

  /** Mute the video player */
  fun mute() {
    updateMute(true)
  }

  /**
   * Listens for changes to the audio focus of the device. Must implement this class when you
   * register your AudioManager
   */
  override fun onAudioFocusChange(focusChange: Int) {
    try {
      when (focusChange) {
        AudioManager.AUDIOFOCUS_LOSS -> {
          debugLog(this, "onAudioFocusChange: received AUDIOFOCUS_LOSS, turning FM off")
          mute()
        }
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
          debugLog(this, "onAudioFocusChange: received AUDIOFOCUS_LOSS_TRANSIENT")
          mute()
        }
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
          debugLog(this, "onAudioFocusChange: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
          mute()
        }
      }
    } catch (e: IllegalStateException) {
      errorLog(this, "onAudioFocusChange error.", e)
    }
  }

  /**
   * Method is called to update the buffering progress
   */
  override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
    // Only the edges and the midpoint are logged, to avoid flooding the log with every percentage.
    if (percent <= 5 || percent == 50 || percent >= 95) {
      debugLog(this, "onBufferingUpdate: $percent")
    }
  }

  override fun onCompletion(mp: MediaPlayer?) {
    if (mp != null) {
      // A completion that follows a failure is logged but not reported, so a failed video never
      // also reports a finish.
      if (this.state == State.FAILED) {
        debugLog(this, "Video is completed after failure")
      } else {
        debugLog(this, "Video is completed", FunctionTag.VIDEO)
        updateState(State.FINISHED)
      }
    } else {
      errorLog(this, "Video is completed with MediaPlayer == null", FunctionTag.VIDEO)
    }
  }

  /**
   * Method is called when an error occurs during asynchronous operations.
   * @param mp the MediaPlayer the error pertains to
   * @param what the type of error that has occurred
   * @param extra an extra code, specific to the error. Typically implementation dependent
   * @return return true, if the method handled the error, false if it didn't. Returning false, or
   * not having an OnErrorListener at all, will cause the OnCompletionListener to be called.
   */
  override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    debugLog(this, "onError: what: $what extra: $extra")
    updateState(State.FAILED)
    // Returning true marks the error as handled, which stops MediaPlayer from also calling
    // onCompletion.
    return true
  }

  /**
   * Method is called to communicate media framework informational events.
   * @param mp the MediaPlayer the info pertains to
   * @param what the type of info or warning. e.g. MEDIA_INFO_BUFFERING_START etc
   * @param extra an extra code, specific to the info. Typically implementation dependent
   */
  override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    debugLog(this, "onInfo: what: $what extra: $extra")
    when (what) {
      MediaPlayer.MEDIA_INFO_BUFFERING_START -> this.listener?.onVideoBuffer()
      MediaPlayer.MEDIA_INFO_BUFFERING_END -> this.listener?.onVideoBufferEnd()
    }
    // Returning false leaves the info event unconsumed.
    return false
  }

  /**
   * Method is called when the media file is ready for playback
   * @param mp the MediaPlayer that is ready for playback
   */
  override fun onPrepared(mp: MediaPlayer?) {
    if (mp != null) {
      debugLog(this, "Video is prepared", FunctionTag.VIDEO)
      this.prepared = true
      if (this.mute) mp.setVolume(0f, 0f)
      // Set the aspect ratio of the video
      this.adjustAspectRatio(this.videoSize.width, this.videoSize.height, mp.videoWidth, mp.videoHeight)
      updateState(State.READY)
      if (this.canAutoPlay) {
        debugLog(this, "Auto-play video ad", FunctionTag.VIDEO)
        play()
      } else {
        // Seeking to 0 without starting is what gets the first frame rendered as a still preview.
        mp.seekTo(0)
      }
    } else {
      errorLog(this, "Video is prepared with MediaPlayer == null", FunctionTag.VIDEO)
    }
  }

  /** Pause the video playback */
  fun pause() {
    if (!this.prepared) return
    updateState(State.PAUSED)
  }

  /**
   * This pauses only the MediaPlayer and keeps the state at PLAYING, so playByAutoPause can tell
   * an automatic pause from a user pause.
   */
  fun pauseByAutoPause() {
    if (this.state == State.PLAYING && this.mediaPlayer.isPlaying) {
      debugLog(this, "Video auto-paused", FunctionTag.VIDEO)
      this.mediaPlayer.pause()
    }
  }

  /** Start the video playback */
  fun play() {
    if (!this.prepared) return
    updateState(State.PLAYING)
  }

  fun playByAutoPause() {
    if (this.state == State.PLAYING && !this.mediaPlayer.isPlaying) {
      debugLog(this, "Video play from auto-paused", FunctionTag.VIDEO)
      this.mediaPlayer.start()
    }
  }

  fun replay() {
    // A seek on its own does not resume a finished video, so play() is still needed when the state
    // is anything other than PLAYING.
    this.mediaPlayer.seekTo(0)
    if (this.state == State.PLAYING) {
      this.mediaPlayer.start()
    } else {
      play()
    }
  }

  /** Set player volume to unmute */
  fun unmute() {
    updateMute(false)
  }

  // SurfaceTexture delegate functions
  /**
   * Attaches the new surface to the player and resumes according to the current state
   */
  override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    debugLog(this, "onSurfaceTextureAvailable($width x $height) state:${this.state}")
    this.videoSize = Size(width, height)
    if (this.state != State.DESTROYED) {
      // Each new SurfaceTexture needs its own Surface; the one from the previous texture is
      // dropped in onSurfaceTextureDestroyed.
      this.surface = Surface(surfaceTexture)
      this.mediaPlayer.setSurface(this.surface)
      when (this.state) {
        // Preparation is deferred until a surface exists, so the first surface callback is what
        // starts loading videoUrl.
        State.LOADING -> prepareVideo()
        State.READY -> {
          this.adjustAspectRatio(width, height,
                                 this.mediaPlayer.videoWidth, this.mediaPlayer.videoHeight)
          if (this.canAutoPlay) play()
        }
        State.PLAYING -> {
          this.adjustAspectRatio(width, height,
                                 this.mediaPlayer.videoWidth, this.mediaPlayer.videoHeight)
          // The state is already PLAYING here, so the player is started directly to undo the
          // pause in onSurfaceTextureDestroyed.
          this.mediaPlayer.start()
          // Seeking to the current position makes the new surface show the current frame.
          this.mediaPlayer.seekTo(currentPosition)
        }
        State.PAUSED -> {
          adjustAspectRatio(width, height,
                            this.mediaPlayer.videoWidth, this.mediaPlayer.videoHeight)
          this.mediaPlayer.seekTo(this.currentPosition)
        }
        else -> { }
      }
    }
  }

  /**
   * Pauses a playing video and drops the surface
   */
  override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
    debugLog(this, "onSurfaceTextureDestroyed()")
    try {
      // A pause without a state change keeps PLAYING, so reattaching a surface knows playback
      // should continue.
      if (this.state == State.PLAYING) this.mediaPlayer.pause()
    } catch (e: IllegalStateException) {
      debugLog(this, "onSurfaceTextureDestroyed() ${e.message}")
    }
    this.surface = null
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true
  }

  /**
   * Re-adjusts the aspect ratio to the new surface size
   */
  override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    debugLog(this, "onSurfaceTextureSizeChanged($width x $height)")
    this.videoSize = Size(width, height)
    this.adjustAspectRatio(width, height,
                           this.mediaPlayer.videoWidth, this.mediaPlayer.videoHeight)
  }

  override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
  }

  /**
   * Method is called when the media file's intrinsic size has been obtained.
   * @param mp The MediaPlayer associated with this callback
   * @param width the width of the video
   * @param height the height of the video
   */
  override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
    debugLog(this, "onVideoSizeChanged: $width x $height")
  }

  /**
   * Sets this [VideoAdPlayer] to mute or unmute volume
   */
  private fun updateMute(value: Boolean) {
    this.mute = value
    // Before preparation only the flag is stored; a stored mute is applied once the video is
    // prepared.
    if (this.prepared) {
      val audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
      if (this.mute) {
        debugLog(this, "Video ad mute", FunctionTag.VIDEO)
        this.mediaPlayer.setVolume(0f, 0f)
        audioManager?.abandonAudioFocus(this)
        this.listener?.onVideoMute()
      } else {
        val result = audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        // The volume is raised only if focus is granted; otherwise the mute flag is already false
        // even though the player stays silent.
        if (result != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
          debugLog(this, "Video ad unmute", FunctionTag.VIDEO)
          this.mediaPlayer.setVolume(1f, 1f)
          this.listener?.onVideoUnmute()
        } else {
          errorLog(this, "AUDIOFOCUS_REQUEST not granted, cannot set unmute")
        }
      }
    }
  }

  /**
   * Adjusts the texture transform to preserve the aspect ratio of the video.
   * @param surfaceWidth The display width of the surface.
   * @param surfaceHeight The display height of the surface.
   * @param videoWidth The intrinsic width of the video.
   * @param videoHeight The intrinsic height of the video.
   */
  private fun adjustAspectRatio(surfaceWidth: Int, surfaceHeight: Int, videoWidth: Int, videoHeight: Int) {
    debugLog(this, "adjustAspectRatio: $surfaceWidth x $surfaceHeight $videoWidth x $videoHeight")
    // This is height over width, so a zero videoWidth (no video track, or not yet known) makes the
    // ratio NaN or Infinity and the scale below becomes degenerate.
    val aspectRatio: Double = videoHeight.toDouble() / videoWidth.toDouble()
    val scaledWidth: Int
    val scaledHeight: Int
    if (surfaceHeight > (surfaceWidth * aspectRatio).toInt()) {
      // Limited by narrow width; restrict height
      scaledWidth = surfaceWidth
      // Worked example: a 1000x1000 surface with a 1920x1080 video gives a ratio of 0.5625, so the
      // content is scaled to 1000x562 and yOffset is 219, which letterboxes it top and bottom.
      scaledHeight = (surfaceWidth * aspectRatio).toInt()
    } else {
      // Limited by short height; restrict width
      scaledHeight = surfaceHeight
      scaledWidth = (surfaceHeight / aspectRatio).toInt()
    }

    val xOffset = (surfaceWidth - scaledWidth) / 2
    val yOffset = (surfaceHeight - scaledHeight) / 2

    val matrix = Matrix()
    this.videoTextureView.getTransform(matrix)
    // setScale replaces whatever getTransform loaded, so the transform never accumulates across
    // calls; the scale is relative to the view because a TextureView stretches content to fill it
    // by default.
    matrix.setScale(scaledWidth.toFloat() / surfaceWidth, scaledHeight.toFloat() / surfaceHeight)
    // The translation is applied after the scale so that the scaled frame is centred inside the
    // surface.
    matrix.postTranslate(xOffset.toFloat(), yOffset.toFloat())
    this.videoTextureView.setTransform(matrix)
  }

  /**
   * Stop progress update timer
   */
  private fun stopProgressTimer() {
    // The task is cancelled and the Timer thread is ended; a cancelled Timer cannot be
    // rescheduled, which is why the field is nulled and a new one is built on the next play.
    this.progressTimerTask?.cancel()
    this.progressTimerTask = null
    this.progressTimer?.purge()
    this.progressTimer?.cancel()
    this.progressTimer = null
  }

  /**
   * Enum representing different modes of video playback.
   */
  enum class State {
    /** Initial state, player is loading */
    LOADING,
    /** Player is preparing */
    PREPARING,
    /** Player is ready for playback */
    READY,
    /** Player is playing */
    PLAYING,
    /** Player is on paused */
    PAUSED,
    /** Playback is finished */
    FINISHED,
    /** Player has failed playback */
    FAILED,
    /** Player is destroyed */
    DESTROYED,
  }

  /** A listener to receive various events fired by the [VideoAdPlayer] */
  interface Listener {
    /** Called when video player is initiated */
    fun onVideoInitiate()
    /** Called when video player is ready for playback */
    fun onVideoReady()
    /** Called when video player starts playing */
    fun onVideoPlay()
    /** Called when video player automatically starts playing */
    fun onVideoAutoPlay()
    /** Called when video player pauses */
    fun onVideoPause()
    /** Called when video player is buffering */
    fun onVideoBuffer()
    /** Called when video player has done buffering */
    fun onVideoBufferEnd()
    /** Called when video playback is completed */
    fun onVideoFinish()
    /** Called when video player is unmuted */
    fun onVideoUnmute()
    /** Called when video player is set to mute */
    fun onVideoMute()
    /** Called when video player has error */
    fun onVideoError()
    /** Called when video player updates video play progress, every 500ms while playing */
    fun onVideoPlayProgress(progress: Int)
  }
}
