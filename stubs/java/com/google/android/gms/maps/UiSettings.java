// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

/**
 * The map's gesture and control switches. A map without tiles draws no controls, so only the
 * scroll-gesture switch is kept (with the library's default, on); the other switches change
 * nothing.
 */
public final class UiSettings {

    private boolean mScrollGestures = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGestures;
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
