/*
 * Base for ViewPager adapters that builds pages through the subclass methods createView and
 * onBindData, and records in mViewDataMap which item each live page shows. setDataSet installs a
 * new list and keeps the previous one, so getItemPosition can check whether a page's item still
 * sits at its old index. Pages that still match are kept, and the rest are recreated by the pager.
 * instantiateItem adds and binds a page, destroyItem removes it and forgets its item, and clicks
 * are mapped back to the item and its current index.
 */
package com.branerex.view.listview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import com.branerex.util.TmbLogger;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class TmbPagerAdapter<D> extends PagerAdapter implements TmbAdapter<View, D>, OnItemViewClickListener {

    private static int sID = 0;
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);
    /**
     * Holds the list from before the latest setDataSet, used only by getItemPosition.
     */
    private List<D> mOldDataSet = new ArrayList<D>();
    private List<D> mDataSet = new ArrayList<D>();
    private LinkedList<View> mRecycledViews = new LinkedList<View>();
    private Map<View, D> mViewDataMap = new HashMap<View, D>();
    private TmbOnItemClickListener<D> mTmbOnItemClickListener;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            D data = mViewDataMap.get(view);
            if (mTmbOnItemClickListener != null && data != null) {
                int position = mDataSet.indexOf(data);
                mLogger.debug("onItemClick(position: %s)", position);
                mTmbOnItemClickListener.onItemClick(view, position, data);
            }
        }
    };

    protected TmbPagerAdapter() {

        mLogger.debug("<init>()");
    }

    @Override
    protected void finalize() throws Throwable {

        mLogger.debug("finalize()");
        super.finalize();
    }

    @Override
    public final void setDataSet(Collection<D> dataSet) {

        mLogger.debug("setDataSet(dataSet.size(): %s)", dataSet != null ? dataSet.size() : 0);

        // Only the most recent change is compared, because each call replaces the previous old
        // list.
        mOldDataSet = mDataSet;
        mDataSet = new ArrayList<D>();
        if (dataSet != null) {
            mDataSet.addAll(dataSet);
            mDataSet.removeAll(Collections.singleton(null));
        }
        notifyDataSetChanged();
    }

    @Override
    public final D getData(int position) {

        return mDataSet.get(position);
    }

    @Override
    public int getItemPosition(Object object) {

        // The object is the page view returned by instantiateItem, so the map gives the item that
        // page shows.
        D data = mViewDataMap.get(object);
        int oldPosition = mOldDataSet.indexOf(data);
        // A page keeps its place only if its item was at the same index in the old and new lists
        // and is identical or equal there. For example, an item at index 2 in both lists is kept,
        // while one that moved from 2 to 3 gets POSITION_NONE.
        if (oldPosition > 0 && oldPosition < mDataSet.size()) {
            D newData = mDataSet.get(oldPosition);
            if (data == newData) {
                return PagerAdapter.POSITION_UNCHANGED;
            } else if (data != null && newData != null && data.equals(newData)) {
                return PagerAdapter.POSITION_UNCHANGED;
            }
        }

        return PagerAdapter.POSITION_NONE;
    }

    public abstract View createView(D data, ViewGroup parent);

    public abstract void onBindData(View view, int index, D data);

    @Override
    public boolean isViewFromObject(View view, Object o) {

        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        mLogger.debug("instantiateItem(position: %s)", position);

        View view;
        D data = mDataSet.get(position);

        if (mRecycledViews.size() > 0) {
            view = mRecycledViews.removeFirst();
            mLogger.debug("position:%s, recycledView: %s", position, view);
        } else {
            view = createView(data, container);
            AdapterUtils.onViewCreated(view, this);
            mLogger.debug("position:%s, onCreateItemView(): %s", position, view);
            // AdapterView pages get no page-level click listener and rely on onItemViewClick
            // instead.
            if (!(view instanceof AdapterView)) {
                view.setOnClickListener(mOnClickListener);
            }
        }
        container.addView(view);

        // A new view has no recorded item, so it is always bound; the comparison is by reference.
        if (data != mViewDataMap.get(view)) {
            mLogger.debug("onBindData(), position: %s", position);
            onBindData(view, position, data);
            mViewDataMap.put(view, data);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        mLogger.debug("destroyItem(position: %s)", position);
        container.removeView((View) object);
        // Dropping the entry means getViewByData and click lookups no longer find a removed page.
        mViewDataMap.remove(object);
    }

    @Override
    public final int getCount() {

        return mDataSet.size();
    }

    public View getViewByData(D data) {

        for (Map.Entry<View, D> entry : mViewDataMap.entrySet()) {
            // Matches by reference, so an equal but distinct object finds nothing, and null is
            // returned when no live page shows the item.
            if (entry.getValue() == data) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void onItemViewClick(View view) {

        D data = mViewDataMap.get(view);
        // The position is the item's index in the current list, or -1 if it is no longer there.
        int position = mDataSet.indexOf(data);
        if (mTmbOnItemClickListener != null && data != null) {
            mTmbOnItemClickListener.onItemClick(view, position, data);
        }
    }

    public void setTmbOnItemClickListener(TmbOnItemClickListener<D> listener) {

        mTmbOnItemClickListener = listener;
    }
}
