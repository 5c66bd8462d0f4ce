package com.branerex.view.listview.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.TmbConfig;
import com.branerex.view.listview.adapter.TmbListAdapter;

/**
 * Grid of suggested keywords for the keyword dialog, from the "q" list of the app config
 * (TmbConfig.mKeywords); empty until a config refresh has brought one.
 */
public class TmbKeywordGridViewAdapter extends TmbListAdapter<String> {

    private LayoutInflater mInflater;

    public TmbKeywordGridViewAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        // The list is read once here. A later refresh that replaces the config's list is not
        // picked up by this adapter.
        setDataSet(TmbConfig.get().mKeywords);
    }

    @Override
    protected View createView(String data, ViewGroup parent) {

        return mInflater.inflate(R.layout.tmb_search_keyword_gridview_item, parent, false);
    }

    /**
     * The item layout's root must be a TextView, or this cast fails.
     */
    @Override
    protected void onBindData(View view, String data) {

        ((TextView) view).setText(data);
    }
}
