/*
 * Singleton that tracks the device location and keeps the latest fix for currentLocation.
 * startLocationTracking stores a weak context and an interval, then a timer polls until coarse or
 * fine location permission is granted. Once permission is granted, polling stops and a
 * GoogleApiClientManager connects. onConnected starts fused provider updates on the main looper,
 * while onFailed starts a second timer that reads the last known GPS or network location. Both
 * paths write lastLocation, and stopLocationTracking cancels the timers, removes the fused
 * callback and drops the context.
 */
package com.lorvera.sdk.module.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.lorvera.sdk.google.GoogleApiClientManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

@Suppress("MemberVisibilityCanBePrivate")
class LocationManager private constructor() : GoogleApiClientManager.Listener {
    companion object {
        @JvmStatic
        fun getInstance(): LocationManager = InstanceHolder.instance
    }

    /**
     * Drives the permission poll, while legacyTimer drives the fallback reads. Each timer is
     * replaced rather than reused, because a cancelled java.util.Timer cannot schedule again.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var legacyTimer: Timer? = null
    private var legacyTimerTask: TimerTask? = null
    private var lastLocation: Location? = null
    /**
     * A weak reference does not keep the context alive. Each timer tick and the fused start return
     * early once it has been cleared.
     */
    private var contextRef: WeakReference<Context>? = null
    private var tracking = false
    /**
     * Holds milliseconds and is used both as the period of both timers and as the fused request
     * interval. It must be positive, because Timer.schedule rejects a period of zero or less.
     */
    private var timerInterval = 0L

    private var apiClientManager: GoogleApiClientManager? = null
    private var fusedClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null


    /**
     * Keeps the fused client and callback across calls. lastLocation changes only when a result
     * carries a non-null location.
     */
    private fun startUpdateLocation() {
        val context = contextRef?.get()

        if (context == null) {
            debugLog(this, "startUpdateLocation() context = null")
            return
        }

        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context)
        }
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            interval = timerInterval
        }
        if (locationCallback == null) {
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    if (locationResult?.lastLocation == null) {
                        return
                    }
                    lastLocation = locationResult.lastLocation
                    debugLog(
                        this@LocationManager,
                        "onLocationResult() ${lastLocation?.latitude},${lastLocation?.longitude}"
                    )
                }
            }
        }

        fusedClient?.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    private fun startLocationPermissionChecking() {
        cancelPermissionChecks()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                checkLocationPermission()
            }
        }
        // A delay of 0 runs the first check at once on the timer thread, then repeats every
        // timerInterval ms.
        timer?.schedule(timerTask, 0, timerInterval)
    }

    private fun checkLocationPermission() {
        val context = contextRef?.get()
        if (context == null) {
            debugLog(this, "checkLocationPermission() context = null, stop refresh location schedule")
            cancelPermissionChecks()
            return
        }

        // Either permission is enough, so the poll continues only while both are denied.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            debugLog(this, "checkLocationPermission() no permission")
            return
        }

        debugLog(this, "checkLocationPermission() permission granted")
        // Cancelling from inside the running task lets this run finish but stops later runs, so
        // connect is reached once per grant.
        cancelPermissionChecks()

        // The manager is created once, with this object as its listener, so the connection result
        // comes back through onConnected or onFailed.
        if (apiClientManager == null) {
            apiClientManager = GoogleApiClientManager()
            apiClientManager?.listener = this
        }
        apiClientManager?.connect(context, LocationServices.API)
    }

    /**
     * Each step tolerates null fields, so it also runs cleanly when nothing is scheduled.
     */
    private fun cancelPermissionChecks() {
        timerTask?.cancel()
        timerTask = null
        timer?.purge()
        timer?.cancel()
        timer = null
    }

    private fun startLegacyLocationUpdate() {
        cancelLegacyUpdates()

        legacyTimer = Timer()
        legacyTimerTask = object : TimerTask() {
            override fun run() {
                legacyLocationUpdate()
            }
        }
        legacyTimer?.schedule(legacyTimerTask, 0, timerInterval)
    }

    @Suppress("LiftReturnOrAssignment")
    private fun legacyLocationUpdate() {
        try {
            val context = contextRef?.get()
            if (context == null) {
                errorLog(this, "legacyLocationUpdate() context == null")
                return
            }

            val manager = context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            val gps = try {
                manager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER)
            } catch (e: SecurityException) {
                errorLog(this, "legacyLocationUpdate() GPS", e)
                null
            }
            if (gps != null) {
                debugLog(this, "legacyLocationUpdate() GPS")
                lastLocation = gps
            } else {
                val net = manager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER)
                if (net != null) {
                    debugLog(this, "legacyLocationUpdate() Network")
                    lastLocation = net
                } else {
                    debugLog(this, "legacyLocationUpdate() no provider")
                }
            }

        } catch (e: NullPointerException) {
            errorLog(this, "legacyLocationUpdate()", e)
        }
    }

    private object InstanceHolder {
        val instance = LocationManager()
    }

    /**
     * Never null. Before the first fix, callers get a new placeholder Location.
     */
    val currentLocation: Location
        get() = lastLocation ?: Location("")

    /**
     * Converts seconds to milliseconds, e.g. 60 becomes 60000. Calling it again restarts only the
     * permission poll with the new context and interval; fused updates and the legacy timer that
     * are already running are not restarted here.
     */
    fun startLocationTracking(context: Context, timeIntervalInSeconds: Long) {
        debugLog(this, "start tracking location.")
        tracking = true
        timerInterval = timeIntervalInSeconds * 1000
        contextRef = WeakReference(context)
        startLocationPermissionChecking()
    }

    @Suppress("unused")
    fun stopLocationTracking() {
        // The tracking flag makes a second call do nothing.
        if (tracking) {
            debugLog(this, "stop tracking location.")
            tracking = false

            cancelPermissionChecks()
            cancelLegacyUpdates()

            // The fused updates are unregistered before the callback is cleared, since the same
            // callback object is needed to unregister them.
            fusedClient?.removeLocationUpdates(locationCallback)
            fusedClient = null
            locationCallback = null

            apiClientManager?.disconnect()
            apiClientManager = null
            contextRef = null
        }
    }

    private fun cancelLegacyUpdates() {
        legacyTimerTask?.cancel()
        legacyTimerTask = null
        legacyTimer?.purge()
        legacyTimer?.cancel()
        legacyTimer = null
    }

    override fun onConnected() {
        debugLog(this, "GoogleApiClientManager connected")
        startUpdateLocation()
    }

    override fun onFailed() {
        debugLog(this, "GoogleApiClientManager failed, use old way to get location passively")
        // The fallback polls the last known location on the timerInterval period instead of
        // receiving pushed updates.
        startLegacyLocationUpdate()
    }
}
