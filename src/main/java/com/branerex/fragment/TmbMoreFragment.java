/*
 * Builds the "more" menu screen as a fragment whose view is one inflated layout. The factory
 * stores an optional TmbUrl in the arguments under "tmb_url". The title comes from a string
 * resource, and defaultTmbUrl supplies a MORE-screen URL for the base class. No view is created
 * while the base class reports a back-stack reset.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

public class TmbMoreFragment extends TmbFragment {

    private static final TmbLogger logger = TmbLogger.getInstance(TmbMoreFragment.class.getSimpleName());

    /***********************************************************************************************
     * Factory
     **********************************************************************************************/

    public static TmbMoreFragment fragmentWithNothing() {
        logger.debug("fragmentWithNothing()");
        // Passing null still writes the "tmb_url" key, with a null value.
        // TmbPageListFragment.fragmentWithTmbUrl instead leaves the key out for null.
        return fragmentWithTmbUrl(null);
    }

    public static TmbMoreFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        logger.debug("fragmentWithTmbUrl(tmbUrl: %s)", tmbUrl);

        Bundle args = new Bundle();
        // A null TmbUrl is accepted here and stored as-is.
        args.putSerializable("tmb_url", tmbUrl);

        TmbMoreFragment fragment = new TmbMoreFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /***********************************************************************************************
     * Constructor
     **********************************************************************************************/

    public TmbMoreFragment() {
        super();
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    public String getTitle() {
        // Fragment.getString needs the fragment to be attached, so the title is only valid after
        // attach.
        return getString(R.string.menu_more);
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.MORE);
    }

    /***********************************************************************************************
     * Fragment Life Cycle
     **********************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means no layout is inflated while the back stack is being reset.
        if (isResettingBackStack()) {
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tmb_frag_more, container, false);
    }
}
