/*
 * Base for ListView-style adapters that keeps a list of items and leaves view creation and binding
 * to subclasses. getView creates a view only when no convertView is passed in, registers it for
 * scroll and item-click callbacks, then binds data and records in mViewDataMap which item each
 * view shows. Click handling looks up the item through that map, not by position. Per-position
 * enabled flags and optional skipping of repeated binds are layered on top.
 */
package com.branerex.view.listview.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.branerex.util.TmbLogger;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listener.TmbOnScrollListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TmbListAdapter<D> extends BaseAdapter implements TmbOnScrollListener, OnItemViewClickListener {

    /**
     * The counter is shared by every subclass; the first adapter created gets 0, the next 1, and
     * so on, which makes each logger tag distinct.
     */
    private static int sID = 0;
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);
    private SparseBooleanArray mEnabledSet;
    /**
     * When true, a view is rebound only if the item it shows has changed.
     */
    private boolean mCacheData = false;
    protected List<D> mDataSet = new ArrayList<D>();
    /**
     * Keys are row views, so a recycled view's entry is replaced each time it is rebound.
     */
    protected Map<View, D> mViewDataMap = new HashMap<View, D>();
    private List<TmbOnScrollListener> mScrollListeners = new ArrayList<>();
    private TmbOnItemClickListener<D> mTmbOnItemClickListener;
    /**
     * The item is found through the clicked view, and the position from the list is only passed
     * through; views with no recorded item are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            D data = mViewDataMap.get(view);
            if (mTmbOnItemClickListener != null && data != null) {
                mLogger.debug("onItemClick(position: %s)", position);
                mTmbOnItemClickListener.onItemClick(view, position, data);
            }
        }
    };

    protected TmbListAdapter() {

        mLogger.trace("<init>()");
    }

    @Override
    protected void finalize() throws Throwable {

        mLogger.trace("finalize()");
        super.finalize();
    }

    public final void setDataSet(Collection<D> dataSet) {

        mLogger.debug("setDataSet(dataSet.size(): %s)", dataSet != null ? dataSet.size() : 0);

        mDataSet.clear();
        if (dataSet != null) {
            mDataSet.addAll(dataSet);
            // Every null entry is stripped, for example [a, null, b] becomes [a, b], so getCount
            // is 2 and getItem never returns null.
            mDataSet.removeAll(Collections.singleton(null));
        }
        notifyDataSetChanged();
    }

    public final List<D> getDataSet() {

        return mDataSet;
    }

    public void setCacheData(boolean cacheData) {

        mCacheData = cacheData;
    }

    /**
     * Flags are keyed by position, not by item, so they stay with an index after setDataSet
     * changes the data.
     */
    public void setEnabled(int position, boolean enabled) {

        if (mEnabledSet == null) {
            mEnabledSet = new SparseBooleanArray();
        }
        mEnabledSet.put(position, enabled);
    }

    public boolean isEnabled(int position) {

        if (mEnabledSet == null) {
            return true;
        }
        // Positions that were never set count as enabled.
        return mEnabledSet.get(position, true);
    }

    public final int indexOf(D data) {

        return mDataSet.indexOf(data);
    }

    @Override
    public final D getItem(int position) {

        return mDataSet.get(position);
    }

    @Override
    public final int getCount() {

        return mDataSet.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    protected abstract View createView(D data, ViewGroup parent);

    protected abstract void onBindData(View view, D data);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        D data = getItem(position);

        //region Create the view if necessary
        if (view == null) {
            mLogger.trace("createView(position: %s)", position);
            view = createView(data, parent);
            mLogger.trace("convertView: %s", view.getClass().getSimpleName());
            // Views that implement the scroll listener are kept for the adapter's lifetime and
            // receive every onScrolled call.
            if (view instanceof TmbOnScrollListener) {
                mScrollListeners.add((TmbOnScrollListener) view);
            }
            AdapterUtils.onViewCreated(view, this);
            // Spinner parents are skipped; for other parents, an item-click listener that is
            // already set is left in place.
            if (!(parent instanceof Spinner)) {
                AdapterView parentAV = (AdapterView) parent;
                if (parentAV.getOnItemClickListener() == null) {
                    parentAV.setOnItemClickListener(mOnItemClickListener);
                }
            }
        }
        //endregion

        //region Data changed
        if (data != mViewDataMap.get(view) || !mCacheData) {
            // Reached when the view showed a different item before, compared by reference, or when
            // caching is off.
            mLogger.trace("onBindData(position: %s)", position);
            onBindData(view, data);
            mViewDataMap.put(view, data);
        }
        //endregion

        view.setEnabled(isEnabled(position));

        return view;
    }

    @Override
    public void onItemViewClick(View view) {

        D data = mViewDataMap.get(view);
        int position = mDataSet.indexOf(data);
        if (mTmbOnItemClickListener != null && data != null) {
            mTmbOnItemClickListener.onItemClick(view, position, data);
        }
    }

    public void setTmbOnItemClickListener(TmbOnItemClickListener<D> listener) {

        mTmbOnItemClickListener = listener;
    }

    @Override
    public void onScrolled(View view, int firstVisibleItem, int visibleItemCount, int visibleItems, int totalItems) {

        // Calls the registered row views from the newest to the oldest.
        for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
            mScrollListeners.get(i).onScrolled(view, firstVisibleItem, visibleItemCount, visibleItems, totalItems);
        }
    }
}
