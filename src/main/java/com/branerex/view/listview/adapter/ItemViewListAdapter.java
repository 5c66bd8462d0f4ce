/*
 * Backs a list with ItemView.Data entries, inflating each row through the shared factory by the
 * entry's view type and binding it when the row is an ItemView. An entry that already carries its
 * own view is returned as is, bypassing recycling. The type array given at construction sets the
 * reported type count, and each entry's enum ordinal picks its recycling bucket.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.factory.ItemViewFactory;
import com.branerex.view.listview.listitem.ItemView;

import java.util.Map;

public class ItemViewListAdapter extends TmbListAdapter<ItemView.Data> {
    private ItemView.Type[] mViewTypes;
    private LayoutInflater mInflater;

    public ItemViewListAdapter(Context context, ItemView.Type[] viewTypes) {
        mViewTypes = viewTypes;
        mInflater = LayoutInflater.from(context);
    }

    public void refreshItemView(ItemView.Data data) {
        // Matches by identity, not equals: only views currently mapped to this exact instance are
        // rebound, and views of other entries are untouched.
        for (Map.Entry<View, ItemView.Data> entry : mViewDataMap.entrySet()) {
            if (entry.getValue() == data && entry.getKey() instanceof ItemView) {
                ((ItemView)entry.getKey()).bindData(data, this);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView.Data data = getItem(position);
        View view = data.mView;
        if (view != null) {
            mLogger.trace("return %s", view);
            return view;
        }
        return super.getView(position, convertView, parent);
    }
    
    @Override
    protected View createView(ItemView.Data data, ViewGroup parent) {
        return ItemViewFactory.Instance.get().inflateViewFromType(data.mViewType, mInflater, parent);
    }

    @Override
    protected void onBindData(View view, ItemView.Data data) {
        if (view instanceof ItemView)
            ((ItemView) view).bindData(data, this);
    }

    @Override
    final public int getViewTypeCount() {
        return mViewTypes.length;
    }
    
    @Override
    final public int getItemViewType(int position) {
        ItemView.Data data = getItem(position);
        // The type is cast to an enum. Its ordinal must stay below mViewTypes.length, because the
        // list requires item view types under getViewTypeCount.
        return ((Enum) data.mViewType).ordinal();
    }
}
