/*
 * Draws a page indicator that attaches to a ViewPager through setViewPager, which registers it as
 * page listener on the pager and as observer of the adapter held at that moment, dropping any
 * earlier pager and adapter. Scroll, select and idle callbacks update the current page and the
 * fraction scrolled toward the next one, then forward the event to the listener set here. onDraw
 * places the filled dot from those two values, while onMeasure sizes the row from the pager's page
 * count.
 */
package com.branerex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one per page of an androidx ViewPager, the current page filled. The dot follows the
 * swipe. Page events of the pager are passed on to the listener set here.
 */
public class TmbCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final float RADIUS_DP = 3.5f;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, fixed at construction: 3.5 dp at density 2 gives 7 px.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Fraction from 0 to under 1 of the way from mCurrentPage to the next page during a swipe; it
     * moves the filled dot between two dots.
     */
    private float mPageOffset;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A page count change alters the row width as well as the dots.
            requestLayout();
            invalidate();
        }
    };

    public TmbCirclePageIndicator(Context context) {
        this(context, null);
    }

    public TmbCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadius = RADIUS_DP * getResources().getDisplayMetrics().density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(0x88FFFFFF);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        // Returning early for the same pager keeps this indicator from being added as its listener
        // a second time, which would double every callback.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter = null;
        }
        mViewPager = view;
        if (view != null) {
            view.addOnPageChangeListener(this);
            mAdapter = view.getAdapter();
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mObserver);
            }
            // Starting from the pager's current item fills the right dot before any scroll event
            // arrives.
            mCurrentPage = view.getCurrentItem();
        }
        mPageOffset = 0;
        // The new pager may have a different page count, so the row width is measured again.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getPageCount();
        // Dots are 2 radii wide with a gap of one diameter between them.
        final int contentWidth = count > 0 ? (int) Math.ceil((count * 2 + (count - 1) * 2) * mRadius) : 0;
        final int contentHeight = (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Distance between dot centres: one diameter of dot plus one diameter of gap.
        final float step = 4 * mRadius;
        final float rowWidth = (count * 2 + (count - 1) * 2) * mRadius;
        // Centre x of the first dot, with the row centred in the content area; width 100, no
        // padding and row 70 give 15 + 7 = 22, so dots sit at 22, 50 and 78.
        final float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mRadius;
        final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPagePaint);
        }
        // Clamped because the page count can shrink after the last page event while mCurrentPage
        // still holds the old index.
        final int current = Math.min(Math.max(mCurrentPage, 0), count - 1);
        // Offset 0.5 between pages 1 and 2 draws the filled dot at left + 1.5 * step, halfway
        // between those two dots.
        canvas.drawCircle(left + (current + mPageOffset) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Mid-swipe, onPageScrolled owns the position: swiping from page 0 at offset 0.6, taking
        // page 1 here would draw the dot at 1.6 until the next scroll event.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            // Once the pager is at rest, its item is read again and the offset cleared so the dot
            // lands exactly on a page.
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
