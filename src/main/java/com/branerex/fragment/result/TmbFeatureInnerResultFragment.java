/*
 * Feature result list embedded in a tab. It draws items in the BEAUTIFUL style, turns off the
 * banner advert and falls back to a push-screen URL. When the tab switches, it rebuilds its search
 * from the URL's native screen.
 */
package com.branerex.fragment.result;

import android.os.Bundle;

import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

public class TmbFeatureInnerResultFragment extends TmbInnerResultFragment {

    private static final TmbLogger logger = TmbLogger

            .getInstance(TmbFeatureInnerResultFragment.class.getSimpleName());

    public enum Type {
        PUSH, POP, FRESH
    }

    public static TmbFeatureInnerResultFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        logger.debug("fragmentWithTmbUrl(tmbUrl: %s)", tmbUrl);
        Bundle arguments = new Bundle();
        arguments.putSerializable("tmb_url", tmbUrl);

        TmbFeatureInnerResultFragment rf = new TmbFeatureInnerResultFragment();
        rf.setArguments(arguments);

        return rf;
    }

    @Override
    protected Style itemStyle() {
        return Style.BEAUTIFUL;
    }

    @Override
    public void resetTmbUrlWhenSwitchTab() {
        // Both guards leave tmbSearch unchanged when there is no activity or no URL yet.
        if (mActivity == null) {
            return;
        }

        if (tmbUrl == null) {
            return;
        }

        /*
         *  rebuild the search from the native screen
         */
        if (tmbUrl.nativeScreen != null) {
            // A URL without a native screen keeps the previous search, so a tab switch never
            // clears it.
            tmbSearch = new TmbSearch(tmbUrl.nativeScreen);
        }
    }

    @Override
    protected boolean shouldShowBannerAd() {
        return false;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.PUSH);
    }
}
