/*
 * Shows three feature lists, push, pop and fresh, as pager tabs. The starting tab is chosen from
 * the nativeScreen of the screen url, not from a query value. The adapter hands the tab that
 * matches that screen the full screen url, query included. Each of the other two tabs gets a bare
 * url holding only its own screen.
 */
package com.branerex.fragment.tab;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.branerex.app.R;
import com.branerex.fragment.result.TmbFeatureInnerResultFragment;
import com.branerex.fragment.result.TmbInnerResultFragment;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.List;

public class TmbFeatureTabFragment extends TmbTabFragment {
	
	private static final TmbLogger logger = TmbLogger.getInstance(TmbFeatureTabFragment.class.getSimpleName());
	
	private static final int DEFAULT_INDEX 		= Tab.PUSH.ordinal();
	
	/**
	 * Order matters: onAttach and getItem use the fixed positions 0, 1 and 2 for PUSH, POP and
	 * FRESH.
	 */
	public enum Tab {
		PUSH(R.string.menu_push),
		POP(R.string.menu_pop),
		FRESH(R.string.menu_fresh);
		
		private int nameResId;
		Tab(int nameResId) {
			this.nameResId = nameResId;
		}
		
		public String name(Context context) {
			return context.getResources().getString(nameResId);
		}
	}
	
	private class FeaturePagerAdapter extends TabPagerAdapter {
		
		public FeaturePagerAdapter(FragmentManager fm, List<String> pageTitles, TmbUrl tmbUrl) {
			super(fm, pageTitles, tmbUrl);
		}
		
		@Override
		public TmbInnerResultFragment getItem(int position) {
			logger.debug("getItem(position: %s)", position);
			// Example: with an adapter url on POP, position 1 gets that url as it is, while
			// positions 0 and 2 get new PUSH and FRESH urls with no query.
			TmbUrl.Screen screen = mAdapterTmbUrl.nativeScreen;
			logger.debug("getItem(screen: %s)" + screen, "");
			logger.debug("getItem(screen: %s)" + mAdapterTmbUrl, "");

            // PUSH, POP, FRESH Screen
            switch(position) {
                case 0:
                    if (screen != TmbUrl.Screen.PUSH) {
                        return TmbFeatureInnerResultFragment.fragmentWithTmbUrl(new TmbUrl(
                                TmbUrl.Screen.PUSH));
                    }
                    break;
                case 1:
                    if (screen != TmbUrl.Screen.POP) {
                        return TmbFeatureInnerResultFragment.fragmentWithTmbUrl(new TmbUrl(
                                TmbUrl.Screen.POP));
                    }
                    break;
                case 2:
                    if (screen != TmbUrl.Screen.FRESH) {
                        return TmbFeatureInnerResultFragment.fragmentWithTmbUrl(new TmbUrl(
                                TmbUrl.Screen.FRESH));
                    }
                    break;
            }
			// Reached when the position's screen equals the adapter url's screen, and also for any
			// position outside 0 to 2.
			return TmbFeatureInnerResultFragment.fragmentWithTmbUrl(mAdapterTmbUrl);
		}
	}
	
	public static TmbFeatureTabFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		Bundle args = new Bundle();
		// Without a url the bundle gets no "tmb_url" entry at all.
		if (tmbUrl != null) {
			args.putSerializable("tmb_url", tmbUrl);
		}
		TmbFeatureTabFragment fragment = new TmbFeatureTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public String getTitle() {
        return getString(R.string.menu_spec);
    }

    @Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.PUSH);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// A missing url or screen does not end the method early here; the else branch still
		// selects tab 0.
		TmbUrl.Screen screen = mMyTmbUrl != null ? mMyTmbUrl.nativeScreen : null;

        int currentTabIndex;
        if (screen != null) {
            switch (screen) {
                // Any screen other than POP or FRESH falls through the default label into PUSH's
                // branch and gets index 0.
                default:
                case PUSH:
                    currentTabIndex = 0;
                    break;
                case POP:
                    currentTabIndex = 1;
                    break;
                case FRESH:
                    currentTabIndex = 2;
                    break;
            }
        } else {
            currentTabIndex = 0;
        }
		setCurrentIndex(currentTabIndex);
	}

	@Override
	protected TabPagerAdapter createPagerAdapter(Context context, TmbUrl tmbUrl) {
		List<String> pageTitles = new ArrayList<>();
		for (Tab tab : Tab.values()) {
			pageTitles.add(tab.name(context));
		}
		return new FeaturePagerAdapter(getChildFragmentManager(), pageTitles, tmbUrl);
	}
	
}
