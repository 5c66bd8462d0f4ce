/*
 * Pages ItemView.Data entries. Each page is inflated by the shared factory from the entry's view
 * type, then bound as an ItemView with no adapter passed.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.factory.ItemViewFactory;
import com.branerex.view.listview.listitem.ItemView;

public class ItemViewPagerAdapter extends TmbPagerAdapter<ItemView.Data> {
    private LayoutInflater mInflater;

    public ItemViewPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(ItemView.Data data, ViewGroup parent) {
        return ItemViewFactory.Instance.get().inflateViewFromType(data.mViewType, mInflater, parent);
    }

    /**
     * The cast is unconditional, so every type inflated here must produce an ItemView, or binding
     * throws ClassCastException.
     */
    @Override
    public void onBindData(View view, int position, ItemView.Data data) {
        ((ItemView)view).bindData(data, null);
    }
}
