/*
 * Search result list embedded in a tab, created from a TmbUrl argument and falling back to a
 * search-screen URL.
 */
package com.branerex.fragment.result;

import android.os.Bundle;

import com.branerex.model.TmbUrl;

public class TmbDateInnerResultFragment extends TmbInnerResultFragment {

	public static TmbDateInnerResultFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("tmb_url", tmbUrl);

		TmbDateInnerResultFragment rf = new TmbDateInnerResultFragment();
		rf.setArguments(arguments);

		return rf;
	}

	@Override
	protected boolean shouldShowHKMovieAd() {
		return true;
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.SEARCH);
	}
}
