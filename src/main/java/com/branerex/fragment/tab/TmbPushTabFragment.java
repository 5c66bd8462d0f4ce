/*
 * Shows push items in a two-tab pager, past and future, keyed by the "m" query value ("p" or "f")
 * of a PUSH TmbUrl. fragmentWithTab builds that url from a Tab, and onAttach maps the value back
 * to a starting index. Each page gets a copy of the shared url with "m" set for its position.
 */
package com.branerex.fragment.tab;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.branerex.app.R;
import com.branerex.fragment.result.TmbInnerResultFragment;
import com.branerex.fragment.result.TmbPushInnerResultFragment;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbPushTabFragment extends TmbTabFragment {
	
	private static final TmbLogger logger = TmbLogger.getInstance(TmbPushTabFragment.class.getSimpleName());
	
	/**
	 * Chosen when "m" holds a value other than "p" or "f".
	 */
	private static final int DEFAULT_INDEX 		= Tab.FUTURE.ordinal();
	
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
	
	/**
	 * Static, so it cannot reach the outer fragment; everything it needs is the url held by
	 * TabPagerAdapter.
	 */
	private static class PushPagerAdapter extends TabPagerAdapter {
		
		public PushPagerAdapter(FragmentManager fm, List<String> pageTitles, TmbUrl tmbUrl) {
			super(fm, pageTitles, tmbUrl);
		}
		
		@Override
		public TmbInnerResultFragment getItem(int position) {
			TmbUrl thisTmbUrl = new TmbUrl(TmbUrl.Screen.PUSH);
			TmbUrl.copyTmbUrlQueryAndFragment(mAdapterTmbUrl, thisTmbUrl);
			// 0: PAST, 1: FUTURE
			switch (position) {
			case 0:
				thisTmbUrl.getQueryMap().put("m", "p");
				TmbPushInnerResultFragment.fragmentWithTmbUrl(thisTmbUrl);
				break;
			case 1:
				thisTmbUrl.getQueryMap().put("m", "f");
				TmbPushInnerResultFragment.fragmentWithTmbUrl(thisTmbUrl);
				break;
			// For a position other than 0 or 1, "m" stays as it was copied from the shared url.
			default:
				break;
			}
			return TmbPushInnerResultFragment.fragmentWithTmbUrl(thisTmbUrl);
		}
	}
	
	/**
	 * defaultTab must be non-null, since switching on a null enum throws NullPointerException; the
	 * map built here holds only the "m" entry.
	 */
	public static TmbPushTabFragment fragmentWithTab(Tab defaultTab) {
		LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
		switch (defaultTab) {
		case PAST:
			queryMap.put("m", "p");
			break;
		case FUTURE:
			queryMap.put("m", "f");
			break;
		}
		return fragmentWithTmbUrl(new TmbUrl(TmbUrl.Screen.PUSH, queryMap));
	}
	
	public static TmbPushTabFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		Bundle args = new Bundle();
		args.putSerializable("tmb_url", tmbUrl);
		TmbPushTabFragment fragment = new TmbPushTabFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.title_push);
	}
	
	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.PUSH);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// When no url reached the base class, the index is left as it was.
		if (mMyTmbUrl == null) return;
		int currentTabIndex = DEFAULT_INDEX;
		// Example: m=p selects PAST (0), while m=x keeps FUTURE (1).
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
		return new PushPagerAdapter(getChildFragmentManager(), pageTitles, tmbUrl);
	}
	
}
