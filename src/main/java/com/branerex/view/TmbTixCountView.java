/*
 * An image view that shows its own ticket-count drawable from TmbTixCountManager. It registers
 * that drawable with the manager's singleton when attached to a window and unregisters it when
 * detached.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.branerex.manager.TmbTixCountManager;
import com.branerex.view.drawable.TmbTixCountDrawable;

public class TmbTixCountView extends AppCompatImageView {

    private TmbTixCountDrawable mTixCountDrawable;

    public TmbTixCountView(Context context) {
        this(context, null);
    }

    public TmbTixCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbTixCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // One drawable is made per view in the constructor, and that same instance is registered
        // and unregistered on every attach and detach.
        mTixCountDrawable = TmbTixCountManager.newTixCountDrawable();
        setImageDrawable(mTixCountDrawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TmbTixCountManager.getInstance().registerTixCountDrawable(mTixCountDrawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TmbTixCountManager.getInstance().unregisterTixCountDrawable(mTixCountDrawable);
    }
}
