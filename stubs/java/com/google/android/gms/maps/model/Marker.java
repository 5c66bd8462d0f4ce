// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, not served by any registry here).
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A marker on a GoogleMap. Its info window (title and snippet) is shown by the map's view; the
 * map passes in what shows it.
 */
public final class Marker {

    /** Shows or hides a marker's info window; given by the map that owns the marker. */
    public interface InfoWindowHost {
        void showInfoWindow(@NonNull Marker marker);

        void hideInfoWindow(@NonNull Marker marker);

        boolean isInfoWindowShown(@NonNull Marker marker);
    }

    private final InfoWindowHost mHost;
    /**
     * Fixed here; the library's Marker can be moved with setPosition and taken off with remove.
     */
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    public Marker(@NonNull InfoWindowHost host, @NonNull MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position required.");
        }
        mHost = host;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
    }

    @NonNull
    public LatLng getPosition() {
        return mPosition;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getSnippet() {
        return mSnippet;
    }

    /** Shows the info window; a marker with neither title nor snippet has none. */
    public void showInfoWindow() {
        if (mTitle != null || mSnippet != null) {
            mHost.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        mHost.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mHost.isInfoWindowShown(this);
    }
}
