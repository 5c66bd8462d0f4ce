package com.branerex.enums.loc;

import android.content.Context;

import com.branerex.foundation.R;
import com.branerex.model.util.GPS;

/**
 * Districts of Hong Kong Island, each with the map point, zoom and search radius (metres) used
 * when searching there.
 */
public enum TmbHKI implements TmbDistrict {
    /**
     * Zoom and radius go together: zoom 14 with 625 m, 13 with 1250 m; one zoom step less doubles
     * the radius.
     */
    CAUSEWAY_BAY(R.string.loc_causewaybay, 22.279791, 114.184836, 14, 625),
    WAN_CHAI(R.string.loc_wanchai, 22.278688, 114.174856, 14, 625),
    ADMIRALTY(R.string.loc_admiralty, 22.279213, 114.164731, 14, 625),
    CENTRAL(R.string.loc_central, 22.282460, 114.158056, 14, 625),
    THE_PEAK(R.string.loc_thepeak, 22.272424, 114.143865, 13, 1250),
    STANLEY(R.string.loc_stanley, 22.217641, 114.214049, 13, 1250),
    CHAI_WAN(R.string.loc_chaiwan, 22.265181, 114.236925, 13, 1250);

    private final int nameResId;
    private final double lat;
    private final double lng;
    private final int zoom;
    private final int radius;

    TmbHKI(int nameResId, double lat, double lng, int zoom, int radius) {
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
        // A new GPS on each call, carrying the zoom and radius as well as the point.
        return new GPS(lat, lng, zoom, radius);
    }

    /**
     * The district at exactly this point (as a search's ll gives it back), or TmbDistrict.ALL.
     */
    public static TmbDistrict getDistrict(double lat, double lng) {
        GPS point = new GPS(lat, lng);
        // Any point off the listed ones, even one inside a district, gives ALL.
        for (TmbHKI district : values()) {
            if (district.gps().isEqual(point)) {
                return district;
            }
        }
        return TmbDistrict.ALL;
    }
}
