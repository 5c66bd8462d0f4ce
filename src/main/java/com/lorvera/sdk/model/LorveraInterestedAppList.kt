/*
 * A Serializable holder, mapped by Gson, for a list of app id strings.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LorveraInterestedAppList(
    @SerializedName("app_id_list") val appIdList: List<String>
) : Serializable
