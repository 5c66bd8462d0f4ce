/*
 * Base for screens that show a row of tabs over a ViewPager, with one child fragment per tab. A
 * subclass supplies the pager adapter and, in onAttach after calling super, picks the starting tab
 * with setCurrentIndex. onCreateView then builds the pager, links the TabLayout and applies that
 * index. Page selections update the same index, which getCurrentFragment uses to pass popup and
 * banner requests on to the visible child.
 */
package com.branerex.fragment.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branerex.app.R;
import com.branerex.fragment.TmbFragment;
import com.branerex.fragment.result.TmbInnerResultFragment;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

import java.util.List;

public abstract class TmbTabFragment extends TmbFragment
	implements ViewPager.OnPageChangeListener {
	
	private static final TmbLogger logger = TmbLogger.getInstance(TmbFeatureTabFragment.class.getSimpleName());
	
	private ViewPager mViewPager;
	private TabPagerAdapter mTabPagerAdapter;
	/**
	 * Index of the selected tab; subclasses write it before the view exists and onPageSelected
	 * writes it afterwards.
	 */
	private int mCurrentIndex;
	protected TmbUrl mMyTmbUrl;
	/**
	 * True from onViewStateRestored until onDestroyView; page selections outside that window do
	 * not reload the child.
	 */
	private boolean mIsViewStateRestored;
	
	protected abstract TabPagerAdapter createPagerAdapter(Context activity, TmbUrl tmbUrl);
	
	private void setupTabLayout() {
		
	}
	
	@Override
	public void requestPopup() {
		super.requestPopup();
		TmbFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) currentFragment.requestPopup();
	}
	
	@Override
	public void refreshBanner() {
		super.refreshBanner();
		TmbFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) currentFragment.refreshBanner();
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Moves the inherited url into this fragment's own field and clears the inherited one;
		// subclasses read mMyTmbUrl, so they must call super.onAttach first.
		mMyTmbUrl = tmbUrl;
		tmbUrl = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Without an activity or a url, no view is built and null is returned.
		if (mActivity == null || mMyTmbUrl == null) return null;
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tmb_frag_tab, parent, false);
		// onDestroyView clears the adapter, so each new view builds a fresh one from the current
		// mMyTmbUrl.
		if (mTabPagerAdapter == null) {
			mTabPagerAdapter =  createPagerAdapter(mActivity, mMyTmbUrl);
		}
		final TabPagerAdapter pagerAdapter = mTabPagerAdapter;
		mViewPager = onCreateViewPager(mActivity, inflater, root);
		root.addView(mViewPager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.addOnPageChangeListener(this);
		TabLayout mTabLayout = (TabLayout) root.findViewById(R.id.tab_sliding_tabs);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
		mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.black),ContextCompat.getColor(getContext(), R.color.orange));

		// Runs after the TabLayout is linked so the tab chosen in onAttach is shown. If this
		// changes the item, the resulting onPageSelected comes before onViewStateRestored and
		// skips the reload.
		mViewPager.setCurrentItem(mCurrentIndex);
		
		return root;
	}
	
	protected ViewPager onCreateViewPager(Context activity, LayoutInflater inflater, ViewGroup root) {
		return (ViewPager) inflater.inflate(R.layout.tab_viewpager, root, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mIsViewStateRestored = false;
		mViewPager = null;
		mTabPagerAdapter = null;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		mIsViewStateRestored = true;
	}
	
	/**
	 * The pager picks this value up only the next time onCreateView runs.
	 */
	protected void setCurrentIndex(int currentIndex) {
		this.mCurrentIndex = currentIndex;
	}
	
	public TmbFragment getCurrentFragment() {
		if (mViewPager != null && mTabPagerAdapter != null) {
			return mTabPagerAdapter.getRegisteredFragment(mViewPager, mCurrentIndex);
		}
		return null;
	}

	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Stored before any checks, so getCurrentFragment follows the selection even when the
		// child is not ready yet.
		mCurrentIndex = position;
		logger.debug("onPageSelected onPageSelected +" + position);
		if (mActivity != null && mViewPager != null && mTabPagerAdapter != null) {
			logger.debug("onPageSelected not nulll ");
			TmbFragment currentFragment = mTabPagerAdapter.getRegisteredFragment(mViewPager, position);
			logger.debug("onPageSelected not nulll222 " + currentFragment + " " + mIsViewStateRestored);
			// The reset calls run before reloadPageOne and trackPageView, so the child reloads and
			// is tracked only after its url state has been reset.
			if (currentFragment != null && mIsViewStateRestored) {
				this.resetTmbUrlWhenSwitchTab();
				currentFragment.resetTmbUrlWhenSwitchTab();
				if (currentFragment instanceof TmbInnerResultFragment) {
					((TmbInnerResultFragment) currentFragment).reloadPageOne();
				}
				currentFragment.trackPageView();
			}
		}
	}
	
	/**
	 * Page titles come from the list passed in, so the page count equals the list's size. getItem
	 * must return TmbFragment subclasses, because instantiateItem casts to that type.
	 */
	public static abstract class TabPagerAdapter extends FragmentPagerAdapter {
		
		private List<String> mPageTitles;
		protected TmbUrl mAdapterTmbUrl;
		private FragmentManager mFragmentManager;
		
		public TabPagerAdapter(FragmentManager fm, List<String> pageTitles, TmbUrl tmbUrl) {
			super(fm);
			this.mFragmentManager = fm;
			this.mPageTitles = pageTitles;
			this.mAdapterTmbUrl = tmbUrl;
		}

		@Override
		public int getCount() {
			return mPageTitles.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mPageTitles.get(position);
		}

		@Override
		public abstract Fragment getItem(int position);
		
		@Override
		public TmbFragment instantiateItem(ViewGroup container, int position) {
			return (TmbFragment) super.instantiateItem(container, position);
		}
		
		/**
		 * Looks up an already created page through the fragment manager given to the constructor;
		 * it returns null for a position whose fragment has not been created yet.
		 */
		public TmbFragment getRegisteredFragment(ViewPager viewPager, int position) {
			String tag = getFragmentTag(viewPager.getId(), position);
			return (TmbFragment) mFragmentManager.findFragmentByTag(tag);
		}
		
		// tag under which FragmentPagerAdapter registers its fragments
		private String getFragmentTag(int viewPagerId, int fragmentPosition) {
			return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
		}
		
	}
	
}
