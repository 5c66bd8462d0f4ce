/*
 * Reads and writes cached JSON for a TmbTixGroup in the shared URL cache, keyed by the group's
 * absolute url. The "with update time" read passes ts_update to the cache lookup, the other looks
 * up by url alone, and a write stores ts_update with the body.
 */
package com.branerex.manager.db;

import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.util.TmbJSON;

public class TixGroupCacheManager {

    public static String getTixGroupResultWithUpdateTime(final TmbTixGroup aTixGroup) {
        return getTixGroupResult(aTixGroup, true);
    }

    public static String getTixGroupResultWithoutUpdateTIme(final TmbTixGroup aTixGroup) {
        return getTixGroupResult(aTixGroup, false);
    }

    public static String getTixGroupResult(final TmbTixGroup aTixGroup, boolean update) {
        final String u = aTixGroup.absUrl();
        // The update flag only chooses which select overload of URLCacheOpenHelper runs.
        return (update) ? URLCacheOpenHelper.getInstance().select(u, aTixGroup.ts_update) : URLCacheOpenHelper.getInstance().select(u);
    }

    public static boolean setTixGroupResultIfOk(final TmbTixGroup aTixGroup, final TmbJSON aJson) {
        // Only a non-null response whose status is ok is cached; the return value tells the caller
        // whether the write happened.
        if (aJson != null && aJson.isStatusOk()) {
            final String json = aJson.toString();
            final String u = aTixGroup.absUrl();
            URLCacheOpenHelper.getInstance().replace(u, json, aTixGroup.ts_update);
            return true;
        }
        return false;
    }
}
