/*
 * Defines five fixed categories: ad loading, network, data, video and MRAID.
 */
package com.lorvera.sdk.utils

enum class FunctionTag {
    AD_LOAD, NETWORK, DATA, VIDEO, MRAID
}
