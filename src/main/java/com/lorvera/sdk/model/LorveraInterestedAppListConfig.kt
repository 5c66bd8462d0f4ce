/*
 * A Serializable record mapped by Gson from three JSON keys; the app_list value lands in the field
 * apiList as a plain String.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LorveraInterestedAppListConfig(
    @SerializedName("app_list_size") val appListSize: Int,
    @SerializedName("app_list") val apiList: String,
    @SerializedName("scan_frequency") val scanFrequency: Int
) : Serializable
