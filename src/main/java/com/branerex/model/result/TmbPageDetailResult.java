/*
 * Parses a detail response: from the "elem" object it reads one user thumbnail, three event lists
 * (past, future and push) and two counts, and keeps the defaults for any key that is absent. The
 * constructor is private, so instances come only from the nested Factory. isEmpty ignores the
 * event lists and counts and reports empty only when no user was parsed.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbPageDetailResult extends TmbOnePageResult {
	/**
	 * Each list starts as an immutable empty list, so callers can iterate without null checks when
	 * the response lacks that key.
	 */
	public List<TmbEvent> mPastEvents = Collections.emptyList();
	public List<TmbEvent> mFutureEvents = Collections.emptyList();
	public List<TmbEvent> mPushEvents = Collections.emptyList();
	/**
	 * Stays null when the response, "elem" or "usr" is missing, which is exactly what makes
	 * isEmpty true.
	 */
	public TmbUsr mTmbUsr;
	public int mCountPast;
	public int mCountFuture;
	private TmbPageDetailResult(TmbJSON json) {
		super(json);
		TmbApp.get();
		if (json != null) {
			TmbJSON elem = json.jsonWithPathString("elem");
			if (elem != null) {
				TmbJSON usrJSON = elem.jsonWithPathString("usr");
				TmbJSON pastEventsJSON = elem.jsonWithPathString("evs_p");
				TmbJSON futureEventsJSON = elem.jsonWithPathString("evs_f");
				TmbJSON pushEventsJSON = elem.jsonWithPathString("evs_push");
				if (usrJSON != null) mTmbUsr = TmbUsr.thumbnailWithJSON(usrJSON);
				if (pastEventsJSON != null) mPastEvents = TmbEvent.eventsWithJSON(pastEventsJSON);
				if (futureEventsJSON != null) mFutureEvents = TmbEvent.eventsWithJSON(futureEventsJSON);
				if (pushEventsJSON != null) mPushEvents = TmbEvent.eventsWithJSON(pushEventsJSON);
				// The counts are read from "elem" separately from the lists, so they need not
				// match the sizes of the parsed lists.
				mCountPast = elem.integerWithPathString("cnt_p");
				mCountFuture = elem.integerWithPathString("cnt_f");
			}
		}
	}
	public static class Factory extends TmbOnePageResult.Factory<TmbPageDetailResult> {
		protected TmbPageDetailResult fromJson(TmbJSON json) {
			return new TmbPageDetailResult(json);
		}
	}
	@Override
	public boolean isEmpty() {
		return mTmbUsr == null;
	}
}
