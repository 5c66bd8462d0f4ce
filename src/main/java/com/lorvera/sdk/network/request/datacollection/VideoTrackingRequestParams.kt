/*
 * Holds the payload of one video tracking event, with short Gson keys set by SerializedName. build
 * turns the advertising ID status into "1" or "0", attaches a newly generated token and passes the
 * other values through unchanged. Unlike DataCollectionRequestParams, the caller chooses the event
 * type, and the payload has no device, time or location fields.
 */
package com.lorvera.sdk.network.request.datacollection

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.network.request.RequestParams
import com.lorvera.sdk.utils.TokenGenerator

internal data class VideoTrackingRequestParams(
    @SerializedName("s") val advertisingId: String,
    @SerializedName("oo") val advertisingIdStatus: String,
    @SerializedName("t") val eventType: String,
    @SerializedName("e") val eventAction: String,
    @SerializedName("k") val adCode: String,
    @SerializedName("id") val creativeId: String,
    @SerializedName("token") val uniqueToken: String
) : RequestParams() {

    companion object {
        fun build(
            adCode: String,
            eventType: String,
            eventAction: String,
            advertisingId: String,
            advertisingIdStatus: Boolean,
            creativeId: String
        ): VideoTrackingRequestParams {
            // This uses the same "1"/"0" encoding as DataCollectionRequestParams, so both payloads
            // read the "oo" key the same way.
            val advertisingIdStatusStr = if (advertisingIdStatus) "1" else "0"
            return VideoTrackingRequestParams(
                advertisingId = advertisingId,
                advertisingIdStatus = advertisingIdStatusStr,
                eventType = eventType,
                eventAction = eventAction,
                adCode = adCode,
                creativeId = creativeId,
                uniqueToken = TokenGenerator.generateUniqueToken()
            )
        }
    }
}
