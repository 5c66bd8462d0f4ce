// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, not served by any registry here).
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;

/** Entry point of the location APIs. */
public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    private LocationServices() {
    }

    /** A fused location client answered from the platform LocationManager. */
    @NonNull
    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull Context context) {
        return new FusedLocationProviderClient(context);
    }
}
