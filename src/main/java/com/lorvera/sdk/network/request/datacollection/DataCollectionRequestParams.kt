/*
 * Holds the payload of one data-collection event, with SerializedName giving the short keys Gson
 * writes for each field. build fills it from device info, the event action, a caller-supplied JSON
 * string and the advertising ID with its status. It adds a fixed SDK type and event type, a newly
 * generated token, the current time in whole seconds and the current location's coordinates,
 * storing every value as a string.
 */
package com.lorvera.sdk.network.request.datacollection

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.network.request.RequestParams
import com.lorvera.sdk.utils.TokenGenerator

/**
 * customParams is already a JSON string, so Gson writes it as a quoted string value, not as a
 * nested object.
 */
internal data class DataCollectionRequestParams(
    @SerializedName("s") val advertisingId: String,
    @SerializedName("oo") val advertisingIdStatus: String,
    @SerializedName("app_ver") val appVersion: String,
    @SerializedName("app_id") val appId: String,
    @SerializedName("sdk") val sdkType: String,
    @SerializedName("ver") val sdkVersion: String,
    @SerializedName("ss") val sdkBuildVersion: String,
    @SerializedName("t") val eventType: String,
    @SerializedName("e") val eventAction: String,
    @SerializedName("d") val customParams: String,
    @SerializedName("token") val uniqueToken: String,
    @SerializedName("_") val timestamp: String,
    @SerializedName("lat") val latitude: String,
    @SerializedName("lon") val longitude: String
) : RequestParams() {

    companion object {
        fun build(
            deviceInfo: DeviceInfo,
            eventAction: String,
            customParamJson: String,
            advertisingId: String,
            advertisingIdStatus: Boolean
        ): DataCollectionRequestParams {
            // The location is read once, when the object is built; its coordinates are copied as
            // strings, so later location changes leave this object as it is.
            val currentLocation = LocationManager.getInstance().currentLocation
            // The status flag goes over the wire as "1" for true and "0" for false.
            val advertisingIdStatusStr = if (advertisingIdStatus) "1" else "0"
            // The timestamp uses integer division, so 12345678 ms becomes "12345" and the leftover
            // milliseconds are dropped.
            return DataCollectionRequestParams(
                advertisingId = advertisingId,
                advertisingIdStatus = advertisingIdStatusStr,
                appVersion = deviceInfo.appVersion,
                appId = deviceInfo.appIdentifier,
                sdkType = "2",
                sdkVersion = deviceInfo.sdkVersion,
                sdkBuildVersion = deviceInfo.sdkBuildVersion,
                eventType = "sdk-event",
                eventAction = eventAction,
                customParams = customParamJson,
                uniqueToken = TokenGenerator.generateUniqueToken(),
                timestamp = (System.currentTimeMillis() / 1000).toString(),
                latitude = currentLocation.latitude.toString(),
                longitude = currentLocation.longitude.toString()
            )
        }
    }
}
