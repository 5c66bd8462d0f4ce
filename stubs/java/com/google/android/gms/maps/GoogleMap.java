// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps its markers, camera, UI settings and my-location state, and its
 * view (MapView) shows the open info window. Camera animations finish at once.
 */
public final class GoogleMap {

    /** Hears how a camera animation ended. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2.0f;
    /**
     * Fixed here; the library's maximum zoom depends on place and map type.
     */
    private static final float MAX_ZOOM = 21.0f;

    private final Marker.InfoWindowHost mInfoWindowHost;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean mMyLocationEnabled;
    private LocationSource mLocationSource;
    private boolean mLocationSourceActive;

    /** What the location source is given while my-location is on; a map without tiles draws no dot. */
    private final LocationSource.OnLocationChangedListener mMyLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            };

    GoogleMap(@NonNull Marker.InfoWindowHost infoWindowHost) {
        mInfoWindowHost = infoWindowHost;
    }

    @NonNull
    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    @NonNull
    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = new Marker(mInfoWindowHost, options);
        mMarkers.add(marker);
        return marker;
    }

    @NonNull
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(@NonNull CameraUpdate update) {
        CameraPosition next = update.apply(mCameraPosition);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        mCameraPosition = zoom == next.zoom ? next
                : new CameraPosition(next.target, zoom, next.tilt, next.bearing);
    }

    public void animateCamera(@NonNull CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(@NonNull CameraUpdate update, @Nullable CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // Called before animateCamera returns; the library calls it later, when the animation
            // ends.
            callback.onFinish();
        }
    }

    public void animateCamera(@NonNull CameraUpdate update, int durationMs, @Nullable CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        animateCamera(update, callback);
    }

    /** Animations end at once, so there is never one to stop. */
    public void stopAnimation() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here; the library throws SecurityException without location
        // permission.
        mMyLocationEnabled = enabled;
        updateLocationSource();
    }

    /** Sets where my location comes from; null for the default source, which has none here. */
    public void setLocationSource(@Nullable LocationSource source) {
        if (mLocationSourceActive) {
            mLocationSourceActive = false;
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        updateLocationSource();
    }

    private void updateLocationSource() {
        boolean wanted = mMyLocationEnabled && mLocationSource != null;
        if (wanted && !mLocationSourceActive) {
            mLocationSourceActive = true;
            mLocationSource.activate(mMyLocationListener);
        } else if (!wanted && mLocationSourceActive) {
            mLocationSourceActive = false;
            mLocationSource.deactivate();
        }
    }
}
