package com.branerex.view.picker;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps item views taken off a wheel so the adapter can reuse them. Views of real items and of
 * empty places (outside a non-cyclic wheel's range) are kept apart.
 */
public class WheelRecycler {
    private final AbstractWheel mWheel;
    private final List<View> mItems = new ArrayList<>();
    private final List<View> mEmptyItems = new ArrayList<>();

    public WheelRecycler(AbstractWheel wheel) {
        mWheel = wheel;
    }

    /**
     * Takes all children off the layout into the caches; child i shows item firstItem + i.
     */
    public void recycleItems(LinearLayout layout, int firstItem) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View view = layout.getChildAt(i);
            // Sorted by the index the child showed. On a cyclic wheel every index is valid, so all
            // views go to mItems.
            if (mWheel.isValidItemIndex(firstItem + i)) {
                mItems.add(view);
            } else {
                mEmptyItems.add(view);
            }
        }
        // Removal happens after the loop so child indices stay stable while iterating.
        layout.removeAllViews();
    }

    /**
     * A cached item view, or null.
     */
    public View getItem() {
        // Takes the last view, which needs no shifting in the ArrayList.
        return mItems.isEmpty() ? null : mItems.remove(mItems.size() - 1);
    }

    /**
     * A cached empty-place view, or null.
     */
    public View getEmptyItem() {
        return mEmptyItems.isEmpty() ? null : mEmptyItems.remove(mEmptyItems.size() - 1);
    }

    public void clearAll() {
        mItems.clear();
        mEmptyItems.clear();
    }
}
