// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location, not served by any registry here).
package com.google.android.gms.location;

import androidx.annotation.NonNull;

/** How often and how precisely locations are wanted. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 60 * 60 * 1000L;

    private LocationRequest() {
    }

    /** A request with the library's defaults: balanced power, one hour apart. */
    @NonNull
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public int getPriority() {
        return mPriority;
    }

    // The library's setters return the request for chaining; the one caller uses Kotlin property
    // syntax, which needs plain setters.
    public void setPriority(int priority) {
        // Any int is kept; the library throws IllegalArgumentException for an unknown priority.
        mPriority = priority;
    }

    /** Wanted time between updates, in ms. */
    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        mInterval = millis;
    }
}
