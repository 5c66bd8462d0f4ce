/*
 * Welcome screen that lists languages through TmbLangListViewAdapter. Tapping one stores its code
 * with Lang.setLang and moves the host welcome activity to the next fragment.
 */
package com.branerex.fragment.welcome;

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

public class TmbWlcLangFragment extends TmbWelcomeFragment {

    public TmbWlcLangFragment() {
        super();
    }

    @Override
    public TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.WELCOME_LANG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tmb_frag_wlc_lang, container, false);
        ListView tmbListView = root.findViewById(R.id.lang_listView);

        // mActivity is set in onAttach, which runs before onCreateView, so the adapter gets the
        // attached host.
        TmbLangListViewAdapter adapter = new TmbLangListViewAdapter(this.mActivity);
        tmbListView.setAdapter(adapter);
        adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbLang>() {
            @Override
            public void onItemClick(View view, int position, TmbLang data) {
                // Taps that arrive after onDetach has cleared mActivity are ignored, so neither
                // the language nor the step changes.
                if (TmbWlcLangFragment.this.mActivity != null) {
                    // The language is stored before advancing, so the next step runs only after
                    // the choice is saved.
                    Lang.setLang(TmbWlcLangFragment.this.mActivity, data.code(), true, false);
                    TmbWlcLangFragment.this.mActivity.callNextFragmentBy(TmbWlcLangFragment.this);
                }
            }
        });
        return root;
    }

}
