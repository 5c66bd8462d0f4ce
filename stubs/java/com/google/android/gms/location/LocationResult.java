// Stand-in for com.google.android.gms.location.LocationResult (play-services-location, not served by any registry here).
package com.google.android.gms.location;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One or more locations, oldest first. */
public final class LocationResult {

    private final List<Location> mLocations;

    private LocationResult(List<Location> locations) {
        mLocations = Collections.unmodifiableList(new ArrayList<Location>(locations));
    }

    @NonNull
    public static LocationResult create(@NonNull List<Location> locations) {
        return new LocationResult(locations);
    }

    /** The newest location, or null when there is none. */
    @Nullable
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }

    @NonNull
    public List<Location> getLocations() {
        return mLocations;
    }
}
