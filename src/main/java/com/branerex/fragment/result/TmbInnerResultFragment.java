/*
 * Base class for result lists shown inside a tab. It inflates no toolbar and adds no top padding.
 * It tracks page views and runs its first search only when it is the tab's current page or has no
 * parent fragment. Both hooks share one visibility check, so tab pages that are not showing skip
 * both.
 */
package com.branerex.fragment.result;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.branerex.fragment.tab.TmbTabFragment;

public abstract class TmbInnerResultFragment extends TmbResultFragment {

	@Override
	protected boolean shouldAutoTrackPageViewOnStart() {
		return isParentFragmentCurrentFragmentEqualsThisOrNoParentFragment();
	}

	@Override
	protected boolean shouldAutoPerformSearchOnCreateView() {
		return isParentFragmentCurrentFragmentEqualsThisOrNoParentFragment();
	}

    @Override
    protected void onInflateToolBar(LayoutInflater inflater, ViewGroup viewNew) {
    }

    @Override
    protected boolean isParentFragmentCurrentFragmentEqualsThisOrNoParentFragment() {
		Fragment parentFragment = getParentFragment();
		// A page whose parent TmbTabFragment shows a different page yields false. Any parent that
		// is not a TmbTabFragment also yields false.
		return parentFragment == null
				|| ((parentFragment instanceof TmbTabFragment)
				&& ((TmbTabFragment) parentFragment).getCurrentFragment() == this);
	}

    @Override
    protected int listViewPaddingTop() {
        return 0;
    }
}
