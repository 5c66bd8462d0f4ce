package com.lorvera.sdk.utils

import com.lorvera.sdk.ad.LorveraInterstitial

/**
 * Process-wide store shared through the companion object; entries live until fetched.
 */
class InterstitialControllerCache {

    ///////////////////////////////////////////////////////////////////////////
    ///////// APIs ///////////
    ///////////////////////////////////////////////////////////////////////////

    companion object {
        private val controllers = HashMap<String, LorveraInterstitial>() // Key -> interstitial controller

        // Returns the controller and removes it from the cache
        fun get(key: String) = controllers.remove(key)

        @Suppress("unused")
        fun register(key: String, controller: LorveraInterstitial) {
            // Registering an existing key replaces the earlier controller.
            controllers[key] = controller
        }
    }
}
