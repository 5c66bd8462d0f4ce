/*
 * Shows search results in a two-tab pager, past and future, selected by the "m" query value ("p"
 * or "f") of a SEARCH TmbUrl. The factories put a url and a title into the argument bundle, and
 * onAttach picks the starting tab from "m". The adapter derives one url per page from the shared
 * one.
 */
package com.branerex.fragment.tab;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.branerex.app.R;
import com.branerex.fragment.result.TmbInnerResultFragment;
import com.branerex.fragment.result.TmbSearchInnerResultFragment;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbSearchTabFragment extends TmbTabFragment {

	private static final TmbLogger logger = TmbLogger.getInstance(TmbSearchTabFragment.class.getSimpleName());

	private static final int DEFAULT_INDEX 		= Tab.FUTURE.ordinal();

	/**
	 * Constant order is page order; the "m" mapping in getItem and onAttach assumes PAST at 0 and
	 * FUTURE at 1.
	 */
	public enum Tab {
		PAST(R.string.opt_ev_past),
		FUTURE(R.string.opt_ev_future);

		private int nameResId;
		Tab(int nameResId) {
			this.nameResId = nameResId;
		}

		public String name(Context context) {
			return context.getResources().getString(nameResId);
		}
	}

	private static class SearchPagerAdapter extends TabPagerAdapter {

		public SearchPagerAdapter(FragmentManager fm, List<String> pageTitles, TmbUrl tmbUrl) {
			super(fm, pageTitles, tmbUrl);
		}

		@Override
		public TmbInnerResultFragment getItem(int position) {
			TmbUrl thisTmbUrl = new TmbUrl(TmbUrl.Screen.SEARCH);
			// Page values override whatever was copied, so both pages can be built from one shared
			// url no matter which "m" it carries.
			TmbUrl.copyTmbUrlQueryAndFragment(mAdapterTmbUrl, thisTmbUrl);
			// 0: PAST, 1: FUTURE
			switch (position) {
			case 0:
				thisTmbUrl.getQueryMap().put("m", "p");
				break;
			case 1:
				thisTmbUrl.getQueryMap().put("m", "f");
				break;
			}
			return TmbSearchInnerResultFragment.fragmentWithTmbUrl(thisTmbUrl);
		}
	}

	/**
	 * The query map holds only "m", so the resulting url has no other search parameters;
	 * defaultTab must be non-null for the switch.
	 */
	public static TmbSearchTabFragment fragmentWithTab(Tab defaultTab) {
		LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
		switch (defaultTab) {
		case PAST:
			queryMap.put("m", "p");
			break;
		case FUTURE:
			queryMap.put("m", "f");
			break;
		}
		// An empty title is stored under "title" next to the url.
		return fragmentWithTmbUrlAndTitle(new TmbUrl(TmbUrl.Screen.SEARCH, queryMap), "");
	}

	public static TmbSearchTabFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title) {
		Bundle args = new Bundle();
		args.putSerializable("tmb_url", tmbUrl);
		args.putString("title", title);
		TmbSearchTabFragment fragment = new TmbSearchTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.SEARCH);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Without a url the starting index is not touched.
		if (mMyTmbUrl == null) return;
		int currentTabIndex = DEFAULT_INDEX;
		// An unrecognised value such as "x" keeps DEFAULT_INDEX, which is FUTURE at 1.
		String popPush = mMyTmbUrl.getQueryMap().get("m");
		if (popPush != null) {
			if (popPush.equals("p")) {
				currentTabIndex = Tab.PAST.ordinal();
			} else if (popPush.equals("f")) {
				currentTabIndex = Tab.FUTURE.ordinal();
			}
		}
		setCurrentIndex(currentTabIndex);
	}

	@Override
	protected TabPagerAdapter createPagerAdapter(Context context, TmbUrl tmbUrl) {
		List<String> pageTitles = new ArrayList<>();
		for (Tab tab : Tab.values()) {
			pageTitles.add(tab.name(context));
		}
		return new SearchPagerAdapter(getChildFragmentManager(), pageTitles, tmbUrl);
	}

}
