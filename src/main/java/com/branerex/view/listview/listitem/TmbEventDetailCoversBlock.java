/*
 * Shows a horizontal, scrolling row of cover items inside a detail list and forwards taps on them
 * to a cover-click listener. onFinishInflate sets up a horizontal LinearLayoutManager, a divider
 * decoration and a TmbEventDetailCoverRecyclerViewAdapter that holds the same displayList
 * instance. bindData refills that list in place and then notifies the adapter. bindData also picks
 * the cover-click listener out of the data's listeners, and onItemClick, reached through the
 * TmbOnItemClickListener passed to the adapter, hands clicks on to it. A TmbListViewItemHelper
 * follows this view's window attach and detach.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branerex.app.R;
import com.branerex.helper.view.TmbListViewItemHelper;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbObj;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.OnTmbEventDetailCoverClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.TmbEventDetailCoverRecyclerViewAdapter;
import com.branerex.view.listview.itemtype.EventDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TmbEventDetailCoversBlock extends RelativeLayout implements ItemView, TmbOnItemClickListener<TmbObj> {

    /**
     * Integer marker added at the start and at the end of displayList, around the cover objects.
     */
    public static final int DIVIDER = 2;

    private RecyclerView recyclerView;

    private TmbEventDetailCoverRecyclerViewAdapter tmbEventDetailCoverRecyclerViewAdapter;

    private OnTmbEventDetailCoverClickListener mOnTmbEventDetailCoverClickListener;
    private ItemView.State mState;
    public ItemView.Data mData;

    /**
     * The adapter holds this same list instance, so it is changed in place; reassigning the field
     * would leave the adapter holding the old list.
     */
    private List<Object> displayList = new ArrayList<>();

    private TmbListViewItemHelper mItemHelper;

    public TmbEventDetailCoversBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TmbEventDetailCoversBlock(Context context) {
        this(context, null);
    }

    public TmbEventDetailCoversBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.home_covers_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Passes this as the TmbOnItemClickListener, which is how taps reach onItemClick.
        tmbEventDetailCoverRecyclerViewAdapter = new TmbEventDetailCoverRecyclerViewAdapter(getContext(), displayList, this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext().getResources().getDrawable(R.drawable.cover_divider), true, true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(tmbEventDetailCoverRecyclerViewAdapter);

        mItemHelper = new TmbListViewItemHelper(this);

        if (isInEditMode()) {
            // In the layout editor, binds a one-item test blog list for the preview.
            final List<TmbBlog> blogList = Collections.singletonList(TmbBlog.blogForTesting());
            bindData(new Data(EventDetailItem.BLOG, blogList, null), null);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mItemHelper.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mItemHelper.onDetachedFromWindow();
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        mData = data;

        // The cast checks only that mObject is a List, and a null mObject makes addAll throw.
        final List<Object> temp = (List<Object>) data.mObject;

        // For covers A and B, displayList becomes [DIVIDER, A, B, DIVIDER]. An empty source list
        // gives [DIVIDER, DIVIDER], so each cover's position here is one more than in the source
        // list.
        displayList.clear();
        //add Divider at the first
        displayList.add(DIVIDER);
        displayList.addAll(temp);
        //add Divider at the last
        displayList.add(DIVIDER);

        tmbEventDetailCoverRecyclerViewAdapter.notifyDataSetChanged();

        // Reset first so a listener from an earlier bind is not kept; if several listeners match,
        // the last one wins.
        mOnTmbEventDetailCoverClickListener = null;
        for (Object listener : data.mListeners) {
            if (listener instanceof OnTmbEventDetailCoverClickListener) {
                mOnTmbEventDetailCoverClickListener = (OnTmbEventDetailCoverClickListener) listener;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, TmbObj data) {
        // Clicks are dropped when the last bind found no matching listener.
        if (mOnTmbEventDetailCoverClickListener != null) {
            mOnTmbEventDetailCoverClickListener.onClick(view, position, data);
        }
    }
}
