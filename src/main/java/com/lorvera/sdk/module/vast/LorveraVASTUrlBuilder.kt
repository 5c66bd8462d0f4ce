/*
 * Builds a VAST playlist request URL asynchronously and hands it to a callback. build first asks
 * GoogleAdvertisingId for the advertising ID and limit-ad-tracking flag. In that callback,
 * buildUrl assembles the base query from those values, a timestamp, a generated token, the current
 * location and, when present, device info. build then appends the optional profile, duration and
 * custom parameters. Because the mutable properties are read inside that callback, changes made
 * before it fires are included.
 */
package com.lorvera.sdk.module.vast

import android.content.Context
import com.google.gson.Gson
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.utils.TokenGenerator
import java.net.URLEncoder

/**
 * Helper for getting VAST URL.
 */
internal class LorveraVASTUrlBuilder(
    private val context: Context,
    var adProfile: String = "",
    var contentDuration: Int = 0,
    var customParams: Map<String, Any> = mutableMapOf()) {

    /**
     * Host of VAST ad.
     */
    private val baseUrl: String = "https://ad.example/vast/v1/playlist"

    private fun buildUrl(advertisingId: String, isLimitAdTracking: Boolean): StringBuilder {
        // Milliseconds become whole seconds, e.g. 12345678 becomes 12345.
        val timestamp = System.currentTimeMillis() / 1000
        val currentLocation = LocationManager.getInstance().currentLocation
        val tokenId = TokenGenerator.generateUniqueToken()
        val url = StringBuilder("$baseUrl?s=$advertisingId&oo=$isLimitAdTracking&token=$tokenId&_=$timestamp&lat=${currentLocation.latitude}&lon=${currentLocation.longitude}")
        // Device fields are appended only when getDeviceInfo returns non-null; otherwise the query
        // ends at lon.
        LorveraSDKApplication.getDeviceInfo()?.run {
            url.append("&app_ver=$appVersion&app_id=$appIdentifier&make=$deviceManufacturer&model=$deviceModel&os=Android&osv=$osVersion&sdk=2&ver=$sdkVersion&ss=$sdkBuildVersion")
        }
        return url
    }

    fun build(callback: (String) -> Unit) {
        GoogleAdvertisingId.get(context) { advertisingId, isLimitAdTracking ->

            val url = buildUrl(advertisingId, isLimitAdTracking)

            if (adProfile.isNotBlank()) {
                url.append("&ap=$adProfile")
            }

            // Zero or negative durations are left out of the URL.
            if (contentDuration > 0) {
                url.append("&duration=$contentDuration")
            }

            if (customParams.isNotEmpty()) {
                // The map is turned into JSON and then URL-encoded, so characters such as & and =
                // inside it are percent-encoded.
                url.append("&kv=${URLEncoder.encode(Gson().toJson(customParams), "UTF-8")}")
            }

            callback(url.toString())
        }
    }
}
