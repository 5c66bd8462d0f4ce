/*
 * Collects the device, SDK and advertising-ID fields for an app-list configuration request. Each
 * field carries a Gson serialized name, which gives the short key it is sent under. build() maps a
 * DeviceInfo plus the advertising values onto these fields.
 */
package com.lorvera.sdk.network.request.applist

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.network.request.RequestParams

/**
 * Every property is a non-null String, so build() turns the boolean status into text before
 * constructing.
 */
data class GetAppListConfigParams(

    @SerializedName("app_id") val appIdentifier: String,
    @SerializedName("os") val os: String,
    @SerializedName("osv") val osVersion: String,
    @SerializedName("make") val deviceManufacturer: String,
    @SerializedName("model") val deviceModel: String,
    @SerializedName("ss") val sdkBuildVersion: String,
    @SerializedName("ver") val sdkVersion: String,
    @SerializedName("s") val advertisingId: String,
    @SerializedName("oo") val advertisingIdStatus: String

): RequestParams() {
    companion object {
        /**
         * Sets os to the fixed value "Android" rather than reading it from deviceInfo.
         * advertisingIdStatus true becomes "1" and false becomes "0".
         */
        fun build(advertisingId: String, advertisingIdStatus: Boolean, deviceInfo: DeviceInfo): GetAppListConfigParams {
            val advertisingIdStatusValue = if (advertisingIdStatus) "1" else "0"
            return GetAppListConfigParams(
                deviceInfo.appIdentifier, "Android", deviceInfo.osVersion,
                deviceInfo.deviceManufacturer, deviceInfo.deviceModel, deviceInfo.sdkBuildVersion,
                deviceInfo.sdkVersion, advertisingId, advertisingIdStatusValue
            )
        }
    }
}
