/*
 * Records video tracking events for one ad per session and sends each qualifying action at most
 * once to the video tracking endpoint. A caller opens the session with createTrackingSession,
 * which stores the ad model, code and content. It then reports events through trackVideoAction,
 * and clear ends the session so the same tracker can be reused. trackVideoAction decides per
 * action whether it counts, reading button flags from the content's video view or earlier actions.
 * sendVideoAction records the action in trackedActions and fetches the advertising id before
 * calling the network.
 */
package com.lorvera.sdk.utils

import android.content.Context
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.VideoBanner
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.network.NetworkManager

class LorveraAdTracker {

    /////////////////////////////////////////////////////////////
    /////// APIs ///////
    /////////////////////////////////////////////////////////////

    /********************* Read-only ********************/
    var sessionCreated = false // Is tracking session created?
        /**
         * Only createTrackingSession sets this to true and only clear sets it back to false;
         * trackImpression and trackVideoAction return early while it is false.
         */
        private set

    /********************* Private ********************/

    // Single session only
    private lateinit var model: LorveraAd
    /**
     * These lateinit fields are read only after sessionCreated is true, since reading them before
     * createTrackingSession would throw.
     */
    private lateinit var adCode: String
    private lateinit var adContent: AdContent

    private var impressionTracked = false // Did we track impression yet?
    /**
     * Holds every action sent in the current session; a repeat send of the same action is dropped,
     * and the PLAY and LANDSCAPE_TO_PORTRAIT branches also read it to decide whether to send.
     */
    private val trackedActions = mutableSetOf<VideoAction>() // What is tracked? Used to avoid duplicates.

    /////////////////////////////////////////////////////////////
    /////// Methods ///////
    /////////////////////////////////////////////////////////////

    /******************************************************** Methods - Public ********************************************************/

    // Clear single session
    fun clear() {
        // The guard keeps clear from reading model and adCode when no session exists, and makes a
        // second clear do nothing.
        if(sessionCreated) {
            debugLog(this, "$adCode-${model.token} clear()")
            // Emptying the set lets the next session send each action again.
            trackedActions.clear()
            sessionCreated = false
        }
    }

    // Create tracking session
    fun createTrackingSession(model: LorveraAd, adCode: String, adContent: AdContent) {
        // A second create while a session is open is rejected and the first session's model, code
        // and content stay in place; call clear first to switch ads.
        if(!sessionCreated) { // Allow only one session to be in place
            sessionCreated = true
            this.model = model
            this.adCode = adCode
            this.adContent = adContent
            debugLog(this, "$adCode-${model.token} createTrackingSession()")
        }
        else {
            errorLog(this, "Session already created. Please check for missing tracker clear or duplicate calls.")
        }
    }

    // Track ad impression. Must call `createTrackingSession()` and pass an AdContent instance first.
    fun trackImpression() {
        if(!sessionCreated) {
            errorLog(this, "Tracking session not created.")
            return
        }
        // The flag is set once per tracker and nothing is sent from here.
        if(!impressionTracked) {
            impressionTracked = true
        }
    }

