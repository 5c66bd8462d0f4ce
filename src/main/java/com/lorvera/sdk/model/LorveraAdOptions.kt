/*
 * Holds ad display options that Gson maps from JSON keys. Three settings stay as raw integers and
 * are exposed as enums chosen by ordinal, with a fixed fallback when the value is out of range.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LorveraAdOptions(
    @SerializedName("clicktoaction") val landingButtonText: String,
    @SerializedName("clicktoaction2") val centerLandingButtonText: String,
    @SerializedName("promotiontext") val promotionText: String,
    @SerializedName("instantplay") private val instantPlay: Int,
    @SerializedName("clicktoactiondisplay") private val landingButtonDisplay: Int,
    @SerializedName("mutebuttondisplay") private val muteButtonDisplay: Int
) : Serializable {

    /**
     * Constant order matters: the server integers index these arrays by ordinal, so reordering the
     * constants changes what each integer means.
     */
    enum class ButtonDisplayMode {
        SHOW, SHOW_WITH_OVERLAY, HIDE
    }

    enum class AutoPlayMode {
        DISABLED, WIFI_ONLY, ENABLED
    }

    val landingButtonDisplayMode: ButtonDisplayMode
        get() =
            try {
                // An integer of 0 gives SHOW, 1 gives SHOW_WITH_OVERLAY and 2 gives HIDE. Any
                // other value, negative ones included, throws and falls back to HIDE.
                ButtonDisplayMode.values()[landingButtonDisplay]
            } catch (e: IndexOutOfBoundsException) {
                ButtonDisplayMode.HIDE
            }

    val autoPlayMode: AutoPlayMode
        get() =
            try {
                // Same ordinal lookup: 0 gives DISABLED, 1 gives WIFI_ONLY and 2 gives ENABLED. An
                // out-of-range value such as 3 falls back to DISABLED.
                AutoPlayMode.values()[instantPlay]
            } catch (e: IndexOutOfBoundsException) {
                AutoPlayMode.DISABLED
            }

    val audioButtonDisplayMode: ButtonDisplayMode
        get() =
            try {
                ButtonDisplayMode.values()[muteButtonDisplay]
            } catch (e: IndexOutOfBoundsException) {
                ButtonDisplayMode.HIDE
            }
}
