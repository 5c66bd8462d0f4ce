/*
 * Parses tickets from "tixs" under "elem", but only when the response status is ok. countTix reads
 * the same path without building any objects. It returns -1 rather than 0 when the status is not
 * ok or the path is missing, so callers can tell a failed response from an empty one.
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbTix;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public class TmbTixGroupResult extends TmbOnePageResult {
	public List<TmbTix> mTixs = Collections.emptyList();
	
	private TmbTixGroupResult(TmbJSON json) {
		super(json);
		// A response that is not ok leaves mTixs empty, so isEmpty reports true.
		if (json != null && json.isStatusOk()) {
			TmbJSON elem = json.jsonWithPathString("elem");
			if (elem != null) mTixs = TmbTix.tixsWithJSON(elem.jsonWithPathString("tixs"));
		}
	}

	public static TmbTixGroupResult parse(final TmbJSON json) {
		return new TmbTixGroupResult(json);
	}
	public static int countTix(final TmbJSON json) {
		if (json != null && json.isStatusOk()) {
			TmbJSON elem = json.jsonWithPathString("elem");
			if (elem != null) {
				TmbJSON tix_list_json = elem.jsonWithPathString("tixs");
				if (tix_list_json != null) {
					return tix_list_json.size();
				}
			}
		}
		return -1;
	}
	@Override
	public boolean isEmpty() {
		return mTixs.isEmpty();
	}
}
