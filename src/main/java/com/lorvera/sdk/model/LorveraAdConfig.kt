package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Class to hold advertisement config parsed from ad server response
 */
data class LorveraAdConfig(
    @SerializedName("allowclose")
    private val allowClose: Int,

    @SerializedName("closetimeout")
    val closeTimeout: Int
) : Serializable {
    /**
     * Only the value 1 enables closing; 0 and any other value leave it disabled.
     */
    val closeEnabled: Boolean
        get() = allowClose == 1
}
