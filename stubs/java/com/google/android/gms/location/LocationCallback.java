// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location, not served by any registry here).
package com.google.android.gms.location;

/** Receives the locations of FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
