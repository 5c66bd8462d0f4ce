/*
 * Receives a deep link, as a string, through its single callback.
 */
package com.lorvera.sdk.ad

interface LorveraAdDeepLinkListener {

    fun onDeepLink(deepLink: String)
}
