// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

/** The map's gesture and control switches, with the library's defaults. */
public final class UiSettings {

    private boolean mScrollGestures = true;
    private boolean mZoomGestures = true;
    private boolean mTiltGestures = true;
    private boolean mRotateGestures = true;
    private boolean mCompass = true;
    private boolean mMyLocationButton = true;
    private boolean mZoomControls = false;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
        mZoomGestures = enabled;
        mTiltGestures = enabled;
        mRotateGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoomGestures;
    }

    public boolean isTiltGesturesEnabled() {
        return mTiltGestures;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGestures;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompass;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButton = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButton;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControls;
    }
}
