/*
 * Feeds ItemView.Data entries to a RecyclerView, using each entry's enum ordinal as its view type
 * and inflating through the shared factory from the matching element of mViewTypes. Created views
 * that listen for scrolling are collected, and scroll events reaching the adapter are forwarded to
 * them.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branerex.factory.ItemViewFactory;
import com.branerex.view.listener.TmbOnScrollListener;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.List;

public class ItemViewRecyclerAdapter extends RecyclerAdapter<ItemView.Data, ItemViewRecyclerAdapter.ViewHolder>
        implements TmbOnScrollListener
{

    private List<TmbOnScrollListener> mScrollListeners = new ArrayList<>();
    private ItemView.Type[] mViewTypes;

    public ItemViewRecyclerAdapter(Context context, ItemView.Type[] viewTypes) {
        super(context);
        mViewTypes = viewTypes;
    }

    @Override
    public int getItemViewType(int position) {
        ItemView.Data data = getData(position);
        return ((Enum) data.mViewType).ordinal();
    }

    @Override
    final public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType and is used here as an array index.
        // For the lookup to yield the entry's own type, mViewTypes must be ordered by ordinal, and
        // an ordinal past its end throws.
        mLogger.debug("mViewTypes[viewType]: %s", mViewTypes[viewType]);
        View v = ItemViewFactory.Instance.get().inflateViewFromType(mViewTypes[viewType], mInflater, parent);
        if (v instanceof TmbOnScrollListener)
            mScrollListeners.add((TmbOnScrollListener)(v));
        return new ViewHolder(v);
    }

    @Override
    public void onBindData(ViewHolder holder, int postition, ItemView.Data data) {
        holder.mItemView.bindData(data, null);
    }

    @Override
    public void onScrolled(View view, int l, int t, int oldl, int oldt) {
        for (int i = mScrollListeners.size() - 1; i >= 0; i--)
            mScrollListeners.get(i).onScrolled(view, l, t, oldl, oldt);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemView mItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            // This cast means every type the factory inflates for this adapter must be an
            // ItemView.
            mItemView = (ItemView) itemView;
        }
    }
}
