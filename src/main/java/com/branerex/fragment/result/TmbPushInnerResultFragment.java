/*
 * Push result list embedded in a tab. It is built either from a TmbUrl or from a past/future
 * choice that is turned into a page-screen URL.
 */
package com.branerex.fragment.result;

import android.os.Bundle;

import com.branerex.model.TmbUrl;

public class TmbPushInnerResultFragment extends TmbInnerResultFragment {

	public enum Type {
		PAST, FUTURE
	}

	public static final String KEY_TYPE = "type";

	public static TmbPushInnerResultFragment fragmentWithType(Type type) {
		// PAST adds the query pair m=p and FUTURE adds m=f, so both choices share the PAGE screen
		// and differ only by this parameter.
		TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.PAGE);
		switch (type) {
		case PAST:
			tmbUrl.getQueryMap().put("m", "p");
			break;
		case FUTURE:
			tmbUrl.getQueryMap().put("m", "f");
		default:
			break;
		}
		return fragmentWithTmbUrl(tmbUrl);
	}

	public static TmbPushInnerResultFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("tmb_url", tmbUrl);

		TmbPushInnerResultFragment rf = new TmbPushInnerResultFragment();
		rf.setArguments(arguments);

		return rf;
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.PUSH);
	}

}
