package com.lorvera.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.module.datacollection.LorveraDataCollection
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.getObjectId

/**
 * Follows the host app's activities for the SDK: whether the app is in the foreground, which
 * Activity is on top, and the device info sent with requests.
 *
 * An app either uses this as (or extends it for) its Application, or calls [init] from its own
 * Application.onCreate. Until then the app counts as not active and ads do not load.
 */
open class LorveraSDKApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        init(this)
    }

    companion object : Application.ActivityLifecycleCallbacks {

        /** The application [init] started the SDK for. */
        private var application: Application? = null

        /** Activities started and not yet stopped; above 0 the app is in the foreground. */
        private var startedActivities = 0

        private var currentActivityId: String? = null

        private var deviceInfo: DeviceInfo? = null

        /** True while at least one Activity of the app is started. */
        @JvmStatic
        val isAppActive: Boolean
            get() = startedActivities > 0

        /** getObjectId() of the Activity resumed last, or null before the first one. */
        @JvmStatic
        fun getCurrentActivityId(): String? = currentActivityId

        /** Device and app details, or null before [init]. */
        @JvmStatic
        fun getDeviceInfo(): DeviceInfo? = deviceInfo

        /**
         * Starts the SDK for [application]: reads the device info, opens a data collection
         * session, refreshes the SDK settings and follows the activities. Later calls for the
         * same application do nothing.
         */
        @JvmStatic
        fun init(application: Application) {
            if (this.application === application) return
            this.application = application
            debugLog(this, "init()")
            deviceInfo = DeviceInfo.initialize(application)
            LorveraDataCollection.startNewSession()
            application.registerActivityLifecycleCallbacks(this)
            LorveraSettingsManager.refreshSettings(application)
        }

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            // Coming back from the background (or the first start) resumes the ad reloading.
            if (startedActivities == 1) {
                debugLog(this, "App goes to foreground with ${activity.getObjectId()}")
                LorveraReloadManager.getInstance().appResume(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivityId = activity.getObjectId()
        }

        override fun onActivityStopped(activity: Activity) {
            if (startedActivities > 0) startedActivities--
            if (startedActivities == 0) {
                debugLog(this, "App goes to background from ${activity.getObjectId()}")
                LorveraReloadManager.getInstance().appBackground()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
