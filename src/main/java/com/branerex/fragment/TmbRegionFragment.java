/*
 * Shows a list of cities, and tapping one saves it through TmbCity.setSavedCity without leaving
 * the screen. The factory uses the same "tmb_url" argument pattern as the other fragments and
 * accepts null. The title comes from a string resource. No view is inflated while a back-stack
 * reset is in progress.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCity;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.TmbCityListViewAdapter;

/**
 * Fragment for the region settings screen: the cities to pick from, and a REGION default URL.
 */
public class TmbRegionFragment extends TmbFragment {

    /***********************************************************************************************
     * Factory
     **********************************************************************************************/

    public static TmbRegionFragment fragmentWithNothing() {
        // This stores "tmb_url" with a null value, as TmbMoreFragment does.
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
        // getString only works while the fragment is attached.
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
        if (isResettingBackStack()) {
            return null;
        }

        View root = inflater.inflate(R.layout.tmb_frag_setting_region, container, false);
        // The result is not null-checked, so the layout must contain region_listView or setAdapter
        // will fail.
        ListView listView = root.findViewById(R.id.region_listView);
        // The adapter is built from the inflater's context, so no activity field is needed here.
        TmbCityListViewAdapter adapter = new TmbCityListViewAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        // Each tap saves the tapped city immediately. No navigation or dismissal follows here, so
        // the screen stays open.
        adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbCity>() {
            @Override
            public void onItemClick(View view, int position, TmbCity data) {
                // Another city is saved and the app is told of the change (TmbApp.onCityChanged).
                TmbCity.setSavedCity(data);
            }
        });
        return root;
    }
}
