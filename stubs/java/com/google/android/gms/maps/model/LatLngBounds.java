// Stand-in for com.google.android.gms.maps.model.LatLngBounds (play-services-maps, not served by any registry here).
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

/** A lat/lng rectangle; it may cross the 180th meridian (then southwest.longitude > northeast.longitude). */
public final class LatLngBounds {

    /**
     * Unlike the library's LatLngBounds, which compares corners in equals and hashCode, this stub
     * keeps Object's identity equality, so two bounds built from the same points are not equal.
     */
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(@NonNull LatLng southwest, @NonNull LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @NonNull
    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    /** Builds the smallest bounds that hold every included point. */
    public static final class Builder {
        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.NaN;
        private double mEast = Double.NaN;

        public Builder() {
        }

        @NonNull
        public Builder include(@NonNull LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(mWest)) {
                mWest = lng;
                mEast = lng;
            } else if (!containsLongitude(lng)) {
                // Grow on the side that makes the bounds narrower.
                if (mod360(mWest - lng) < mod360(lng - mEast)) {
                    mWest = lng;
                } else {
                    mEast = lng;
                }
            }
            return this;
        }

        @NonNull
        public LatLngBounds build() {
            if (Double.isNaN(mWest)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }

        private boolean containsLongitude(double lng) {
            if (mWest <= mEast) {
                return mWest <= lng && lng <= mEast;
            }
            return mWest <= lng || lng <= mEast;
        }

        private static double mod360(double value) {
            return ((value % 360.0) + 360.0) % 360.0;
        }
    }
}
