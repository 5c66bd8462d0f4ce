/*
 * Gives a relative layout a height tied to its width: onMeasure replaces both incoming specs with
 * exact ones before RelativeLayout measures its children, and setWidthHeightRatio asks for a
 * relayout only when the ratio changes.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout whose height follows its width: height = width / widthHeightRatio. A ratio of 0
 * or less leaves the normal measuring in place.
 */
public class RelativeHeightRelativeLayout extends RelativeLayout {
    private float mWidthHeightRatio;

    public RelativeHeightRelativeLayout(Context context) {
        this(context, null);
    }

    public RelativeHeightRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeHeightRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWidthHeightRatio(float ratio) {
        if (mWidthHeightRatio != ratio) {
            mWidthHeightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width the spec size is no bound to scale from, so normal measuring
        // is kept.
        if (mWidthHeightRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Ratio 16/9 on width 320 gives 320 / 1.777... = 180 after rounding; children then lay
            // out inside that fixed box.
            final int height = Math.round(width / mWidthHeightRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
