/*
 * Reserves a gap around each list item in getItemOffsets and paints the divider into that same gap
 * in onDraw. onDraw recomputes the offsets for each visible child, so the painted dividers match
 * the reserved gaps. Orientation comes from the layout manager; anything other than a horizontal
 * LinearLayoutManager is treated as vertical.
 */
package com.branerex.view.listview.listitem;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the divider drawable between the items of a linear list, and optionally before the first
 * and after the last one. The drawable's intrinsic width (horizontal lists) or height (vertical
 * lists) is the gap.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Without a drawable, or for a view with no adapter position (such as one being removed),
        // no gap is added.
        if (mDivider == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        int size = horizontal ? mDivider.getIntrinsicWidth() : mDivider.getIntrinsicHeight();
        // Every item but the first gets a gap before it; the first gets one only with
        // mShowFirstDivider.
        int before = (position > 0 || mShowFirstDivider) ? size : 0;
        // Only the last item, judged by the adapter's item count, gets a gap after it. Example
        // with size 2, three items and mShowLastDivider: item 0 gets 0 before and 0 after, item 1
        // gets 2 and 0, item 2 gets 2 and 2.
        int after = (mShowLastDivider && position == state.getItemCount() - 1) ? size : 0;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A fresh rect for each child, so values from the previous child cannot carry over.
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            if (horizontal) {
                if (offsets.left > 0) {
                    // The divider spans the child's extent on the cross axis and fills the gap
                    // just before the child.
                    mDivider.setBounds(child.getLeft() - offsets.left, child.getTop(), child.getLeft(), child.getBottom());
                    mDivider.draw(c);
                }
                if (offsets.right > 0) {
                    mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + offsets.right, child.getBottom());
                    mDivider.draw(c);
                }
            } else {
                if (offsets.top > 0) {
                    mDivider.setBounds(child.getLeft(), child.getTop() - offsets.top, child.getRight(), child.getTop());
                    mDivider.draw(c);
                }
                if (offsets.bottom > 0) {
                    mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + offsets.bottom);
                    mDivider.draw(c);
                }
            }
        }
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so a grid is also judged by its
        // orientation here.
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }
}
