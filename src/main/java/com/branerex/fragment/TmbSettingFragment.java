/*
 * Shows the settings screen and fills its region row with the current city's name in the current
 * language. onCreateView inflates and stores the root view, then fills the row, unless the back
 * stack is being reset. In that case it returns null and stores nothing. The public update method
 * reads the stored view, so it can be called again after a city change while the view exists.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCity;

public class TmbSettingFragment extends TmbFragment
{
    /**
     * Root view kept from onCreateView so updateTmbUrlOnCityChanged can find the region row later.
     * It stays null if inflation was skipped.
     */
    private View view;




    public static TmbSettingFragment fragmentWithTmbUrl(TmbUrl tmbUrl)
    {

        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        TmbSettingFragment fragment = new TmbSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle()
    {

        return getString(R.string.title_lang_rg);
    }

    @Override
    protected TmbUrl defaultTmbUrl()
    {
        return new TmbUrl(TmbUrl.Screen.SETTING);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(isResettingBackStack())
            return null;

        view = inflater.inflate(R.layout.tmb_frag_setting, container, false);
        updateTmbUrlOnCityChanged();
        return view;
    }


    /**
     * Writes TmbCity.getCurrentCity()'s text into the region row's second text field. It needs
     * view to be set already, since it looks the row up there without a null check.
     */
    public void updateTmbUrlOnCityChanged()
    {

        TmbCity city = TmbCity.getCurrentCity();

        View regionRow = view.findViewById(R.id.region_setting_row);
        TextView  regionText = (TextView) regionRow.findViewById(R.id.rowItem_text2);
        regionText.setText(city.txt.txtWithCurrentLang());


    }



}
