/*
 * Builds the rows of a location picker as four index-aligned lists: locArray and keyArray here,
 * plus textArray and textColorArray inherited from PickerModel. The constructor appends rows in a
 * fixed order, and the filter argument chooses which rows appear. Filter 0 gives every row, 1
 * gives only the three gray region rows, and 2 gives only the districts of the named subregion.
 * indexOfClosestLocationToGPSWithMaxRadius then scans the GPS rows for the one nearest a given
 * position.
 */
package com.branerex.model;

import android.content.Context;
import android.content.res.Resources;

import com.branerex.foundation.R;
import com.branerex.model.util.GPS;

import java.util.ArrayList;

public class LocPickerModel extends PickerModel {

    /**
     * Holds a GPS for each district row, and Boolean.TRUE or Boolean.FALSE for the non-district
     * rows, so callers must check the type before casting.
     */
    public ArrayList<Object> locArray;
    public ArrayList<String> keyArray;
    private Resources mResources;

    public static LocPickerModel modelWithMajorLocations(final Context context) {
        // Uses filter 0, so the full list is built; the region argument is passed along but the
        // constructor never reads it.
        return modelWithMajorLocations(context, "hk", 0);
    }

    public static LocPickerModel modelWithMajorLocations(final Context context,
            final String region, final int filter) {
        return LocPickerModel.modelWithMajorLocations(context, region, filter, "");

    }

    public static LocPickerModel modelWithMajorLocations(final Context context,
            final String region, final int filter, final String subregion) {
        final LocPickerModel model = new LocPickerModel(context, region, filter, subregion);
        return model;
    }

    public LocPickerModel(final Context context, final String region, final int filter,
            final String subregion) {
        super();

        // ArrayList's capacity constructor throws IllegalArgumentException on a negative value, so
        // a negative size() falls back to the default capacity.
        if (this.size() < 0) {
            this.locArray = new ArrayList<Object>();
            this.keyArray = new ArrayList<String>();
        } else {
            this.locArray = new ArrayList<Object>(this.size());
            this.keyArray = new ArrayList<String>(this.size());
        }

        // Must be set before any addLocation call, because addLocation resolves each label through
        // these resources.
        mResources = context.getResources();

        // The "anywhere" and "nearby" rows appear only in the full list.
        if (filter == 0) {
            this.addLocation(Boolean.TRUE, "anywhere", R.string.loc_anywhere, PickerModel.blueColor());

            this.addLocation(Boolean.TRUE, "nearby", R.string.opt_nearby, PickerModel.blueColor());
        }

        if (filter == 0 || (filter == 1)) {
            this.addLocation(Boolean.FALSE, "hki", R.string.loc_hki, PickerModel.grayColor());
        }

        // With filter 2 the subregion is dereferenced, so it must be non-null; with filter 0 or 1
        // short-circuiting never touches it. For example, filter 2 with "kln" yields only the
        // seven Kowloon rows, and any filter other than 0, 1 or 2 yields an empty list.
        if (filter == 0 || (filter == 2 && subregion.equals("hki"))) {
            this.addLocation(new GPS(22.279791, 114.184836, 14, 625), "causewaybay",
                    R.string.loc_causewaybay, PickerModel.blackColor());

            this.addLocation(new GPS(22.278688, 114.174856, 14, 625), "wanchai",
                    R.string.loc_wanchai, PickerModel.blackColor());

            this.addLocation(new GPS(22.279213, 114.164731, 14, 625), "admiralty",
                    R.string.loc_admiralty, PickerModel.blackColor());

            this.addLocation(new GPS(22.282460, 114.158056, 14, 625), "central",
                    R.string.loc_central, PickerModel.blackColor());

            this.addLocation(new GPS(22.272424, 114.143865, 13, 1250), "thepeak",
                    R.string.loc_thepeak, PickerModel.blackColor());

            this.addLocation(new GPS(22.217641, 114.214049, 13, 1250), "stanley",
                    R.string.loc_stanley, PickerModel.blackColor());

            this.addLocation(new GPS(22.265181, 114.236925, 13, 1250), "chaiwan",
                    R.string.loc_chaiwan, PickerModel.blackColor());
        }

        if (filter == 0 || (filter == 1)) {
            this.addLocation(Boolean.FALSE, "kln", R.string.loc_kln, PickerModel.grayColor());
        }

        if (filter == 0 || (filter == 2 && subregion.equals("kln"))) {
            this.addLocation(new GPS(22.296174, 114.172904, 13, 1250),
                    "tsimshatsui", R.string.loc_tsimshatsui, PickerModel.blackColor());

            this.addLocation(new GPS(22.319214, 114.170165, 14, 625),
                    "mongkok", R.string.loc_mongkok, PickerModel.blackColor());

            this.addLocation(new GPS(22.304860, 114.186530, 13, 1250),
                    "hunghom", R.string.loc_hunghom, PickerModel.blackColor());

            this.addLocation(new GPS(22.304071, 114.161100, 13, 1250),
                    "westkowloon", R.string.loc_westkowloon, PickerModel.blackColor());

            this.addLocation(new GPS(22.334050, 114.168204, 14, 625),
                    "shekkipmei", R.string.loc_shekkipmei, PickerModel.blackColor());

            this.addLocation(new GPS(22.323742, 114.211353, 13, 1250),
                    "kowloonbay", R.string.loc_kowloonbay, PickerModel.blackColor());

            this.addLocation(new GPS(22.312188, 114.226540, 14, 625),
                    "kwuntong", R.string.loc_kwuntong, PickerModel.blackColor());
        }

        if (filter == 0 || (filter == 1)) {
            this.addLocation(Boolean.FALSE, "nt", R.string.loc_nt, PickerModel.grayColor());
        }

        if (filter == 0 || (filter == 2 && subregion.equals("nt"))) {
            this.addLocation(new GPS(22.310090, 114.265303, 12, 2500),
                    "tseungkwano", R.string.loc_tseungkwano, PickerModel.blackColor());

            this.addLocation(new GPS(22.380305, 114.192719, 13, 1250),
                    "shatin", R.string.loc_shatin, PickerModel.blackColor());

            this.addLocation(new GPS(22.370675, 114.113828, 13, 1250),
                    "tsuenwan", R.string.loc_tsuenwan, PickerModel.blackColor());

            this.addLocation(new GPS(22.389094, 113.972685, 12, 2500),
                    "tuenmun", R.string.loc_tuenmun, PickerModel.blackColor());

            this.addLocation(new GPS(22.444787, 114.027602,
                    13, 1250), "yuenlong", R.string.loc_yuenlong, PickerModel.blackColor());

            this.addLocation(new GPS(22.450257, 114.172640, 13, 1250),
                    "taipo", R.string.loc_taipo, PickerModel.blackColor());

            this.addLocation(new GPS(22.381946, 114.272837, 14, 625),
                    "saikung", R.string.loc_saikung, PickerModel.blackColor());

            this.addLocation(new GPS(22.307520, 113.935089, 12, 2500),
                    "cheklapkok", R.string.loc_cheklapkok, PickerModel.blackColor());

            this.addLocation(new GPS(22.206704, 114.028046, 12, 2500),
                    "cheungchau", R.string.loc_cheungchau, PickerModel.blackColor());
        }

    }

