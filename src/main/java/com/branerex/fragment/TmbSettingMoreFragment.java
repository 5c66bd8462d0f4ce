/*
 * Shows a second settings screen. The factory stores the screen URL under "tmb_url", the title
 * comes from a string resource, and onCreateView inflates its layout without wiring any listeners.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;

public class TmbSettingMoreFragment extends TmbFragment
{
    public static TmbSettingMoreFragment fragmentWithTmbUrl(TmbUrl tmbUrl)
    {

        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        TmbSettingMoreFragment fragment = new TmbSettingMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle()
    {

        return getString(R.string.menu_setting_more);
    }

    @Override
    protected TmbUrl defaultTmbUrl()
    {
        return new TmbUrl(TmbUrl.Screen.SETTING_MORE);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No view is created while the back stack is being reset, matching the other setting
        // screens.
        if(isResettingBackStack())
            return null;
        View view = inflater.inflate(R.layout.tmb_frag_setting_more, container, false);
        return view;
    }
}
