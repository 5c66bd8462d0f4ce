/*
 * Bookmark result list embedded in a tab: it supplies its arguments, an empty-list message and a
 * fallback bookmark-screen URL to the inherited result-fragment code.
 */
package com.branerex.fragment.result;

import android.os.Bundle;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;

public class TmbBookmarkInnerResultFragment extends TmbInnerResultFragment {

	public enum Type {
		PAST, FUTURE
	}

	public static final String KEY_TYPE = "type";

	public static TmbBookmarkInnerResultFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("tmb_url", tmbUrl);

		TmbBookmarkInnerResultFragment rf = new TmbBookmarkInnerResultFragment();
		rf.setArguments(arguments);

		return rf;
	}

	@Override
	protected String emptyText() {
		// Returns an empty string while no activity is attached, because the string resource can
		// only be resolved through the activity.
		return mActivity != null ? mActivity.getString(R.string.msg_bm_empty) : "";
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.BOOKMARK);
	}

}
