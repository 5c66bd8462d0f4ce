/*
 * Keeps one shared location tracker that asks the network and GPS providers for a single fix,
 * caches latitude and longitude with a timestamp, and reports the fix through optional views and a
 * listener. getSharedManager creates the instance on the application context and may call start;
 * start goes through isGPSAvailable into initLocManager, then requestLocUpdate either reuses a
 * fresh cached fix or registers both listeners. Each listener removes itself after its first fix,
 * and a GPS fix also removes the network listener. The request flags record which registrations
 * are still pending, so stop removes only those.
 */
package com.branerex.model.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.branerex.common.TmbAppConfig;
import com.branerex.util.PermissionUtils;
import com.branerex.util.TmbLogger;

public class LocManager {

	private static final TmbLogger logger = TmbLogger.getInstance(LocManager.class.getSimpleName());

	private static final long LATLNG_EXPIRY_MS = TmbAppConfig.LATLNG_EXPIRY_MS;

	/**
	 * Created lazily by getSharedManager and never reset, so every caller shares the same fix,
	 * listeners and views.
	 */
	private static LocManager sharedManager = null;

	private Context mContext;

	/**
	 * Time of the last fix in ms; -1 until one arrives, but isGPSReady already rejects that case
	 * through the null lat/lng check.
	 */
	private long lastUpdate = -1;

	private LocationManager locManager;

	private LocationListener networkLocListener = null;
	private LocationListener gpsLocListener = null;

	/**
	 * Both are set in requestLocUpdate and each is cleared when its listener fires or stop runs.
	 */
	private boolean isRequestingLocationUpdatesFromNetwork = false;
	private boolean isRequestingLocationUpdatesFromGPS = false;

	/**
	 * Views from the latest requestLocUpdate call; onLocReady hides the first and shows the
	 * second, each only if non-null.
	 */
	private View loadingView = null;
	private View loadedView = null;

	/**
	 * Null until the first listener callback writes them; isGPSReady and onLocReady read them.
	 */
	public Double lat = null;
	public Double lng = null;

	private LocManager.OnLocReadyListener onLocReadyListener;

	private LocManager(Context c) {
		mContext = c;
	}

	/**
	 * Keeps any listener set earlier, while the other overload replaces it, even with null.
	 */
	public static LocManager getSharedManager(Context c, boolean autoStart) {
		if (LocManager.sharedManager == null)
			LocManager.sharedManager = new LocManager(c.getApplicationContext());
		if (autoStart)
			LocManager.sharedManager.start();
		return LocManager.sharedManager;
	}

	public static LocManager getSharedManager(Context c, boolean autoStart, LocManager.OnLocReadyListener locReadyListener) {
		if (LocManager.sharedManager == null)
			LocManager.sharedManager = new LocManager(c.getApplicationContext());
		LocManager.sharedManager.onLocReadyListener = locReadyListener;
		if (autoStart)
			LocManager.sharedManager.start();
		return LocManager.sharedManager;
	}

	/**
	 * Returns false without permission or a LocationManager; otherwise it builds each listener
	 * once and reuses it, so removeUpdates gets the same instance that was registered.
	 */
	private boolean initLocManager() {
		logger.debug("initLocManager()");

		// Either fine or coarse permission is enough to continue.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		if (locManager == null)
			locManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		if (locManager == null)
			return false;

		if (networkLocListener == null) {
			// Define a listener that responds to location updates
			networkLocListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					logger.debug("onLocationChanged(location: %s)", location);
					if (!PermissionUtils.checkLocationManagerPermission(mContext)) {
						return;
					}

					// Stop listening to location update from network
					isRequestingLocationUpdatesFromNetwork = false;
					locManager.removeUpdates(this);

					lat = location.getLatitude();
					lng = location.getLongitude();
					// Timestamp of this fix, which isGPSReady compares against LATLNG_EXPIRY_MS.
					lastUpdate = System.currentTimeMillis();

					onLocReady();
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
		}

		if (gpsLocListener == null) {
			gpsLocListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					logger.debug("onLocationChanged(location: %s)", location);
					if (!PermissionUtils.checkLocationManagerPermission(mContext)) {
						return;
					}

					// Stop listening to location update from network
					isRequestingLocationUpdatesFromNetwork = false;
					// A GPS fix ends the whole request by removing the network listener too, while
					// a network fix leaves GPS registered so a later GPS fix replaces the cached
					// one.
					locManager.removeUpdates(networkLocListener);

					isRequestingLocationUpdatesFromGPS = false;
					locManager.removeUpdates(this);

					lat = location.getLatitude();
					lng = location.getLongitude();
					lastUpdate = System.currentTimeMillis();

					onLocReady();
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
		}

		return true;
	}

