/*
 * Abstract base for a video ad view: a RelativeLayout that hands playback to the VideoAdPlayer in
 * player. That covers URL, state, mute, pause and resume, replay and destroy, and the view
 * receives the player's events as its listener. Subclasses must assign player before any of these
 * members is used, because the lateinit field throws until it is set. Subclasses also supply
 * videoOptions and the overlay methods, and they keep the click and progress flags. Events go out
 * to the outside world through AdVideoViewListener.
 */
package com.lorvera.sdk.ad.videoview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.VideoAdPlayer
import com.lorvera.sdk.utils.debugLog

abstract class AdVideoView : RelativeLayout, VideoAdPlayer.Listener {
    abstract var videoOptions: LorveraAdOptions?
    protected val state get() = player.state
    /**
     * Reads and writes go straight to player, so touching this before player is assigned throws
     * UninitializedPropertyAccessException.
     */
    open var videoUrl: String
        get() = player.videoUrl
        set(value) { player.videoUrl = value }
    open var noLanding = false
    var listener: AdVideoViewListener? = null
    /**
     * Readable by anyone but settable only by subclasses; the same holds for
     * userClickedAudioButton.
     */
    var userClickedPauseButton = false
        protected set
    var userClickedAudioButton = false
        protected set
    protected var isViewable = false
    protected lateinit var player: VideoAdPlayer
    protected var overlayShowing = true
    /**
     * Quartile flags for subclasses to record progress reached. All three start false.
     */
    protected var hasPlayed25 = false
    protected var hasPlayed50 = false
    protected var hasPlayed75 = false

    abstract fun hideOverlay()
    abstract fun showOverlay()
    protected abstract fun overlayGone()
    protected abstract fun overlayVisible()

    interface AdVideoViewListener {
        fun onVideoAdBuffer()
        fun onVideoAdBufferEnd()
        fun onVideoAdFail()
        fun onVideoAdFinish()
        fun onVideoAdInitiate()
        fun onVideoAdLanding()
        fun onVideoAdMute()
        fun onVideoAdPause()
        fun onVideoAdPlay()
        fun onVideoAdPlayProgress(progress: Int)
        fun onVideoAdReady()
        fun onVideoAdReplay()
        fun onVideoAdResize()
        fun onVideoAdUnmute()
        fun onVideoViewable()
    }

    /**
     * Each constructor calls makePreview, which adds a child view only during layout-editor
     * preview.
     */
    constructor(context: Context) : super(context) {
        makePreview()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        makePreview()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        makePreview()
    }

    /**
     * In edit mode, the only case handled, it adds a full-size centred grey "Video View" label
     * over a dark grey background.
     */
    protected fun makePreview() {
        if (isInEditMode) {
            val tv = TextView(context)
            tv.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tv.gravity = Gravity.CENTER
            tv.textSize = 32f
            tv.setTextColor(Color.GRAY)
            setBackgroundColor(Color.DKGRAY)
            tv.text = "Video View"
            addView(tv)
        }
    }

    /**
     * Needs player to be assigned, or the lateinit access throws.
     */
    open fun destroy() {
        debugLog(this, "destroy()", tag = FunctionTag.VIDEO)
        player.destroy()
    }

    open fun mute() {
        player.mute()
    }

    open fun pauseByAutoPause() {
        player.pauseByAutoPause()
    }

    open fun playByAutoPause() {
        player.playByAutoPause()
    }

    /**
     * The listener hears onVideoAdReplay only after the player has been told to replay. With no
     * listener set, only the player call happens.
     */
    open fun replay() {
        player.replay()
        listener?.onVideoAdReplay()
    }

    /**
     * Chooses by the player's current mute flag: a muted player is unmuted, otherwise it is muted.
     */
    open fun toggleAudioState() {
        if (player.mute) {
            player.unmute()
        } else {
            player.mute()
        }
    }

    open fun unmute() {
        player.unmute()
    }
}
