/*
 * Shows search results in a two-tab pager: all results, and walk-in only. The walk-in page differs
 * from the first only by a "w" query value. onAttach turns the screen url into a TmbSearch, which
 * getTitle uses when no title was given. Each page gets its own SEARCH url copied from the shared
 * one.
 */
package com.branerex.fragment.tab;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.branerex.app.R;
import com.branerex.fragment.result.TmbDateInnerResultFragment;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.List;

public class TmbDateTabFragment extends TmbTabFragment {
	
	private static final TmbLogger logger = TmbLogger.getInstance(TmbDateTabFragment.class.getSimpleName());
	
	private static final int DEFAULT_INDEX 		= Tab.ALL.ordinal();
	
	private static final String UPCOMING	= "u";
	
	public enum Tab {
		ALL(R.string.opt_ev_all),
		WALKIN(R.string.opt_ev_walkin);
		
		private int nameResId;
		Tab(int nameResId) {
			this.nameResId = nameResId;
		}
		
		public String name(Context context) {
			return context.getResources().getString(nameResId);
		}
	}
	
	/**
	 * Built in onAttach from the screen url; it stays null when there is no url, and getTitle then
	 * keeps the inherited title.
	 */
	private TmbSearch tmbSearch;
	
	private class DatePagerAdapter extends TabPagerAdapter {
		
		public DatePagerAdapter(FragmentManager fm, List<String> pageTitles, TmbUrl tmbUrl) {
			super(fm, pageTitles, tmbUrl);
		}
		
		@Override
		public TmbDateInnerResultFragment getItem(int position) {
			logger.debug("getItem(position: %s)", position);
			TmbUrl thisTmbUrl = new TmbUrl(TmbUrl.Screen.SEARCH);
			TmbUrl.copyTmbUrlQueryAndFragment(mAdapterTmbUrl, thisTmbUrl);
			// 0: ALL, 1: WALKIN
			switch (position) {
			case 0:
				// Removing the key rather than setting it keeps the all page unfiltered, even when
				// the shared url already carries "w".
				thisTmbUrl.getQueryMap().remove("w");
				break;
			case 1:
				thisTmbUrl.getQueryMap().put("w", "1");
				break;
			}
			return TmbDateInnerResultFragment.fragmentWithTmbUrl(thisTmbUrl);
		}
	}
	
	public static TmbDateTabFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		// Stores an empty title, so getTitle can fall back to a title derived from the search
		// whenever the inherited title comes back empty.
		return fragmentWithTmbUrlAndTitle(tmbUrl, "");
	}
	
	public static TmbDateTabFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title) {
		Bundle args = new Bundle();
		args.putSerializable("tmb_url", tmbUrl);
		args.putString("title", title);
		TmbDateTabFragment fragment = new TmbDateTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getTitle() {
		String title = super.getTitle();
		// The search title is used only while mActivity is set, because TmbSearch.getTitle needs
		// it, and only when the inherited title is empty.
		if (title.isEmpty() && mActivity != null) {
			if (tmbSearch != null) {
				title = tmbSearch.getTitle(mActivity, true);
			}
		}
		return title;
	}
	
	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.SEARCH);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// super.onAttach has already placed the url in mMyTmbUrl, so it must run before this line.
		if (mMyTmbUrl == null) return;
		tmbSearch = new TmbSearch(mMyTmbUrl);
	}

	@Override
	protected TabPagerAdapter createPagerAdapter(Context context, TmbUrl tmbUrl) {
		List<String> pageTitles = new ArrayList<>();
		for (Tab tab : Tab.values()) {
			pageTitles.add(tab.name(context));
		}
		return new DatePagerAdapter(getChildFragmentManager(), pageTitles, tmbUrl);
	}
	
}
