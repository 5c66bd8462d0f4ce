/*
 * Groups locations under an oid and name parsed from JSON, and finds a location for a GPS point
 * across all groups. Groups come from the config when set, otherwise from the bundled
 * default_locs.json; both lookups fall back to TmbLoc.ALL.
 */
package com.branerex.model.obj;

import com.branerex.common.TmbApp;
import com.branerex.model.TmbConfig;
import com.branerex.model.util.GPS;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Branerex Location Group Object
 * 
 * 
 */
public class TmbLocGroup implements Serializable {

    private static final long serialVersionUID = 5715006882067208336L;

    // oid for group
    public String oid                          = "";
    public String name                         = "";
    /**
     * Shared empty list until the JSON constructor replaces it.
     */
    public List<TmbLoc> children               = Collections.emptyList();

    public TmbLocGroup(TmbJSON json) {
        if (json != null) {
            oid      = json.stringWithPathString("oid");
            name     = json.stringWithPathString("name");
            TmbJSON childrenJson = json.jsonWithPathString("children");
            children = TmbLoc.locsWithJSON(childrenJson);
        }
    }

    /**
     * public static method for retrieving the configured loc groups, or the default ones
     * 
     * @return
     */
    public static List<TmbLocGroup> getLocGroups() {
        TmbConfig config = TmbConfig.get();
        List<TmbLocGroup> list = null;
        if (config.mLocGroups == null) {
            // Read and parsed again on each call while the config has no groups.
            TmbJSON json = FileUtils.jsonWithFile(TmbApp.get(), "default_locs.json");
            list = locGroupsWithJSON(json);
        } else {
            list = config.mLocGroups;
        }
        return list;
    }

    public static TmbLocGroup locGroupWithJSON(TmbJSON json) {
        TmbLocGroup locGroup = new TmbLocGroup(json);
        return locGroup;
    }

    public static List<TmbLocGroup> locGroupsWithJSON(TmbJSON json) {
        List<TmbLocGroup> locStrucs = new ArrayList<TmbLocGroup>();
        if (json != null) {
            for (int i = 0; i < json.size(); ++i) {
                TmbJSON item = json.jsonAtIndex(Integer.valueOf(i));
                TmbLocGroup locGroup = locGroupWithJSON(item);
                locStrucs.add(locGroup);
            }
        }
        return locStrucs;
    }

    /**
     * Compare the gps with all the locs and return the found one
     * 
     * @param gps
     * @return the matching loc object, or TmbLoc.ALL if none matches
     */
    public static TmbLoc getLoc(GPS gps) {
        for (TmbLocGroup group : getLocGroups()) {
            for (TmbLoc loc : group.children) {
                // The first location in group order whose coordinates isEqual the point wins.
                if (loc.gps().isEqual(gps)) {
                    return loc;
                }
            }
        }
        return TmbLoc.ALL;
    }

    public static TmbLoc locOfClosestLocationToGPSWithMaxRadius(GPS originGPS) {
        TmbLoc closestTmbLoc = TmbLoc.ALL;
        if (originGPS != null && !originGPS.isNotFound()) {
            // Search radius in meters; only locations strictly closer than this are candidates.
            final int minMeter = 2500;
            int best_meter = minMeter;

            for (TmbLocGroup group : getLocGroups()) {
                for (TmbLoc loc : group.children) {
                    GPS targetGPS = loc.gps();
                    if(targetGPS.isNotFound()){
                        continue;
                    }
                    double theta = originGPS.lng - targetGPS.lng;
                    // Spherical law of cosines with degrees converted to radians; the value is the
                    // cosine of the central angle.
                    double dist = Math.sin(originGPS.lat * Math.PI / 180.0)
                            * Math.sin(targetGPS.lat * Math.PI / 180.0) + Math.cos(originGPS.lat * Math.PI / 180.0)
                            * Math.cos(targetGPS.lat * Math.PI / 180.0) * Math.cos(theta * Math.PI / 180.0);
                    // Floating-point rounding can push the value just past ±1, where Math.acos
                    // returns NaN.
                    if (dist > +1) dist = +1;
                    if (dist < -1) dist = -1;
                    dist = Math.acos(dist) * 180.0 / Math.PI;
                    // Degrees of arc times 60 give nautical miles and times 1.1515 statute miles,
                    // then 1.609344 km and 1000 m, so one degree is about 111,189 m and the 2500 m
                    // limit about 0.0225 degrees.
                    dist = dist * 60.0 * 1.1515;
                    dist = dist * 1.609344 * 1000.0; // in meters

                    if (dist < best_meter) {
                        // round off;
                        best_meter = (int) (dist + 0.5);
                        closestTmbLoc = loc;
                    }
                }
            }
        }
        return closestTmbLoc;
    }
}
