/*
 * List adapter for TmbCover items that inflates a ticketing category row for each new view and
 * hands the cover to that row when binding.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.model.obj.TmbCover;
import com.branerex.view.home.TmbCoverView;

public class TmbTicketingCatListAdapter extends TmbListAdapter<TmbCover> {
    private LayoutInflater mInflater;

    public TmbTicketingCatListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View createView(TmbCover data, ViewGroup parent) {
        // Inflating against parent without attaching gives the row layout params suited to the
        // parent and leaves adding it to the list.
        View view = mInflater.inflate(R.layout.view_tixing_cat_item, parent, false);
        return view;
    }

    @Override
    protected void onBindData(View convertView, TmbCover data) {
        // The cast requires view_tixing_cat_item to have a TmbCoverView as its root.
        TmbCoverView coverView = (TmbCoverView) convertView;
        coverView.setCover(data);
    }
}
