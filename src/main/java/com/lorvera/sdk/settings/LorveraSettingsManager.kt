/*
 * Keeps one shared settings object for the SDK. refreshSettings first loads the last JSON saved in
 * SharedPreferences into it. It then fetches the advertising id and requests settings from the
 * server. A LorveraSettings result replaces the in-memory copy and is persisted by saveSettings.
 * The companion getters read that shared copy and return fixed defaults while it is null.
 * saveSettings also starts location tracking when the saved settings enable it.
 */
package com.lorvera.sdk.settings

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraSettings
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

internal class LorveraSettingsManager private constructor() {

    private var debug: Boolean = false
    internal var settings: LorveraSettings? = null
    private var locale: LorveraSettingsManager.Locale = LorveraSettingsManager.Locale.HK

    /**
     * Malformed stored JSON is caught and leaves settings null, so every companion getter falls
     * back to its default.
     */
    private fun readSettings(context: Context) {
        val pref = context.getSharedPreferences(Companion.SETTINGS_PREF_KEY,
                Context.MODE_PRIVATE) ?: return debugLog(this, "SettingsPreferences == null")

        try {
            val json = pref.getString(Companion.SETTINGS_OBJECT_KEY, "")
            val gson = Gson()

            settings = gson.fromJson(json, LorveraSettings::class.java)
        } catch (e: JsonSyntaxException) {
            errorLog(this, "readSettings ERROR", e)
            settings = null
        }
    }

    internal fun saveSettings(context: Context?) {
        if (context == null) {
            return
        }

        val gson = Gson()
        // settings may be null here, and whatever toJson produces for it is written as is.
        val json = gson.toJson(settings)
        debugLog(this, "update() $json")

        val pref = context.getSharedPreferences(Companion.SETTINGS_PREF_KEY,
                Context.MODE_PRIVATE) ?: return
        val editor = pref.edit() ?: return
        editor.putString(Companion.SETTINGS_OBJECT_KEY, json)
        editor.apply()

        // Tracking starts only after the new settings are stored, so locationEnabled and
        // locationInterval already reflect them.
        if (LorveraSettingsManager.locationEnabled) {
            LocationManager.getInstance().startLocationTracking(context, locationInterval.toLong())
        }
    }

    /**
     * Holds the single manager instance; the companion's lazy wrapper hands it out through
     * getInstance.
     */
    private object SingletonHolder {
        private val manager: LorveraSettingsManager = LorveraSettingsManager()

        fun getManager(): LorveraSettingsManager = manager
    }

    enum class Locale {
        HK, JP
    }

    companion object {

        internal const val SETTINGS_PREF_KEY = "LORVERA_SETTINGS_PREF_KEY"
        internal const val SETTINGS_OBJECT_KEY = "LORVERA_SETTINGS_OBJECT_KEY"

        private val instanceLazy = lazy {
            SingletonHolder.getManager()
        }

        internal fun getInstance(): LorveraSettingsManager {
            return instanceLazy.value
        }

        /**
         * debug and locale live on the instance but are exposed as static accessors for Java
         * callers.
         */
        @get:JvmStatic
        @set:JvmStatic
        var debug: Boolean
            get() = getInstance().debug
            set(value) {
                getInstance().debug = value
            }

        @get:JvmStatic
        @set:JvmStatic
        var locale: Locale
            get() = getInstance().locale
            set(value) {
                getInstance().locale = value
            }

        internal val interPageFrequency: Int
            get() = getInstance().settings?.interPageFrequency ?: 0

        internal val locationEnabled: Boolean
            get() = getInstance().settings?.locationTrackingEnabled ?: false

        /**
         * A missing or non-positive geoTimeout falls back to 600, so null or -5 gives 600 while
         * 300 stays 300.
         */
        internal val locationInterval: Int
            get() {
                val geoTimeout = getInstance().settings?.geoTimeout ?: 0
                return if (geoTimeout <= 0) 600 else geoTimeout
            }

        internal val remoteDebug: Boolean
            get() = getInstance().settings?.remoteDebug ?: false

        internal fun refreshSettings(context: Context) {
            LorveraSettingsManager.getInstance().readSettings(context)
            // Only a weak reference is captured by the asynchronous callbacks. If the context is
            // collected before the server answers, saveSettings receives null and returns without
            // saving or starting tracking.
            val ref = WeakReference(context)
            GoogleAdvertisingId.get(context) { adId, isLimitAdTrackingEnabled ->
                NetworkManager.getSettingsRequestCaller(adId, isLimitAdTrackingEnabled).exec {
                    val result = it
                    // Any other result keeps whatever settings readSettings loaded, so the stored
                    // copy stays in effect.
                    if (result is LorveraSettings) {
                        getInstance().settings = result
                        getInstance().saveSettings(ref.get())
                    } else {
                        errorLog(this, "Fail to get settings from server.")
                    }
                }
            }
        }
    }
}
