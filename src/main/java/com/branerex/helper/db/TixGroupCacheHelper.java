/*
 * Reads and stores a ticket group's JSON response in the shared URL cache, keyed by the group's
 * absolute url. Reads either pass the group's ts_update to the cache or ignore it. Writes store
 * the response with ts_update and happen only for responses whose status is OK.
 */
package com.branerex.helper.db;

import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.util.TmbJSON;

public class TixGroupCacheHelper {
	
	public static String getTixGroupResultWithUpdateTIme(TmbTixGroup tixGroup) {
		return getTixGroupResult(tixGroup, true);
	}
	public static String getTixGroupResultWithoutUpdateTIme(TmbTixGroup tixGroup) {
		return getTixGroupResult(tixGroup, false);
	}
	public static String getTixGroupResult(TmbTixGroup tixGroup, boolean requireUpdateTime) {
		String result = null;
		String url = tixGroup.absUrl();
		if (requireUpdateTime) {
			result = URLCacheOpenHelper.getInstance().select(url, tixGroup.ts_update);
		}else{
			result = URLCacheOpenHelper.getInstance().select(url);
		}
		
		return result;
	}
	/**
	 * A response that is null or not OK leaves the cache untouched and returns false; otherwise
	 * the url's entry is replaced.
	 */
	public static boolean setTixGroupResultIfOk(TmbTixGroup tixGroup, TmbJSON tmbJSON) {
		boolean success = false;
		if (tmbJSON != null && tmbJSON.isStatusOk()) {
			String result = tmbJSON.toString();
			String url = tixGroup.absUrl();
			URLCacheOpenHelper.getInstance().replace(url, result, tixGroup.ts_update);
			success = true;
		}
		return success;
	}
}
