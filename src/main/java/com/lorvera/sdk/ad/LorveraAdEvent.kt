package com.lorvera.sdk.ad

/**
 * Lifecycle and interaction events reported to a LorveraAdListener.
 */
enum class LorveraAdEvent {
    START_LOADING,
    LOADED,
    NO_AD,
    SHOW,
    HIDE,
    CLICK,
    VIDEO_MUTE,
    VIDEO_UNMUTE,
    RESIZE,
    FULL_SCREEN,
    CLOSE_FULL_SCREEN,
}
