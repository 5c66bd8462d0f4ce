// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location, not served by
// any registry here). Answered from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location updates from the platform LocationManager: high accuracy listens to the GPS and
 * network providers, the other priorities to the network provider (GPS when there is no network
 * provider), no-power to the passive provider. The library's methods return a Task; the callers
 * here ignore it, so these return nothing. Without location permission nothing is registered,
 * as the library's request fails then.
 */
public class FusedLocationProviderClient {

    private final LocationManager mLocationManager;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<LocationCallback, LocationListener>();

    FusedLocationProviderClient(@NonNull Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(@NonNull LocationRequest request,
            @Nullable final LocationCallback callback, @Nullable Looper looper) {
        // A null callback is ignored here, whereas the library rejects it.
        if (callback == null || mLocationManager == null) {
            return;
        }
        removeLocationUpdates(callback);

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }
        };
        Looper callbackLooper = looper != null ? looper
                : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        try {
            for (String provider : providersFor(request.getPriority())) {
                mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, callbackLooper);
            }
            mListeners.put(callback, listener);
        } catch (SecurityException e) {
            mLocationManager.removeUpdates(listener);
        }
    }

    public void removeLocationUpdates(@Nullable LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
    }

    private List<String> providersFor(int priority) {
        List<String> all = mLocationManager.getAllProviders();
        List<String> chosen = new ArrayList<String>();
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            if (all.contains(LocationManager.PASSIVE_PROVIDER)) {
                chosen.add(LocationManager.PASSIVE_PROVIDER);
            }
            return chosen;
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            chosen.add(LocationManager.NETWORK_PROVIDER);
        }
        if (all.contains(LocationManager.GPS_PROVIDER)
                && (priority == LocationRequest.PRIORITY_HIGH_ACCURACY || chosen.isEmpty())) {
            chosen.add(LocationManager.GPS_PROVIDER);
        }
        return chosen;
    }
}
