/*
 * A list block that pages through cover images in a ViewPager with a dot indicator and
 * auto-scroll. The page position and whether auto-scroll was turned off are kept in a State object
 * stored on the bound Data. When the list reuses this view for another item, binding therefore
 * restores that item's page rather than keeping the previous one. A touch on the pager turns
 * auto-scroll off for that item, and it stays off. A list-scroll helper stops auto-scroll while
 * the block is outside the list view and restarts it when the block is back. Cover taps go to the
 * cover click listener taken from the data.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.branerex.app.R;
import com.branerex.common.TmbMainApp;
import com.branerex.helper.view.TmbListViewItemHelper;
import com.branerex.model.obj.TmbCover;
import com.branerex.view.TmbCirclePageIndicator;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.OnTmbCoverClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.TmbCoverViewPager;
import com.branerex.view.listview.adapter.TmbCoverPagerAdapter;
import com.branerex.view.listview.itemtype.HomeItem;

import java.util.Collections;
import java.util.List;

public class TmbCoversBlock extends RelativeLayout implements ItemView,
        TmbOnItemClickListener<TmbCover>,
        ViewPager.OnPageChangeListener {
    public Data mData;
    private TmbCoverViewPager mPager;
    private TmbCoverPagerAdapter mCoverPagerAdapter;
    private TmbCirclePageIndicator mPageIndicator;
    private State mState;
    private OnTmbCoverClickListener mOnTmbCoverClickListener;
    private TmbListViewItemHelper mItemHelper;

    /**
     * This state is kept on Data.mState for each item: the selected page and whether a touch has
     * disabled auto-scroll.
     */
    private static class State implements ItemView.State {
        int mPos = 0;
        boolean mDisableAutoScroll = false;
    }
    
    public TmbCoversBlock(Context context) {
        this(context, null);
    }
    public TmbCoversBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TmbCoversBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = (TmbCoverViewPager) findViewById(R.id.home_covers_viewpager);
        mPageIndicator = (TmbCirclePageIndicator) findViewById(R.id.home_covers_block_indicator);
        mPager.addOnPageChangeListener(this);
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mState != null) {
                    // The assignment records the choice in the state and applies it to the pager
                    // in one step, so the choice survives rebinding.
                    mPager.setDisableAutoScroll(mState.mDisableAutoScroll = true); 
                }
                return false; // continue touch event
            }
        });
        mCoverPagerAdapter = new TmbCoverPagerAdapter(getContext());
        mCoverPagerAdapter.setTmbOnItemClickListener(this);
        mPager.setAdapter(mCoverPagerAdapter);

        // Two pages on each side stay loaded, except on devices flagged as low on memory, where
        // the ViewPager default of one applies.
        if (!TmbMainApp.isLowMemoryDevice()) {
            mPager.setOffscreenPageLimit(2);
        }
        final int pageMargin = (int) getContext().getResources().getDimension(
                R.dimen.home_covers_cover_pageMargin);
        mPager.setPageMargin(pageMargin);
        
        mPageIndicator.setViewPager(mPager);

        final Resources resources = getContext().getResources();
        // The cast requires the pager's parent to be a FrameLayout.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPager.getLayoutParams();
        layoutParams.leftMargin = (int) resources.getDimension(
                R.dimen.home_covers_cover_horizontal_margin);
        layoutParams.rightMargin = (int) resources.getDimension(
                R.dimen.home_covers_cover_horizontal_margin);
        mPageIndicator.setVisibility(VISIBLE);
        mPager.setLayoutParams(layoutParams);

        mItemHelper = new TmbListViewItemHelper(this);
        mItemHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Auto-scroll runs only while the helper reports the block inside the list view.
                // This is checked on every list scroll.
                if (mItemHelper.isOutsideListView()) {
                    mPager.stopAutoScroll();
                } else {
                    mPager.startAutoScroll();
                }
            } });
        if (isInEditMode()) {
            bindData(new Data(HomeItem.COVERS, Collections.singletonList(TmbCover.coverForTesting()), null), null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attach and detach are forwarded to the helper that delivers the scroll callbacks set in
        // onFinishInflate.
        mItemHelper.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mItemHelper.onDetachedFromWindow();
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        mData = data;
        final List<TmbCover> covers = (List<TmbCover>) data.mObject;

        // The first bind of a Data creates its State. Later binds of the same Data, after the view
        // is reused, find the same State again.
        if (mData.mState == null) {
            mData.mState = new State();
        }
        // mState is switched before setCurrentItem. Any page-selected callback that setCurrentItem
        // triggers is then recorded in this item's state and not in the previous item's.
        mState = (State) mData.mState;

        // A single cover gets no indicator. For example, 1 cover hides it and 3 covers show it.
        mPageIndicator.setVisibility(covers.size() > 1 ? VISIBLE : GONE);
        // The covers go into the adapter before the saved page is restored, because ViewPager
        // clamps the page to the adapter's current count.
        mCoverPagerAdapter.setDataSet(covers);
        mPager.setCurrentItem(mState.mPos, false);
        mPager.setDisableAutoScroll(mState.mDisableAutoScroll);

        // The listener is reset so one from an earlier bind is not kept, and the last matching
        // listener wins.
        mOnTmbCoverClickListener = null;
        for (Object dataListener : data.mListeners) {
            if (dataListener instanceof OnTmbCoverClickListener) {
                mOnTmbCoverClickListener = (OnTmbCoverClickListener) dataListener;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, TmbCover cover) {
        if (mOnTmbCoverClickListener != null) {
            mOnTmbCoverClickListener.onClick(view, position, cover);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page changes are ignored until the first bind creates a state.
        if (mState != null) {
            mState.mPos = position;
        }
    }
}