    /**
     * Appends one entry to each of the four lists together, so index i refers to the same row in
     * all of them; adding to only some lists would misalign every later row.
     */
    private void addLocation(final Object gps, final String key, final int textResID,
            final int color) {
        this.locArray.add(gps);
        this.keyArray.add(key);
        this.textArray.add(mResources.getString(textResID));
        this.textColorArray.add(Integer.valueOf(color));
    }

    public int indexOfClosestLocationToGPS(final GPS gps) {
        // The default search radius is 2500 metres.
        return this.indexOfClosestLocationToGPSWithMaxRadius(gps, 2500);
    }

    /**
     * Returns -1 when gps is null, when gps is marked not found, or when no GPS row lies strictly
     * inside the radius. After each hit the radius shrinks to that distance rounded to the nearest
     * metre, so a later row replaces the current one only if it is below that rounded value. On an
     * exact tie the earlier index is kept.
     */
    public int indexOfClosestLocationToGPSWithMaxRadius(final GPS gps, int radius) {
        int idx = -1;
        if (gps != null && !gps.isNotFound()) {
            double distance;

            for (int i = 0; i < locArray.size(); i++) {
                Object obj = locArray.get(i);
                if (obj instanceof GPS) {
                    GPS locGPS = (GPS) obj;
                    if (!locGPS.isNotFound()) {
                        // great-circle distance in metres (spherical law of cosines)
                        distance = Math.sin(gps.lat * Math.PI / 180) * Math.sin(locGPS.lat * Math.PI / 180) + Math.cos(gps.lat * Math.PI / 180) * Math.cos(locGPS.lat * Math.PI / 180) * Math.cos((gps.lng - locGPS.lng) * Math.PI / 180);
                        // Floating-point rounding can push the cosine slightly past ±1, and
                        // Math.acos would then return NaN. Because NaN < radius is false, that row
                        // would otherwise be skipped even when it is the nearest.
                        if (distance > 1.0d) {
                            distance = 1.0d;
                        } else if (distance < -1.0d) {
                            distance = -1.0d;
                        }
                        // Converts the central angle to metres: radians to degrees, times 60 for
                        // nautical miles, times 1.1515 for statute miles, times 1.609344 for
                        // kilometres, times 1000. For example, an angle of 0.01° gives 0.6 nmi,
                        // then 0.6909 mi, then 1.1119 km, about 1112 m.
                        distance = Math.acos(distance) * 180.0d / Math.PI * 60.0d * 1.1515d * 1.609344d * 1000;
                        
                        if (distance < radius) {
                            // Continuing that example, a first hit at 1111.9 m with the default
                            // radius sets the radius to 1112 and records this index.
                            radius = (int) (0.5d + distance);
                            idx = i;
                        }
                    }
                }
            }
        }

        return idx;
    }

}
