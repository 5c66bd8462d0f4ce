/*
 * A checkable cell that pairs a checkable image with a checked text view and keeps both in the
 * same state; checked text is drawn bold. The initial image, text and text color come from styled
 * attributes. An optional OnCheckListener can refuse a change before it is applied.
 */
package com.branerex.view.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.view.CheckableImageView;

public class CellView extends FrameLayout implements Checkable {
    private CheckableImageView mImageView;
    private CheckedTextView mTextView;
    private OnCheckListener mOnCheckListener;

    /**
     * Return false to refuse the change. The cell then keeps its current state.
     */
    interface OnCheckListener {
        boolean onCheck(boolean checked);
    }

    public CellView(Context context) {
        this(context, null);
    }

    public CellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by their index in the CellView styleable array, so the indices 0 to
        // 2 must match the order declared for it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellView, defStyleAttr, 0);
        Drawable drawable = a.getDrawable(1);
        String text = a.getString(2);
        ColorStateList textColor = a.getColorStateList(0);
        a.recycle();

        inflate(context, R.layout.view_search_cellview_elem, this);
        mImageView = (CheckableImageView) findViewById(R.id.view_search_cellview_imageView);
        mTextView = (CheckedTextView) findViewById(R.id.view_search_cellview_text);

        // Each attribute is optional. A missing one leaves whatever the inflated layout already
        // sets.
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
        }

        if (text != null) {
            mTextView.setText(text);
        }

        if (textColor != null) {
            mTextView.setTextColor(textColor);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        mOnCheckListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // A refused change touches neither child, so isChecked keeps its old value and toggle has
        // no effect.
        if (mOnCheckListener != null && !mOnCheckListener.onCheck(checked)) {
            return;
        }
        mImageView.setChecked(checked);
        mTextView.setChecked(checked);
        if (checked) {
            mTextView.setTypeface(null, Typeface.BOLD);
        } else {
            mTextView.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public boolean isChecked() {
        // The image view's state serves as the cell's state; the text view is always set alongside
        // it.
        return mImageView.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
