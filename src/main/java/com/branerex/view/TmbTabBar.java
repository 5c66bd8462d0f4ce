package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Horizontal row of tabs: each child is a tab, a tap selects it. The listener may refuse a
 * selection, which then leaves the selected tab as it was.
 */
public class TmbTabBar extends LinearLayout implements View.OnClickListener {

    public interface OnSelectListener {
        /**
         * @return false to keep the previous tab selected
         */
        boolean onSelect(View view, int position);
    }

    private OnSelectListener mOnSelectListener;
    /**
     * -1 means no tab is selected. It stays so until setSelection succeeds with a valid position.
     */
    private int mSelection = -1;

    public TmbTabBar(Context context) {
        this(context, null);
    }

    public TmbTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(this);
        // A child inserted at the selected index shows as selected. Before any selection, -1
        // matches no index, so added children start unselected.
        child.setSelected(indexOfChild(child) == mSelection);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public int getSelection() {
        return mSelection;
    }

    /**
     * Selects the tab at position; with notify the listener is asked first. Out-of-range
     * positions are ignored.
     */
    public void setSelection(int position, boolean notify) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        // The listener is asked before anything changes, so a refusal leaves mSelection and every
        // child's selected state untouched.
        if (notify && mOnSelectListener != null
                && !mOnSelectListener.onSelect(getChildAt(position), position)) {
            return;
        }
        mSelection = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap always notifies the listener. A view no longer in the bar gives -1, which the
        // range check ignores.
        setSelection(indexOfChild(v), true);
    }
}
