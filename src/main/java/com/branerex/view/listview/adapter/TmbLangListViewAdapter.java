/*
 * Lists every value of the TmbLang enum by its display name, in declaration order. The constructor
 * fills the data set once from values(), and each row reuses the region-city layout, whose first
 * child receives the name.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.enums.TmbLang;

import java.util.Arrays;

public class TmbLangListViewAdapter extends TmbListAdapter<TmbLang> {

    private LayoutInflater mInflater;

    @Override
    protected View createView(TmbLang data, ViewGroup parent) {

        int layoutID = R.layout.tmb_wlc_region_city;
        View view = mInflater.inflate(layoutID, parent, false);
        return view;
    }

    @Override
    protected void onBindData(View view, TmbLang data) {

        ViewGroup vg = (ViewGroup) view;
        // This needs the layout root to be a ViewGroup whose first child is a TextView; otherwise
        // a ClassCastException is thrown.
        TextView name = (TextView) vg.getChildAt(0);
        name.setText(data.name(name.getContext()));
    }

    public TmbLangListViewAdapter(Context context) {

        // createView uses this inflater, so it has to be set before the list asks for any row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDataSet(Arrays.asList(TmbLang.values()));
    }
}
