package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Class to hold advertisement message parsed from ad server response
 */
data class LorveraAdMessage(
    @SerializedName("content")
    val content: String,

    @SerializedName("cancel")
    val cancel: String,

    @SerializedName("confirm")
    val confirm: String
) : Serializable
