package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;

/**
 * Fragment for the region settings screen; it only inflates its layout and supplies a REGION
 * default URL.
 */
public class TmbRegionFragment extends TmbFragment {

    /***********************************************************************************************
     * Factory
     **********************************************************************************************/

    public static TmbRegionFragment fragmentWithNothing() {
        // Null is stored under "tmb_url" so defaultTmbUrl() supplies the REGION screen.
        return fragmentWithTmbUrl(null);
    }

    public static TmbRegionFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);

        TmbRegionFragment fragment = new TmbRegionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /***********************************************************************************************
     * Constructor
     **********************************************************************************************/

    public TmbRegionFragment() {
        super();
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    public String getTitle() {
        return getString(R.string.title_region);
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.REGION);
    }

    /***********************************************************************************************
     * Fragment Life Cycle
     **********************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While the back stack is being reset, returns null without inflating, the same as the
        // other simple fragments.
        if (isResettingBackStack()) {
            return null;
        }

        return inflater.inflate(R.layout.tmb_frag_setting_region, container, false);
    }
}
