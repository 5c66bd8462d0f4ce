/*
 * Kowloon's search districts: each constant carries a name resource and a map point with zoom and
 * radius. gps() builds the point a search sends, and getDistrict maps a point back to its district
 * by comparing it with each constant's point.
 */
package com.branerex.enums.loc;

import android.content.Context;

import com.branerex.foundation.R;
import com.branerex.model.util.GPS;

/**
 * Districts of Kowloon, each with the map point, zoom and search radius (metres) used
 * when searching there.
 */
public enum TmbKLN implements TmbDistrict {
    /**
     * Zoom 14 always pairs with radius 625 and zoom 13 with 1250, so each zoom step out doubles
     * the radius.
     */
    TSIM_SHA_TSUI(R.string.loc_tsimshatsui, 22.296174, 114.172904, 13, 1250),
    MONG_KOK(R.string.loc_mongkok, 22.319214, 114.170165, 14, 625),
    HUNG_HOM(R.string.loc_hunghom, 22.304860, 114.186530, 13, 1250),
    WEST_KOWLOON(R.string.loc_westkowloon, 22.304071, 114.161100, 13, 1250),
    SHEK_KIP_MEI(R.string.loc_shekkipmei, 22.334050, 114.168204, 14, 625),
    KOWLOON_BAY(R.string.loc_kowloonbay, 22.323742, 114.211353, 13, 1250),
    KWUN_TONG(R.string.loc_kwuntong, 22.312188, 114.226540, 14, 625);

    private final int nameResId;
    private final double lat;
    private final double lng;
    private final int zoom;
    private final int radius;

    TmbKLN(int nameResId, double lat, double lng, int zoom, int radius) {
        this.nameResId = nameResId;
        this.lat = lat;
        this.lng = lng;
        this.zoom = zoom;
        this.radius = radius;
    }

    @Override
    public String name(Context context) {
        return context.getResources().getString(nameResId);
    }

    @Override
    public GPS gps() {
        // Builds a new GPS on every call; getDistrict compares it with a point built from lat and
        // lng only.
        return new GPS(lat, lng, zoom, radius);
    }

    /**
     * The district at exactly this point (as a search's ll gives it back), or TmbDistrict.ALL.
     */
    public static TmbDistrict getDistrict(double lat, double lng) {
        GPS point = new GPS(lat, lng);
        for (TmbKLN district : values()) {
            // The first district in declaration order whose point matches wins; with no match the
            // result is ALL.
            if (district.gps().isEqual(point)) {
                return district;
            }
        }
        return TmbDistrict.ALL;
    }
}
