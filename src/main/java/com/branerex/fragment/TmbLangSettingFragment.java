/*
 * Fragment that lists languages through TmbLangListViewAdapter, and tapping a row passes that
 * language's code to Lang.setLang. The factories store the optional TmbUrl under "tmb_url", and
 * defaultTmbUrl gives the LANG screen URL.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branerex.app.R;
import com.branerex.enums.TmbLang;
import com.branerex.model.TmbUrl;
import com.branerex.model.util.Lang;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.TmbLangListViewAdapter;

public class TmbLangSettingFragment extends TmbFragment {

    public static TmbLangSettingFragment fragmentWithNothing() {
        return fragmentWithTmbUrl(null);
    }

    public static TmbLangSettingFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        TmbLangSettingFragment fragment = new TmbLangSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_lang);
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.LANG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the back-stack reset is checked here, unlike the interest and login screens, since
        // nothing in this view uses mActivity.
        if (isResettingBackStack()) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.tmb_frag_setting_lang, container, false);
        ListView listView = rootView.findViewById(R.id.lang_listView);
        // The adapter is built from the inflater's context rather than from mActivity.
        TmbLangListViewAdapter adapter = new TmbLangListViewAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        // The listener receives the row's TmbLang as typed data, so no lookup by position is
        // needed to find the chosen language.
        adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbLang>() {
            @Override
            public void onItemClick(View view, int position, TmbLang data) {
                // Saved, and the change event rebuilds the screens in the chosen language.
                Lang.setLang(view.getContext(), data.code(), true, true);
            }
        });
        return rootView;
    }

}
