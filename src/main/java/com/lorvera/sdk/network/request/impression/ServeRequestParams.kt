/*
 * Holds the query values for the served GET, each under a short wire name set by SerializedName.
 * build takes typed inputs, converts each one to a string, and stamps every instance with a fresh
 * token and the current time.
 */
package com.lorvera.sdk.network.request.impression

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.network.request.RequestParams
import com.lorvera.sdk.utils.TokenGenerator

internal data class ServeRequestParams (
    @SerializedName("c")
    val creativeId: String,

    @SerializedName("crs")
    val creativeStandardId: String,

    @SerializedName("t")
    val isTargeted: String,

    @SerializedName("internal")
    val isInternal: String,

    @SerializedName("serving_extra")
    val servingExtra: String,

    @SerializedName("k")
    val adCode: String,

    @SerializedName("s")
    val advertisingId: String,

    @SerializedName("oo")
    val advertisingIdStatus: String,

    @SerializedName("token")
    val uniqueToken: String,

    @SerializedName("_")
    val timeStamp: String
) : RequestParams() {

    companion object {
        fun build (
            adCode: String,
            advertisingId: String,
            advertisingIdStatus: Boolean,
            creativeId: String,
            creativeStandardId: Int,
            isTargeted: String,
            isInternal: String,
            servingExtra: String
        ): ServeRequestParams {
            // Whole seconds since the epoch, so 1234567 ms becomes 1234.
            val timestamp = System.currentTimeMillis() / 1000
            val uniqueToken = TokenGenerator.generateUniqueToken()
            // Arguments are positional and follow the constructor order, not build's parameter
            // order. A status of true is sent as 1 and false as 0, and a creativeStandardId of 42
            // becomes "42".
            return ServeRequestParams(creativeId,
                creativeStandardId.toString(),
                isTargeted,
                isInternal,
                servingExtra,
                adCode,
                advertisingId,
                if (advertisingIdStatus) "1" else "0",
                uniqueToken,
                timestamp.toString()
            )
        }
    }
}
