package com.branerex.menu.navdrawermenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbMenuItem;
import com.branerex.view.listview.adapter.TmbListAdapter;

/**
 * Rows of the drawer menu, one per menu item, each showing the item's title. The rows are
 * checkable, so the list's checked row marks the screen shown.
 */
public class TmbNavDrawerMenuAdapter extends TmbListAdapter<TmbMenuItem> {

    private final Context mContext;
    private final LayoutInflater mInflater;

    public TmbNavDrawerMenuAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected View createView(TmbMenuItem data, ViewGroup parent) {
        // Not attached here: the list adds the row itself, and the parent is passed only so the
        // row's layout params apply.
        return mInflater.inflate(R.layout.menu_nav_drawer_item, parent, false);
    }

    @Override
    protected void onBindData(View view, TmbMenuItem data) {
        TextView title = (TextView) view.findViewById(R.id.menu_item_title);
        // The title needs a Context, so it is resolved at each bind with the adapter's context.
        title.setText(data.getTitle(mContext));
    }
}