	private void onLocReady() {
		logger.debug("onLocReady()");
		if (loadingView != null)
			loadingView.setVisibility(View.INVISIBLE);
		if (loadedView != null)
			loadedView.setVisibility(View.VISIBLE);
		if (onLocReadyListener != null)
			onLocReadyListener.onLocReady(lat, lng);
	}

	// GPS permission required
	public void start() {
		logger.debug("start()");
		// Also skips the request when the GPS provider is disabled, even if the network provider
		// could give a fix.
		if (!PermissionUtils.checkGPSProviderPermission(mContext)) {
			return;
		}

		if (isGPSAvailable()) {
			requestLocUpdate();
		}
	}

	public void stop() {
		if (!PermissionUtils.checkLocationManagerPermission(mContext)) {
			return;
		}

		// The flags keep removeUpdates from running for listeners that already fired or were never
		// registered.
		if (isRequestingLocationUpdatesFromNetwork) {
			isRequestingLocationUpdatesFromNetwork = false;
			if (locManager != null)
				locManager.removeUpdates(networkLocListener);
		}
		if (isRequestingLocationUpdatesFromGPS) {
			isRequestingLocationUpdatesFromGPS = false;
			if (locManager != null)
				locManager.removeUpdates(gpsLocListener);
		}
	}

	// GPS permission required
	public boolean isGPSAvailable() {
		// This is the path from start into initLocManager, which must run before locManager is
		// used.
		if (!initLocManager()) {
			return false;
		}
		return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isGPSReady() {
		// Example: for a fix taken 5000 ms ago and an expiry above 5000 this is true; Math.abs
		// also counts a clock set back as a distance from the fix.
		return lat != null && lng != null && Math.abs(System.currentTimeMillis() - lastUpdate) < LATLNG_EXPIRY_MS;
	}

	public void removeOnLocReadyListener() {
		this.onLocReadyListener = null;
	}

	public void requestLocUpdate() {
		logger.debug("requestLocUpdate()");
		requestLocUpdate(null, null);
	}

	// GPS permission required
	public void requestLocUpdate(View loadingView, View loadedView) {
		logger.debug("requestLocUpdate(loadingView: %s, loadedView: %s)", loadingView, loadedView);

		if (!PermissionUtils.checkLocationManagerPermission(mContext)) {
			return;
		}

		if (!initLocManager()) {
			return;
		}

		this.loadingView = loadingView;
		this.loadedView = loadedView;

		logger.debug("isGPSReady(): %s", isGPSReady());
		// A fresh fix is reported at once through the new views and listener, without registering
		// listeners.
		if (isGPSReady()) {

			// GPS is already ready, skip once again request for update
			onLocReady();

		} else {

			// Loading state is shown only when both views are given, though onLocReady later
			// updates whichever one is non-null.
			if (loadingView != null && loadedView != null) {
				loadingView.setVisibility(View.VISIBLE);
				loadedView.setVisibility(View.INVISIBLE);
			}

			// Set before registering, so they stay true if a registration throws and stop will
			// still call removeUpdates.
			isRequestingLocationUpdatesFromNetwork = true;
			isRequestingLocationUpdatesFromGPS = true;
			// Asks for updates at most every 1000 ms and 10 m; whichever provider fires first
			// reports the fix.
			try {
				// Register the listener with the Location Manager to receive location updates
				locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, networkLocListener);
				// Register the listener with the Location Manager to receive location updates
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, gpsLocListener);
			} catch (Exception e) {
				// registration failures are ignored
			}
		}
	}

	public static interface OnLocReadyListener {

		public void onLocReady(Double lat, Double lng);
	}
}
