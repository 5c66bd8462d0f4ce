// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps, not served by any registry here).
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

/** Where the camera looks: target, zoom, tilt (0..90 degrees) and bearing (0..360 degrees). */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(@NonNull LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        if (tilt < 0.0f || tilt > 90.0f) {
            throw new IllegalArgumentException("Tilt needs to be between 0 and 90 inclusive: " + tilt);
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt + 0.0f;
        this.bearing = (bearing <= 0.0f ? (bearing % 360.0f) + 360.0f : bearing) % 360.0f;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target)
                && Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom)
                && Float.floatToIntBits(tilt) == Float.floatToIntBits(other.tilt)
                && Float.floatToIntBits(bearing) == Float.floatToIntBits(other.bearing);
    }

    @Override
    public int hashCode() {
        int h = target.hashCode();
        h = 31 * h + Float.floatToIntBits(zoom);
        h = 31 * h + Float.floatToIntBits(tilt);
        return 31 * h + Float.floatToIntBits(bearing);
    }

    @NonNull
    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom;
        private float mTilt;
        private float mBearing;

        public Builder() {
        }

        public Builder(@NonNull CameraPosition previous) {
            mTarget = previous.target;
            mZoom = previous.zoom;
            mTilt = previous.tilt;
            mBearing = previous.bearing;
        }

        @NonNull
        public Builder target(@NonNull LatLng location) {
            mTarget = location;
            return this;
        }

        @NonNull
        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        @NonNull
        public Builder tilt(float tilt) {
            mTilt = tilt;
            return this;
        }

        @NonNull
        public Builder bearing(float bearing) {
            mBearing = bearing;
            return this;
        }

        @NonNull
        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
        }
    }
}
