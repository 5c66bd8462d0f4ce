package com.lorvera.sdk.ad

/**
 * Callback for every LorveraAdEvent an ad emits.
 */
interface LorveraAdListener {

    fun onAdEvent(adEvent: LorveraAdEvent)
}
