/*
 * Sends user activity events to the data collection endpoint, tagging each one with the shared
 * session id, the advertising id and its limit-ad-tracking flag. Both captureEvent overloads first
 * fetch the advertising id through a callback, then build a request with NetworkManager, execute
 * it and log the result. startNewSession replaces the session id, so events sent before and after
 * it carry different ids.
 */
package com.lorvera.sdk.module.datacollection

import android.content.Context
import com.google.gson.Gson
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.TokenGenerator
import com.lorvera.sdk.utils.debugLog

class LorveraDataCollection {
    companion object {
        /**
         * Shared by all calls. It is read inside the advertising id callback, not when
         * captureEvent is entered, so a startNewSession in between changes the id an event
         * carries.
         */
        private var sessionId = ""

        /**
         * Capture user activity events for analysis and measurement.
         */
        @JvmStatic
        fun captureEvent(context: Context, event: String, param: String) {
            debugLog(this, "Capture event: $event, with param: $param", FunctionTag.DATA)

            GoogleAdvertisingId.get(context) { id, isLat ->
                val request = NetworkManager.getDataCollectionCaller(
                    sessionId,
                    event,
                    param,
                    id,
                    isLat
                )
                request.exec {
                    debugLog(this, "Capture event result: $it")
                }
            }
        }

        /**
         * Capture user activity events for analysis and measurement.
         */
        @JvmStatic
        fun captureEvent(context: Context, event: String, params: Map<String, Any>) {
            debugLog(this, "Capture event: $event, with params: $params", FunctionTag.DATA)

            // Follows the same flow as the String overload, except that params are first turned
            // into a JSON object string, e.g. mapOf("level" to 3) is sent as {"level":3}.
            GoogleAdvertisingId.get(context) { id, isLat ->
                val request = NetworkManager.getDataCollectionCaller(
                    sessionId,
                    event,
                    Gson().toJson(params),
                    id,
                    isLat
                )
                request.exec {
                    debugLog(this, "Capture event result: $it")
                }
            }
        }

        internal fun startNewSession() {
            sessionId = TokenGenerator.generateUniqueToken()
        }
    }
}
