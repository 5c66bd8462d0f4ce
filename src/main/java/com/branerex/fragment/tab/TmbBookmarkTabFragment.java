/*
 * Shows bookmarks in a two-tab pager, past and future, where the selected tab is carried in the
 * "m" query value of the screen's TmbUrl ("p" or "f"). The factory fills in "f" when the value is
 * missing, and onAttach reads the value back to pick the starting tab. The adapter gives each page
 * its own BOOKMARK url, copied from the shared one with "m" forced to that page's value.
 */
package com.branerex.fragment.tab;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.branerex.app.R;
import com.branerex.fragment.result.TmbBookmarkInnerResultFragment;
import com.branerex.fragment.result.TmbInnerResultFragment;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbBookmarkTabFragment extends TmbTabFragment {
	
	private static final TmbLogger logger = TmbLogger.getInstance(TmbBookmarkTabFragment.class.getSimpleName());
	
	/**
	 * Used when "m" is present but is neither "p" nor "f"; FUTURE's ordinal is 1.
	 */
	private static final int DEFAULT_INDEX 		= Tab.FUTURE.ordinal();
	
	/**
	 * Declaration order is the page order: ordinals are the pager positions, and getItem's switch
	 * relies on PAST being 0 and FUTURE being 1.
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
	
	private class BookmarkPagerAdapter extends TabPagerAdapter {
		
		public BookmarkPagerAdapter(FragmentManager fm, List<String> pageTitles, TmbUrl tmbUrl) {
			super(fm, pageTitles, tmbUrl);
		}
		
		@Override
		public TmbInnerResultFragment getItem(int position) {
			logger.debug("getItem(position: %s)", position);
			TmbUrl thisTmbUrl = new TmbUrl(TmbUrl.Screen.BOOKMARK);
			// Copying first and setting "m" afterwards lets the page value win; with an adapter
			// url holding m=f, page 0 still gets m=p.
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
			return TmbBookmarkInnerResultFragment.fragmentWithTmbUrl(thisTmbUrl);
		}
	}
	
	public static TmbBookmarkTabFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		Bundle args = new Bundle();
		// A null url leaves the bundle without a "tmb_url" entry, and the default "m" is not
		// added.
		if (tmbUrl != null) {
			LinkedHashMap<String, String> queryMap = tmbUrl.getQueryMap();
			if (queryMap.get("m") == null) {
				// default to the future tab
				queryMap.put("m", "f");
			}
			args.putSerializable("tmb_url", tmbUrl);
		}
		TmbBookmarkTabFragment fragment = new TmbBookmarkTabFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.BOOKMARK);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// With no url there is nothing to read, so the starting index is left unchanged.
		if (mMyTmbUrl == null) return;
		int currentTabIndex = DEFAULT_INDEX;
		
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
    public String getTitle() {
        return getString(R.string.menu_bookmark);
    }

    @Override
	protected TabPagerAdapter createPagerAdapter(Context context, TmbUrl tmbUrl) {
		List<String> pageTitles = new ArrayList<>();
		for (Tab tab : Tab.values()) {
			pageTitles.add(tab.name(context));
		}
		return new BookmarkPagerAdapter(getChildFragmentManager(), pageTitles, tmbUrl);
	}
}
