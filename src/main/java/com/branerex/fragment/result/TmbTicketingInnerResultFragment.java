/*
 * Inner result fragment for ticketing, whose keyword comes from a parent TmbTicketingTabFragment;
 * reloading page one first copies that keyword into the "q" query value.
 */
package com.branerex.fragment.result;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.branerex.fragment.tab.TmbTicketingTabFragment;
import com.branerex.model.TmbUrl;

public class TmbTicketingInnerResultFragment extends TmbInnerResultFragment {

    public static TmbTicketingInnerResultFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tmb_url", tmbUrl);

        TmbTicketingInnerResultFragment fragment = new TmbTicketingInnerResultFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.TICKETING);
    }

    /**
     * With no ticketing parent, or a null or empty keyword, the current "q" value is left as it
     * is.
     */
    @Override
    public void reloadPageOne() {
        String keyword = null;

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TmbTicketingTabFragment) {
            keyword = ((TmbTicketingTabFragment) parentFragment).getKeyword();
        }

        if (tmbSearch != null && keyword != null && keyword.length() > 0) {
            tmbSearch.getQueryMap().put("q", keyword);
        }

        super.reloadPageOne();
    }

    /**
     * Tracks the view directly, since onPagingHelperLoadPage tracks only page indexes above 1.
     */
    public void onKeywordChanged() {
        reloadPageOne();
        trackPageView();
    }
}
