package com.branerex.enums.loc;

import android.content.Context;

import com.branerex.foundation.R;
import com.branerex.model.util.GPS;

/**
 * Districts of the New Territories and islands, each with the map point, zoom and search radius (metres) used
 * when searching there.
 */
public enum TmbNT implements TmbDistrict {
    /**
     * Zoom 12 pairs with 2500 m, twice the 1250 m of zoom 13, for the wider districts and islands.
     */
    TSEUNG_KWAN_O(R.string.loc_tseungkwano, 22.310090, 114.265303, 12, 2500),
    SHA_TIN(R.string.loc_shatin, 22.380305, 114.192719, 13, 1250),
    TSUEN_WAN(R.string.loc_tsuenwan, 22.370675, 114.113828, 13, 1250),
    TUEN_MUN(R.string.loc_tuenmun, 22.389094, 113.972685, 12, 2500),
    YUEN_LONG(R.string.loc_yuenlong, 22.444787, 114.027602, 13, 1250),
    TAI_PO(R.string.loc_taipo, 22.450257, 114.172640, 13, 1250),
    SAI_KUNG(R.string.loc_saikung, 22.381946, 114.272837, 14, 625),
    CHEK_LAP_KOK(R.string.loc_cheklapkok, 22.307520, 113.935089, 12, 2500),
    CHEUNG_CHAU(R.string.loc_cheungchau, 22.206704, 114.028046, 12, 2500);

    private final int nameResId;
    private final double lat;
    private final double lng;
    private final int zoom;
    private final int radius;

    TmbNT(int nameResId, double lat, double lng, int zoom, int radius) {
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
        // A new GPS on each call, with the district's zoom and radius.
        return new GPS(lat, lng, zoom, radius);
    }

    /**
     * The district at exactly this point (as a search's ll gives it back), or TmbDistrict.ALL.
     */
    public static TmbDistrict getDistrict(double lat, double lng) {
        GPS point = new GPS(lat, lng);
        // Only a district's exact coordinates match; any other point gives ALL.
        for (TmbNT district : values()) {
            if (district.gps().isEqual(point)) {
                return district;
            }
        }
        return TmbDistrict.ALL;
    }
}
