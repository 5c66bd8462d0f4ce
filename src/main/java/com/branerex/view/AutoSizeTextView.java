/*
 * Text view that fits its text size to its current width and height after every setText and every
 * layout pass. The fitting is done by AppUtils.setTextSizeForDesiredSize on the view's own Paint,
 * and the result is capped at the maxTextSize attribute.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.branerex.foundation.R;
import com.branerex.util.AppUtils;

/**
 * TextView that scales its text to fit its bounds, capped by the maxTextSize attribute.
 */

public class AutoSizeTextView extends AppCompatTextView {

	/**
	 * Stays Integer.MAX_VALUE when maxTextSize is not set, so Math.min leaves the fitted size
	 * unchanged.
	 */
	private int mMaxTextSizePx = Integer.MAX_VALUE;
	
    public AutoSizeTextView(Context context)
    {
        this(context, null);
    }
    
    public AutoSizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.textViewStyle);
    }
    
    public AutoSizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        // defStyle is used as the default style attribute. The TypedArray must be recycled once
        // the value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView, defStyle, 0);
        mMaxTextSizePx = a.getDimensionPixelSize(R.styleable.AutoSizeTextView_maxTextSize, mMaxTextSizePx);
        a.recycle();
    }

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		// If this runs while width or height is still 0, for example before the first layout,
		// updateTextSize skips fitting and the later onLayout call applies it instead.
		updateTextSize();
	}

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTextSize();
    }
    
    private void updateTextSize() {
    	final Paint paint = getPaint();
        final String text = getText().toString();

        final int targetWidth = getWidth();
        final int targetHeight = getHeight();

        // Skips empty text and views that have not been measured, since fitting to zero bounds has
        // no meaning.
        if (text.length() > 0 && targetWidth > 0 && targetHeight > 0) {
            float previousTextSize = paint.getTextSize();
            AppUtils.setTextSizeForDesiredSize(paint, targetWidth, targetHeight, text);
            
            float ourSize = Math.min(paint.getTextSize(), mMaxTextSizePx);
            // restore the paint, then apply the computed size through the view
            paint.setTextSize(previousTextSize);
            // setTextSize triggers a fresh layout, which calls onLayout and this method again.
            // Skipping an unchanged size stops that from repeating once the size is stable.
            // Example: a fitted size of 40px with a 30px cap gives 30px; if the paint was already
            // at 30px, nothing is set.
            if( previousTextSize != ourSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ourSize);
            }
            
        }
    }
}
