/*
 * Empty list row; binding shows only what its layout provides.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branerex.view.listener.OnItemViewClickListener;

public class TmbHKMovieAdItem extends FrameLayout implements ItemView {

    public TmbHKMovieAdItem(Context context) {
        this(context, null);
    }

    public TmbHKMovieAdItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbHKMovieAdItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores both the data and the listener.
     */
    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
    }
}
