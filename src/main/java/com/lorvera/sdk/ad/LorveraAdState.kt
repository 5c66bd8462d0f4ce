/*
 * Names the nine states an ad's lifecycle can be in.
 */
package com.lorvera.sdk.ad

enum class LorveraAdState {
    INIT,
    LOADING,
    LOADED,
    SHOWING,
    CLOSING,
    CLOSED_BY_USER,
    HIDDEN,
    DESTROY,
    NO_AD,
}
