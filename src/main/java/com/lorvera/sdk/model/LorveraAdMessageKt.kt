/*
 * Treats a message as unusable when it is null or any of its three texts is blank.
 */
@file:JvmName("LorveraAdMessageKt")

package com.lorvera.sdk.model

fun LorveraAdMessage?.isNullOrBlank(): Boolean {
    return this == null || content.isBlank() || cancel.isBlank() || confirm.isBlank()
}
