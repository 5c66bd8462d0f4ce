package com.branerex.view.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.view.picker.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel pickers: a row (or column) of adapter items with the current item in the
 * middle, moved by dragging, flinging or tapping an item, and snapping to an item when it stops.
 * Subclasses give the axis (scroller, dimensions), build and measure the items layout and draw it.
 *
 * The items layout holds the views of the items from mFirstItemIdx on; the current item is drawn
 * in the middle, shifted by mScrollingOffset pixels while scrolling.
 */
public abstract class AbstractWheel extends View {

    private static final int DEF_VISIBLE_ITEMS = 4;
    private static final boolean DEF_IS_CYCLIC = false;

    protected int mCurrentItemIdx = 0;
    protected int mVisibleItems;
    protected boolean mIsCyclic;

    protected WheelScroller mScroller;
    protected boolean mIsScrollingPerformed;
    protected int mScrollingOffset;

    protected LinearLayout mItemsLayout;
    protected int mFirstItemIdx;

    protected WheelViewAdapter mViewAdapter;

    protected int mLayoutHeight;
    protected int mLayoutWidth;

    private final WheelRecycler mRecycler = new WheelRecycler(this);
    /** The current item the items layout was last built for (-1: not built). */
    private int mBuiltForItem = -1;

    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();

    private DataSetObserver mDataObserver;

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initAttributes must run first: overrides of initData read what it set, such as the
        // dimmed divider alpha.
        initAttributes(attrs, defStyle);
        initData(context);
    }

    /**
     * Reads the XML attributes. Runs from the constructor, before subclass field initializers.
     */
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
        mVisibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems, DEF_VISIBLE_ITEMS);
        mIsCyclic = a.getBoolean(R.styleable.AbstractWheelView_isCyclic, DEF_IS_CYCLIC);
        a.recycle();
    }

    /**
     * Sets up the adapter observer and the scroller. Runs from the constructor, after
     * initAttributes.
     */
    protected void initData(Context context) {
        mDataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // The adapter shrank past the current item, so the current item is clamped to the
                // new last one (0 when empty). Example: 10 items, current 9, shrunk to 5 gives 4.
                if (mViewAdapter != null && mCurrentItemIdx >= mViewAdapter.getItemsCount()) {
                    mCurrentItemIdx = Math.max(mViewAdapter.getItemsCount() - 1, 0);
                }
                // Changed data keeps the item views in the recycler for reuse. Invalidated data
                // (below) drops them and the offset.
                invalidateItemsLayout(false);
                requestLayout();
            }

            @Override
            public void onInvalidated() {
                if (mViewAdapter != null && mCurrentItemIdx >= mViewAdapter.getItemsCount()) {
                    mCurrentItemIdx = Math.max(mViewAdapter.getItemsCount() - 1, 0);
                }
                invalidateItemsLayout(true);
                requestLayout();
            }
        };

        // Runs from the constructor, so a subclass's createScroller runs before that subclass's
        // own fields are initialized.
        mScroller = createScroller(new WheelScroller.ScrollingListener() {
            @Override
            public void onStarted() {
                mIsScrollingPerformed = true;
                notifyScrollingListenersAboutStart();
                onScrollStarted();
            }

            @Override
            public void onTouch() {
                onScrollTouched();
            }

            @Override
            public void onTouchUp() {
                // Only a tap ends here. After a drag the scroller justifies and finishes instead.
                if (!mIsScrollingPerformed) {
                    onScrollTouchedUp();
                }
            }

            @Override
            public void onScroll(int distance) {
                doScroll(distance);
            }

            @Override
            public void onFinished() {
                // Ends only a scroll this wheel saw start, so the hooks and listeners fire in
                // start/end pairs.
                if (mIsScrollingPerformed) {
                    mIsScrollingPerformed = false;
                    // Justifying leaves up to MIN_DELTA_FOR_SCROLLING pixels of offset; it is
                    // dropped here so the item sits exactly in the middle.
                    mScrollingOffset = 0;
                    invalidate();
                    notifyScrollingListenersAboutEnd();
                    onScrollFinished();
                }
            }

            @Override
            public void onJustify() {
                // An offset of a pixel or less counts as snapped, and no further scroll is
                // started.
                if (Math.abs(mScrollingOffset) > WheelScroller.MIN_DELTA_FOR_SCROLLING) {
                    mScroller.scroll(getJustifyDistance(), 0);
                }
            }
        });
    }

    // ----- hooks for subclasses -----

    /** A finger went down. */
    protected void onScrollTouched() {
    }

    /** The finger went up without scrolling. */
    protected void onScrollTouchedUp() {
    }

    /** Scrolling started. */
    protected void onScrollStarted() {
    }

    /** Scrolling (snapping included) ended. */
    protected void onScrollFinished() {
    }

    // ----- abstract parts -----

    protected abstract WheelScroller createScroller(WheelScroller.ScrollingListener scrollingListener);

    /** Position of the event along the wheel's axis. */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** Size of the wheel along its axis. */
    protected abstract int getBaseDimension();

    /** Size of one item along the axis (0 while unknown). */
    protected abstract int getItemDimension();

    /** Creates mItemsLayout if there is none. */
    protected abstract void createItemsLayout();

    /** Lays out the items layout (and any decoration) within the wheel. */
    protected abstract void doItemsLayout();

    /** Measures the items layout after its items changed or the wheel's size changed. */
    protected abstract void measureLayout();

    /** Draws the items layout and decoration. */
    protected abstract void drawItems(Canvas canvas);

    // ----- properties -----

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        invalidateItemsLayout(false);
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            // Stops the old adapter from triggering rebuilds of this wheel.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Clears the caches so views made by the old adapter are never handed to the new one.
        invalidateItemsLayout(true);
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    /**
     * Selects an item at once. An index outside the items is ignored (wrapped on a cyclic wheel).
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects an item, scrolling to it when animated (the shorter way round on a cyclic wheel).
     */
    public void setCurrentItem(int index, boolean animated) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        final int itemCount = mViewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            if (!mIsCyclic) {
                return;
            }
            // Wraps into range. Example: 5 items, -7 becomes -2 and then 3; 12 becomes 2.
            while (index < 0) {
                index += itemCount;
            }
            index %= itemCount;
        }
        if (index == mCurrentItemIdx) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - mCurrentItemIdx;
            if (mIsCyclic) {
                // other is the item distance going round the other way. Example: 10 items, current
                // 1, target 8: direct +7, other 10 + 1 - 8 = 3, so the wheel scrolls -3 (1, 0, 9,
                // 8).
                final int other = itemCount + Math.min(index, mCurrentItemIdx) - Math.max(index, mCurrentItemIdx);
                if (other < Math.abs(itemsToScroll)) {
                    itemsToScroll = itemsToScroll < 0 ? other : -other;
                }
            }
            scroll(itemsToScroll, 0);
        } else {
            // Jumping drops any partial offset, so the new item is drawn centered.
            mScrollingOffset = 0;
            mCurrentItemIdx = index;
            invalidate();
        }
    }

    // ----- listeners -----

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    protected void notifyScrollingListenersAboutStart() {
        // Iterates over a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(mClickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    // ----- items -----

    /**
     * Drops the item views: with clearCaches also the recycled ones and the scroll offset, so
     * everything is fetched from the adapter again on the next draw.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            mRecycler.clearAll();
            if (mItemsLayout != null) {
                mItemsLayout.removeAllViews();
            }
            mScrollingOffset = 0;
        } else if (mItemsLayout != null) {
            // Without clearCaches the views go to the recycler, and the adapter gets them back as
            // reusable views.
            mRecycler.recycleItems(mItemsLayout, mFirstItemIdx);
        }
        // Forces rebuildItems to refill the layout on the next draw, even for an unchanged range.
        mBuiltForItem = -1;
        invalidate();
    }

    /**
     * Whether index names an item: any index on a cyclic wheel with items, otherwise 0..count-1.
     */
    protected boolean isValidItemIndex(int index) {
        // On a cyclic wheel any int is accepted because getItemView wraps it into range.
        return mViewAdapter != null && mViewAdapter.getItemsCount() > 0
                && (mIsCyclic || (index >= 0 && index < mViewAdapter.getItemsCount()));
    }

    /**
     * Fills the items layout with the items around the current one, when the range or the current
     * item changed since the last build. Returns whether it was rebuilt.
     */
    protected boolean rebuildItems() {
        createItemsLayout();
        // With no items the layout is only emptied. The result is true only if there were views to
        // remove.
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            if (mItemsLayout.getChildCount() > 0) {
                mRecycler.recycleItems(mItemsLayout, mFirstItemIdx);
                return true;
            }
            return false;
        }
        final int itemCount = mViewAdapter.getItemsCount();
        // half covers the visible items plus one on each side. Once sizes are known, it also
        // covers half the wheel plus one. Example: 4 visible gives 3; base 300 px with 40 px items
        // gives ceil(300 / 80) + 1 = 5, so 11 views are built.
        int half = mVisibleItems / 2 + 1;
        final int itemDimension = getItemDimension();
        final int baseDimension = getBaseDimension();
        if (itemDimension > 0 && baseDimension > 0) {
            half = Math.max(half, (int) Math.ceil(baseDimension / (2.0 * itemDimension)) + 1);
        }
        int first = mCurrentItemIdx - half;
        int last = mCurrentItemIdx + half;
        // Only a non-cyclic wheel clips the range. A cyclic one keeps out-of-range indices, and
        // getItemView wraps them.
        if (!mIsCyclic) {
            first = Math.max(first, 0);
            last = Math.min(last, itemCount - 1);
        }
        final int count = last - first + 1;

        if (mItemsLayout.getChildCount() == count && mFirstItemIdx == first
                && mBuiltForItem == mCurrentItemIdx) {
            return false;
        }
        // Recycles with the old first index so each view is sorted by the item it showed.
        mRecycler.recycleItems(mItemsLayout, mFirstItemIdx);
        mFirstItemIdx = first;
        mBuiltForItem = mCurrentItemIdx;
        for (int i = 0; i < count; i++) {
            final View view = getItemView(first + i);
            if (view != null) {
                mItemsLayout.addView(view);
            }
        }
        return true;
    }

    private View getItemView(int index) {
        if (!isValidItemIndex(index)) {
            return mViewAdapter.getEmptyItem(mRecycler.getEmptyItem(), mItemsLayout);
        }
        final int itemCount = mViewAdapter.getItemsCount();
        // Example with 5 items: -1 becomes 4, and 7 becomes 2.
        while (index < 0) {
            index += itemCount;
        }
        index %= itemCount;
        return mViewAdapter.getItem(index, mRecycler.getItem(), mItemsLayout);
    }

    // ----- scrolling -----

    /**
     * Scrolls by a number of items, animated over time ms (0: default).
     */
    protected void scroll(int itemsToScroll, int time) {
        // Pixels: later items need a negative distance. The current offset is subtracted so the
        // scroll ends centered. Example: 40 px items, offset 10, two items: -80 - 10 = -90.
        final int distance = -itemsToScroll * getItemDimension() - mScrollingOffset;
        // Shows the wheel as touched, as if a finger were down, for the length of the animation.
        onScrollTouched();
        mScroller.scroll(distance, time);
    }

    /**
     * Moves the content by delta pixels: whole items passing the middle change the current item,
     * the rest stays as offset. A non-cyclic wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        mScrollingOffset += delta;
        final int itemDimension = getItemDimension();
        if (itemDimension <= 0 || mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            invalidate();
            return;
        }
        final int itemCount = mViewAdapter.getItemsCount();
        // Whole items in the offset. Integer division truncates toward zero. Example: 40 px items,
        // offset -95: count -2, pos current + 2, remaining offset -15.
        int count = mScrollingOffset / itemDimension;
        int pos = mCurrentItemIdx - count;
        boolean atEdge = false;
        if (mIsCyclic) {
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else if (pos < 0) {
            pos = 0;
            count = mCurrentItemIdx;
        } else if (pos >= itemCount) {
            pos = itemCount - 1;
            count = mCurrentItemIdx - itemCount + 1;
        }

        // setCurrentItem(…, false) sets mScrollingOffset to 0, so the offset is saved first and
        // restored less the whole items moved.
        final int offset = mScrollingOffset;
        if (pos != mCurrentItemIdx) {
            setCurrentItem(pos, false);
        }
        mScrollingOffset = offset - count * itemDimension;

        // A non-cyclic wheel drops any offset beyond its first or last item.
        if (!mIsCyclic) {
            if (mCurrentItemIdx == 0 && mScrollingOffset > 0) {
                mScrollingOffset = 0;
                atEdge = true;
            } else if (mCurrentItemIdx == itemCount - 1 && mScrollingOffset < 0) {
                mScrollingOffset = 0;
                atEdge = true;
            }
        }
        if (atEdge) {
            // A fling against the end stops there.
            mScroller.stopScrolling();
        }
        invalidate();
    }

    /**
     * Distance that brings the nearest item to the middle.
     */
    private int getJustifyDistance() {
        final int itemDimension = getItemDimension();
        final int offset = mScrollingOffset;
        if (itemDimension > 0) {
            // More than half an item snaps to the neighbour. Example: 40 px items, offset 25
            // returns 15 (onward to the next item), and offset 15 returns -15 (back).
            if (offset > itemDimension / 2) {
                return itemDimension - offset;
            } else if (offset < -itemDimension / 2) {
                return -itemDimension - offset;
            }
        }
        return -offset;
    }

    // ----- view -----

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            final int w = r - l;
            final int h = b - t;
            createItemsLayout();
            doItemsLayout();
            // The items are remeasured only when the size actually changed, not on every move.
            if (mLayoutWidth != w || mLayoutHeight != h) {
                measureLayout();
            }
            mLayoutWidth = w;
            mLayoutHeight = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without items or with a zero size. Items are built lazily here, not in
        // onLayout.
        if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // New children need measuring before they are laid out and drawn.
            if (rebuildItems()) {
                measureLayout();
            }
            doItemsLayout();
            drawItems(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel, or one without an adapter, still consumes the events but ignores them.
        if (!isEnabled() || mViewAdapter == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                final ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the gesture once the wheel is
                    // touched.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!mIsScrollingPerformed) {
                    // A tap: the item under the finger is reported as clicked.
                    final int itemDimension = getItemDimension();
                    if (itemDimension > 0) {
                        // Distance from the wheel's middle to the finger, corrected for the offset
                        // and rounded half away from zero. Example: base 200, 40 px items, finger
                        // at 170, offset 0: distance 70 gives (70 + 20) / 40 = 2, so current + 2.
                        final int distance = (int) getMotionEventPosition(event)
                                - getBaseDimension() / 2 - mScrollingOffset;
                        final int items = (distance + (distance > 0 ? itemDimension / 2 : -itemDimension / 2))
                                / itemDimension;
                        int item = mCurrentItemIdx + items;
                        // On a non-cyclic wheel, taps past the first or last item report nothing.
                        if (isValidItemIndex(item)) {
                            final int itemCount = mViewAdapter.getItemsCount();
                            while (item < 0) {
                                item += itemCount;
                            }
                            notifyClickListenersAboutClick(item % itemCount);
                        }
                    }
                    performClick();
                }
                break;
        }
        // The scroller sees every event, including the up that triggers justifying.
        return mScroller.onTouchEvent(event);
    }
}
