/*
 * A list header that shows covers in a horizontally paging pager, with a circle indicator below
 * it. onFinishInflate builds the pager, adapter, indicator and scroll helper, so it must run
 * before bindData. bindData keeps a State object on the bound Data, so page position and the
 * auto-scroll flag survive when the view is rebound. The page listener writes the position back
 * into that State, and any touch on the pager turns auto-scroll off for it. Auto-scroll also stops
 * while the header is scrolled outside the list, and cover clicks go to the cover listener found
 * in the data.
 */
package com.branerex.view.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.branerex.app.R;
import com.branerex.helper.view.TmbListViewItemHelper;
import com.branerex.model.obj.TmbCover;
import com.branerex.util.AppUtils;
import com.branerex.view.TmbCirclePageIndicator;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.OnTmbCoverClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.TmbCoverViewPager;
import com.branerex.view.listview.adapter.TmbCoverPagerAdapter;
import com.branerex.view.listview.itemtype.ResultItem;
import com.branerex.view.listview.listitem.ItemView;

import java.util.Collections;
import java.util.List;

public class TmbCoversHeaderView
    extends RelativeLayout
    implements ItemView, TmbOnItemClickListener<TmbCover>, ViewPager.OnPageChangeListener {
    /**
     * 画像の高さと横幅の比率
     */
    private static final float COVER_WIDTH_HEIGHT_RATIO = 2.0f;

    private TmbListViewItemHelper mItemHelper;
    private TmbCirclePageIndicator mPageIndicator;
    private TmbCoverViewPager mPager;
    private TmbCoverPagerAdapter mCoverPagerAdapter;
    private OnTmbCoverClickListener mOnTmbCoverClickListener;
    /**
     * This State belongs to the Data that is currently bound. It is null until the first bindData,
     * which is why the touch and page listeners check it before use.
     */
    private State mState;

    public TmbCoversHeaderView(Context context) {
        this(context, null);
    }

    public TmbCoversHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbCoversHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The current page and whether the user has stopped auto-scroll. Because it lives on the Data
     * rather than the view, a recycled header restores both when rebound.
     */
    private static class State implements ItemView.State {
        int mPos = 0;
        boolean mDisableAutoScroll = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        inflate(getContext(), R.layout.tmb_result_listheader_elem, this);

        mPager = (TmbCoverViewPager) findViewById(R.id.pager);
        mPageIndicator = (TmbCirclePageIndicator) findViewById(R.id.result_covers_indicator);
        mCoverPagerAdapter = new TmbCoverPagerAdapter(context);
        mCoverPagerAdapter.setTmbOnItemClickListener(this);
        mPager.setAdapter(mCoverPagerAdapter);
        mPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mState != null) {
                    // The assignment both records the flag in the state and passes it to the
                    // pager, so auto-scroll stays off after later rebinds. Returning false lets
                    // the pager still handle the touch as a swipe.
                    mPager.setDisableAutoScroll(mState.mDisableAutoScroll = true);
                }
                return false;
            }
        });
        mPageIndicator.setViewPager(mPager);
        // Page changes reach this view through the indicator, not as a listener set directly on
        // the pager.
        mPageIndicator.setOnPageChangeListener(this);

        int screenWidth = AppUtils.getScreenWidthInPx(context);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager
            .getLayoutParams();
        // The height is truncated to int after dividing by the ratio.
        layoutParams.height = (int) (screenWidth / COVER_WIDTH_HEIGHT_RATIO);
        mPager.setLayoutParams(layoutParams);

        // pagerは画面外の時もautoscrollしてしまうのでlistviewがscrollした時にstopする
        mItemHelper = new TmbListViewItemHelper(this);
        mItemHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The helper reports whether this header is out of the list's visible area. The
                // pager scrolls only while the header is visible.
                if (mItemHelper.isOutsideListView()) {
                    mPager.stopAutoScroll();
                } else {
                    mPager.startAutoScroll();
                }
            }
        });

        // In the layout preview, one test cover is bound so the pager has content. With one cover
        // the indicator is hidden.
        if (isInEditMode()) {
            ItemView.Data data = new ItemView.Data(ResultItem.COVERS,
                Collections.singletonList(TmbCover.coverForTesting()), null);
            bindData(data, null);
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
    public void bindData(ItemView.Data data, OnItemViewClickListener itemViewClickListener) {
        // The first bind of a given Data creates its State. Later binds of the same Data reuse it,
        // restoring the page and the auto-scroll flag.
        if (data.mState == null) {
            data.mState = new State();
        }
        mState = (State) data.mState;

        @SuppressWarnings("unchecked")
        List<TmbCover> covers = (List<TmbCover>) data.mObject;
        mCoverPagerAdapter.setDataSet(covers);

        // The indicator is shown only for two or more covers. Zero or one cover hides it with
        // GONE, so it takes no space.
        if (mCoverPagerAdapter.getCount() > 1) {
            mPageIndicator.setVisibility(View.VISIBLE);
        } else {
            mPageIndicator.setVisibility(View.GONE);
        }
        // The saved page is restored with no animation (smoothScroll false), so a rebound header
        // does not visibly slide.
        mPager.setCurrentItem(mState.mPos, false);
        mPager.setDisableAutoScroll(mState.mDisableAutoScroll);

        // The listener is cleared first so one from an earlier binding never leaks through. If
        // several listeners match, the last one wins; if none match, cover clicks are dropped.
        mOnTmbCoverClickListener = null;
        for (Object listener : data.mListeners) {
            if (listener instanceof OnTmbCoverClickListener) {
                mOnTmbCoverClickListener = (OnTmbCoverClickListener) listener;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, TmbCover obj) {
        // covers共通のリスナーに飛ばす
        if (mOnTmbCoverClickListener != null) {
            mOnTmbCoverClickListener.onClick(view, position, obj);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mState != null) {
            // Saving the selected page here is what lets bindData restore it later.
            mState.mPos = position;
        }

    }
}