    // Track video presses/button clicks. Must call `createTrackingSession()` and pass an AdContent instance first.
    fun trackVideoAction(context: Context, action: VideoAction) {
        if(!sessionCreated) {
            errorLog(this, "Tracking session not created.")
            return
        }
        debugLog(this, "$adCode-${model.token} trackVideoAction($action)")
        try {
            // Send action
            when(action) {
                // These go straight to sendVideoAction, limited only by its once-per-session rule.
                VideoAction.INIT, VideoAction.ERROR, VideoAction.CLICK -> {
                    sendVideoAction(context, action)
                }
                VideoAction.UNMUTE -> {
                    // Only the two video content types expose the user-click flag; any other
                    // AdContent yields false, so unmute is not sent for it.
                    val isUnmuted = when(val ad = adContent) {
                        is VideoBanner -> ad.videoView.userClickedAudioButton
                        is VideoInterstitial -> ad.adVideoView.userClickedAudioButton
                        else -> false
                    }
                    if(isUnmuted) { // Only track this if user clicked
                        sendVideoAction(context, action)
                    }
                }
                VideoAction.PORTRAIT_TO_LANDSCAPE -> {
                    sendVideoAction(context, action)
                }
                VideoAction.LANDSCAPE_TO_PORTRAIT -> {
                    // Example: p2l then l2p sends both; an l2p arriving first sends nothing and is
                    // not recorded, so a later l2p after p2l is still sent.
                    if(trackedActions.contains(VideoAction.PORTRAIT_TO_LANDSCAPE)) { // Only track turning back to portrait when landscape occurred earlier
                        sendVideoAction(context, action)
                    }
                }
                VideoAction.PAUSE -> {
                    val isPaused = when(val ad = adContent) {
                        is VideoBanner -> ad.videoView.userClickedPauseButton
                        is VideoInterstitial -> ad.adVideoView.userClickedPauseButton
                        else -> false
                    }
                    if(isPaused) { // Only track this if user clicked
                        sendVideoAction(context, action)
                    }
                }
                VideoAction.PLAY -> {
                    // PLAY is recorded on its first send, so later PLAY calls after a pause count
                    // as resumes and are dropped.
                    if(!trackedActions.contains(VideoAction.PLAY)) { // Only track play - not resume
                        sendVideoAction(context, action)
                    }
                }
                // LOAD, BUFFER_START, BUFFER_FINISH, MUTE, FULLSCREEN and INLINE fall to the empty
                // else branch and are not sent.
                VideoAction.REPLAY, VideoAction.END, VideoAction.VIEWABLE, VideoAction.PLAYED_25, VideoAction.PLAYED_50, VideoAction.PLAYED_75 -> {
                    sendVideoAction(context, action)
                }
                else -> {}
            }
        }
        catch(e: Exception) {
            // A failure thrown while choosing or starting a send is logged here instead of
            // reaching the caller.
            errorLog(this, "trackVideoAction() failed.", e)
        }
    }

    //////////////////////////////////////////////////////////////////////////////////// Helper
    private fun sendVideoAction(context: Context, action: VideoAction) {
        // The action is marked before the asynchronous id lookup, so a repeat call arriving before
        // the request goes out is still dropped, and it stays marked even if the request fails.
        if (!trackedActions.contains(action)) { // Don't track the same action twice
            trackedActions.add(action)
            // The request carries the action's short value, e.g. PORTRAIT_TO_LANDSCAPE sends
            // "p2l", along with the id and flag from the lookup and the model's creative id.
            GoogleAdvertisingId.get(context) { id, isLAT ->
                NetworkManager.getVideoTrackingCaller(adCode, "mam-video", action.toString(), id, isLAT, model.creativeId).exec { response ->
                    debugLog(this@LorveraAdTracker, "$adCode-${model.token} track Video action $action - response $response.")
                }
            }
        }
    }

    /******************************************************** Tracking Enums ********************************************************/

    enum class VideoAction(val value: String) {
        INIT("init"),
        LOAD("load"),
        BUFFER_START("bufferStart"),
        BUFFER_FINISH("bufferFinish"),
        ERROR("error"),
        CLICK("click"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PORTRAIT_TO_LANDSCAPE("p2l"),
        LANDSCAPE_TO_PORTRAIT("l2p"),
        PAUSE("pause"),
        PLAY("play"),
        REPLAY("replay"),
        END("end"),
        VIEWABLE("viewable"),
        PLAYED_25("play25"),
        PLAYED_50("play50"),
        PLAYED_75("play75"),

        @Suppress("unused")
        FULLSCREEN("fullscreen"),
        @Suppress("unused")
        INLINE("inline");

        /**
         * Returning the short value makes both the request parameter and log lines show e.g.
         * "play25" instead of PLAYED_25.
         */
        override fun toString(): String {
            return value
        }
    }
}
