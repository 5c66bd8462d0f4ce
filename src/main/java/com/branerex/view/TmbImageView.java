/*
 * Image view that skips the layout request a new drawable would cause when neither its width nor
 * its height is WRAP_CONTENT. setImageDrawable sets a flag around the superclass call, and
 * requestLayout ignores requests while the flag is set.
 */
package com.branerex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TmbImageView extends ImageView {

    public TmbImageView(Context context) {
        super(context);
    }

    public TmbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TmbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // When neither dimension is WRAP_CONTENT, the view's size does not depend on the
            // drawable's size, so the drawable change does not need a new layout pass.
            if ((params.width != ViewGroup.LayoutParams.WRAP_CONTENT) && (params.height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                mIgnoreRequestLayout = true;
            }
        }
        super.setImageDrawable(drawable);
        mIgnoreRequestLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!mIgnoreRequestLayout) {
            super.requestLayout();
        }
    }

    private boolean mIgnoreRequestLayout;
}
