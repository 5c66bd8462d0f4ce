/*
 * Ties a list row view to the TmbListView that holds it, so scroll, overscroll and touch listeners
 * sit on that list only while the row is attached to it. Owners set the listeners first, then
 * forward onAttachedToWindow and onDetachedFromWindow. A listener set while attached reaches the
 * list only after a detach and a new attach. The remaining queries compare the row's edges with
 * the list's padded bounds.
 */
package com.branerex.helper.view;

import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.branerex.view.listview.TmbListView;

public class TmbListViewItemHelper {
    private AbsListView.OnScrollListener mOnScrollListener;
    private TmbListView.OverScrollByListener mOverScrollByListener;
    private View.OnTouchListener mOnTouchListener;

    /**
     * The list that currently holds this helper's listeners; null after detaching.
     */
    private TmbListView mAttachedListView;
    private View mView;

    public TmbListViewItemHelper(View view) {
        mView = view;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOverScrollByListener(TmbListView.OverScrollByListener listener) {
        mOverScrollByListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    public TmbListView getAttachedListView() {
        return mAttachedListView;
    }

    public void onAttachedToWindow() {
        ViewParent parent = mView.getParent();
        // Re-attaching to the same parent does nothing. A changed parent first removes the
        // listeners from the previous list, and only a TmbListView parent receives them.
        if( mAttachedListView != parent ) {
            detachAllListener();

            if( parent instanceof TmbListView ) {
                mAttachedListView = (TmbListView) parent;
                attachAllListener();
            }
        }
    }

    public void onDetachedFromWindow() {
        detachAllListener();
        mAttachedListView = null;
    }

    public boolean isHeader() {
        return mAttachedListView != null && mAttachedListView.getChildAt(0) == mView;
    }

    /**
     * True when the row lies wholly above the list's top padding or wholly below its bottom
     * padding edge; false when not attached.
     */
    public boolean isOutsideListView() {
        return mAttachedListView != null && (mView.getBottom() <= mAttachedListView.getPaddingTop()
                || mView.getTop() >= mAttachedListView.getHeight() - mAttachedListView.getPaddingBottom());
    }

    public boolean isTouchListViewBound() {
        return isTouchListViewTop() || isTouchListViewBottom();
    }

    /**
     * The row's own top padding is included, so the row counts as touching once its content edge
     * reaches the list's padded top.
     */
    private boolean isTouchListViewTop() {
        return mAttachedListView != null && mView.getTop()+mView.getPaddingTop() <= mAttachedListView.getPaddingTop();
    }

    private boolean isTouchListViewBottom() {
        return mAttachedListView != null && mView.getBottom()-mView.getPaddingBottom() >= mAttachedListView.getHeight()-mAttachedListView.getPaddingBottom();
    }

    private void attachAllListener() {
        if( mAttachedListView != null ) {
            // Only non-null listeners are installed, so a slot this helper never set keeps
            // whatever the list already had.
            if (mOnScrollListener != null) {
                mAttachedListView.addOnScrollListener(mOnScrollListener);
            }

            if (mOverScrollByListener != null) {
                mAttachedListView.setOverScrollByListener(mOverScrollByListener);
            }

            if (mOnTouchListener != null) {
                mAttachedListView.setOnTouchListener(mOnTouchListener);
            }
        }
    }

    private void detachAllListener() {
        if( mAttachedListView != null ) {
            if (mOnScrollListener != null) {
                mAttachedListView.removeOnScrollListener(mOnScrollListener);

            }
            // The overscroll and touch slots hold only one listener each, so they are cleared
            // only when this row has its own listener for that slot.
            if (mOverScrollByListener != null) {
                mAttachedListView.setOverScrollByListener(null);
            }
            if (mOnTouchListener != null) {
                mAttachedListView.setOnTouchListener(null);
            }
        }
    }
}
