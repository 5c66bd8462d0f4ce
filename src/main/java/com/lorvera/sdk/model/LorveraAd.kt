/*
 * Gson fills this serializable ad record from the server's short JSON keys. It keeps three raw
 * codes private: type, behaviour and smart creative. Callers read those codes through computed
 * properties that convert them again on every access. adType and behaveAs turn integer codes into
 * enums and fall back to UNKNOWN and NORMAL_AD. The nested config, message and option objects are
 * carried along with the ad.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Class to hold advertisement data parsed from ad server response
 */
data class LorveraAd(
    @SerializedName("id")
    val id: String,

    @SerializedName("t")
    val token: String,

    @SerializedName("cid")
    val creativeId: String,

    @SerializedName("type")
    private val type: Int,

    @SerializedName("w")
    val width: Int,

    @SerializedName("h")
    val height: Int,

    @SerializedName("html")
    val html: String,

    @SerializedName("video")
    val videoUrl: String,

    @SerializedName("url")
    val url: String,

    @SerializedName("sc")
    private val smartCreative: String,

    @SerializedName("isMRAIDSupport")
    val isMRAIDSupport: Boolean,

    @SerializedName("behaviour")
    private val behaviour: Int,

    @SerializedName("creativeUnit")
    val adUnit: String,

    @SerializedName("googleAdSize")
    val googleAdSize: String,

    @SerializedName("isInternal")
    val isInternal: Boolean,

    @SerializedName("isServingExtra")
    val isServingExtra: Boolean,

    @SerializedName("isTargeted")
    val isTargeted: Boolean,

    @SerializedName("creativeStandardId")
    val creativeStandardId: Int,

    @SerializedName("config")
    val config: LorveraAdConfig,

    @SerializedName("message")
    val message: LorveraAdMessage,

    @SerializedName("option")
    val options: LorveraAdOptions
) : Serializable {
    enum class Type {
        HTML,
        VIDEO,
        GOOGLE_AD,
        UNKNOWN
    }

    enum class Behaviour {
        NORMAL_AD,
        HEADERSCROLLER,
        INTERSCROLLER
    }

    /**
     * Codes 2 and 4 both map to HTML; for example, type 4 gives HTML, while type 1 or 6 gives
     * UNKNOWN.
     */
    val adType: Type
        get() = when (type) {
            2 -> Type.HTML
            3 -> Type.VIDEO
            4 -> Type.HTML
            5 -> Type.GOOGLE_AD
            else -> Type.UNKNOWN
        }

    /**
     * An unrecognised code such as 7 or -1 is treated as NORMAL_AD instead of failing.
     */
    val behaveAs: Behaviour
        get() = when (behaviour) {
            0 -> Behaviour.NORMAL_AD
            1 -> Behaviour.HEADERSCROLLER
            2 -> Behaviour.INTERSCROLLER
            else -> Behaviour.NORMAL_AD
        }

    /**
     * Parsed again on every read; a blank or non-numeric string makes toInt throw
     * NumberFormatException.
     */
    val sc: Int
        get() = smartCreative.toInt()

    /**
     * Checks the raw code, so it agrees with behaveAs: true exactly when that returns
     * HEADERSCROLLER or INTERSCROLLER.
     */
    val isScroller: Boolean
        get() = behaviour == 1 || behaviour == 2
}
