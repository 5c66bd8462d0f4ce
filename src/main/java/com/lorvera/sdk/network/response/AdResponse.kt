package com.lorvera.sdk.network.response

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.model.LorveraAd

/**
 * Body of the "adx" answer: {"ad": {...}}. A reply without an ad (or with "ad": null) means no ad
 * is served.
 */
data class AdResponse(
    @SerializedName("ad")
    val model: LorveraAd?
)
