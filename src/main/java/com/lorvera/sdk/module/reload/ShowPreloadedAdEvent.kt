/*
 * Declares six fixed event values for showing a preloaded ad.
 */
package com.lorvera.sdk.module.reload

enum class ShowPreloadedAdEvent {
    NO_AD, FAIL, SHOW, HIDE, SHOWING, DEEP_LINK
}
