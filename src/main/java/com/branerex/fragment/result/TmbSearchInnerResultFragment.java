/*
 * Inner result fragment for search, made through factories that store a TmbUrl under "tmb_url" in
 * the arguments; defaultTmbUrl gives a SEARCH screen URL.
 */
package com.branerex.fragment.result;

import android.os.Bundle;

import com.branerex.model.TmbUrl;

public class TmbSearchInnerResultFragment extends TmbInnerResultFragment {

    public static final String KEY_TYPE = "type";

    public enum Type { PAST, FUTURE }

    /**
     * Builds a PAGE screen URL with query "m" set to "p" for PAST or "f" for FUTURE, then uses
     * fragmentWithTmbUrl.
     */
    public static TmbSearchInnerResultFragment fragmentWithType(Type type) {
        TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.PAGE);
        switch(type) {
            case PAST:
                tmbUrl.getQueryMap().put("m", "p");
                break;
            case FUTURE:
                tmbUrl.getQueryMap().put("m", "f");
                break;
        }

        return fragmentWithTmbUrl(tmbUrl);
    }

    public static TmbSearchInnerResultFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tmb_url", tmbUrl);

        TmbSearchInnerResultFragment fragment = new TmbSearchInnerResultFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.SEARCH);
    }
}
