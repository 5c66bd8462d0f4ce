package com.branerex.model.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point with the map zoom to show it at and a search radius in metres. NotFound stands for "no
 * position"; it stays the same instance after serialization, so callers may compare with ==.
 */
public class GPS implements Serializable {

    private static final long serialVersionUID = -3468503224530853618L;

    /** Map zoom used when none is given. */
    public static final int DEFAULT_ZOOM = 15;

    /**
     * A flag marks NotFound, because 0,0 is a real point. The -1 zoom is never a valid map zoom.
     */
    public static final GPS NotFound = new GPS(0, 0, -1, 0, true);

    /** Two points closer than this (in degrees, about 0.1 m) are the same place. */
    private static final double EPSILON = 0.000001;

    public final double lat;
    public final double lng;
    public final int zoom;
    public final int radius;
    private final boolean notFound;

    public GPS(double lat, double lng) {
        this(lat, lng, DEFAULT_ZOOM, 0);
    }

    public GPS(double lat, double lng, int zoom, int radius) {
        this(lat, lng, zoom, radius, false);
    }

    private GPS(double lat, double lng, int zoom, int radius, boolean notFound) {
        this.lat = lat;
        this.lng = lng;
        this.zoom = zoom;
        this.radius = radius;
        this.notFound = notFound;
    }

    public boolean isNotFound() {
        return notFound;
    }

    /**
     * Same place (zoom and radius are ignored); NotFound only equals NotFound.
     */
    public boolean isEqual(GPS other) {
        if (other == null) {
            return false;
        }
        // NotFound is never equal to a real point, even one at 0,0.
        if (notFound || other.notFound) {
            return notFound == other.notFound;
        }
        // Each axis is compared on its own, so the match area is a small box, not a circle.
        return Math.abs(lat - other.lat) < EPSILON && Math.abs(lng - other.lng) < EPSILON;
    }

    /**
     * "lat,lng" with six decimals, as the ll query parameter takes it, e.g. "22.279791,114.184836".
     */
    public static String formatLatLng(double lat, double lng) {
        // Locale.US keeps the decimal point a "." on devices whose locale writes a comma.
        return String.format(Locale.US, "%.6f,%.6f", lat, lng);
    }

    public String latLngString() {
        return formatLatLng(lat, lng);
    }

    /**
     * Deserializing NotFound gives back the shared instance, which keeps comparisons with ==
     * valid.
     */
    private Object readResolve() {
        return notFound ? NotFound : this;
    }

    @Override
    public String toString() {
        return notFound ? "GPS(NotFound)"
                : String.format(Locale.US, "GPS(%s, zoom: %d, radius: %d)", latLngString(), zoom, radius);
    }
}
