/*
 * Maps settings from JSON through Gson, storing two flags as integers and exposing them as
 * Booleans.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LorveraSettings(
    @SerializedName("DebugMode") private val debugMode: Int,
    @SerializedName("EnableLocation") private val enableLocation: Int,
    @SerializedName("geoTimeout") val geoTimeout: Int,
    @SerializedName("InterPageFrequency") val interPageFrequency: Int
) : Serializable {

    /**
     * Only exactly 1 counts as true; 0, 2 or -1 all give false, and the same rule applies to the
     * location flag below.
     */
    val remoteDebug: Boolean
        get() = debugMode == 1

    val locationTrackingEnabled: Boolean
        get() = enableLocation == 1

}
