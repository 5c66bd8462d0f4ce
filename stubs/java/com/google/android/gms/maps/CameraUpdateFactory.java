// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Makes camera moves. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves to the given position. */
    @NonNull
    public static CameraUpdate newCameraPosition(@NonNull final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @NonNull
            @Override
            public CameraPosition apply(@NonNull CameraPosition current) {
                return cameraPosition;
            }
        });
    }

    /** Centres on latLng at the given zoom, keeping tilt and bearing. */
    @NonNull
    public static CameraUpdate newLatLngZoom(@NonNull final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @NonNull
            @Override
            public CameraPosition apply(@NonNull CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }
}
