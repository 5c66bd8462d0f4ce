// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, not served by any registry here).
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** What GoogleMap.addMarker puts on the map: a position, a title and a snippet. */
public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    public MarkerOptions() {
    }

    @NonNull
    public MarkerOptions position(@NonNull LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = latLng;
        return this;
    }

    @NonNull
    public MarkerOptions title(@Nullable String title) {
        mTitle = title;
        return this;
    }

    @NonNull
    public MarkerOptions snippet(@Nullable String snippet) {
        mSnippet = snippet;
        return this;
    }

    @Nullable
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
}
