/*
 * Full-screen list of items related to an event or a blog. The object's oid becomes an eid or bid
 * query value on a RELATE-screen URL. That URL and an optional title are stored as the fragment
 * arguments, and the list is padded by the action bar height.
 */
package com.branerex.fragment.result;

import android.os.Bundle;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.util.AppUtils;

import java.util.LinkedHashMap;

public class TmbRelatedEventResultFragment extends TmbResultFragment {

	public static TmbRelatedEventResultFragment fragmentWithTmbObj(TmbObj tmbObj) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		if (tmbObj instanceof TmbEvent) {
			m.put("eid", tmbObj.oid);
		} else if (tmbObj instanceof TmbBlog) {
			m.put("bid", tmbObj.oid);
		} else {
			// Any other object type yields null, so callers must check the result before using it
			// as a fragment.
			return null;
		}

		return fragmentWithTmbUrl(new TmbUrl(TmbUrl.Screen.RELATE, m));
	}

	public static TmbRelatedEventResultFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		// Passes an empty title, so getTitle shows the related-events string whenever the base
		// title comes back empty.
		return fragmentWithTmbUrlAndTitle(tmbUrl, "");
	}

	public static TmbRelatedEventResultFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title) {

		Bundle arguments = new Bundle();
		arguments.putSerializable("tmb_url", tmbUrl);
		arguments.putSerializable("title", title);

		TmbRelatedEventResultFragment rf = new TmbRelatedEventResultFragment();
		rf.setArguments(arguments);

		return rf;
	}

    @Override
	public String getTitle() {
        String title = super.getTitle();
		// The base title must not be null here, because isEmpty is called on it.
		return title.isEmpty() ? getString(R.string.title_relate_ev) : title;
	}

	@Override
	protected int listViewPaddingTop() {
		// Pushes the first row below the action bar, while the inner tab fragments use zero
		// padding.
		return AppUtils.getActionBarSize(mActivity);
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.RELATE);
	}

}
