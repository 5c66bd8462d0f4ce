/*
 * Welcome screen that lists cities through TmbCityListViewAdapter under a localized title.
 * Choosing one saves it as the current city with TmbCity.setSavedCity and advances the host
 * welcome activity to the next fragment.
 */
package com.branerex.fragment.welcome;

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

public class TmbWlcRegionFragment extends TmbWelcomeFragment {

    public TmbWlcRegionFragment() {
        super();
    }

    @Override
    public TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.WELCOME_REGION;
    }

    @Override
    public String getTitle() {
        // The title string needs the attached activity, so before onAttach or after onDetach the
        // empty title of the base class is returned.
        if (mActivity != null) {
            return mActivity.getString(R.string.title_region_welcome);
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tmb_frag_wlc_region, container, false);
        ListView tmbListView = root.findViewById(R.id.region_listView);

        TmbCityListViewAdapter adapter = new TmbCityListViewAdapter(this.mActivity);
        tmbListView.setAdapter(adapter);
        adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbCity>() {
            @Override
            public void onItemClick(View view, int position, TmbCity data) {
                // Clicks after detach are dropped, so the city is saved only when the flow can
                // also advance.
                if (TmbWlcRegionFragment.this.mActivity != null) {
                    TmbCity.setSavedCity(data);
                    TmbWlcRegionFragment.this.mActivity.callNextFragmentBy(TmbWlcRegionFragment.this);
                }
            }
        });
        return root;
    }

}
