/*
 * A checkable text item made of a CheckedTextView and an underline view. The underline takes the
 * configured colour when the item is checked and turns transparent when it is not. The text, size
 * and colours come from XML attributes read by index. Checked-state changes are reported to a
 * single listener, guarded against re-entry, and toggle only ever checks the item.
 */
package com.branerex.view.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.branerex.app.R;

/**
 * A simple text view with visible underline to indicate the selected context
 */
public class UnderlineTextView extends FrameLayout implements Checkable {

    private CheckedTextView mTextView;
    private View mUnderline;
    /**
     * Defaults to white; attribute index 3 can override it.
     */
    private int mUnderlineColor = Color.WHITE;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private boolean mBroadcasting;

    public UnderlineTextView(Context context) {
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);

        // Values are read by position in the UnderlineTextView styleable: 0 is size, 1 is text
        // colour, 2 is text and 3 is underline colour.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.UnderlineTextView);
        String text = arr.getString(2);
        // -1 marks a size that was not given, which is tested below.
        int textSize = arr.getDimensionPixelSize(0, -1);
        ColorStateList textColor = arr.getColorStateList(1);
        mUnderlineColor = arr.getColor(3, mUnderlineColor);
        arr.recycle();

        inflate(context, R.layout.view_underlinetextview_elem, this);
        mTextView = (CheckedTextView) this.findViewById(R.id.search_loc_item);
        mUnderline = findViewById(R.id.search_loc_item_underline);

        if (text != null) {
            mTextView.setText(text);
        }
        if (textColor != null) {
            mTextView.setTextColor(textColor);
        }
        if (textSize != -1) {
            // Uses pixel units because getDimensionPixelSize has already converted the value to
            // pixels.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setText(String str) {
        mTextView.setText(str);
    }

    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged, so the listener fires only on a real change.
        if (checked != isChecked()) {
            mTextView.setChecked(checked);
            if (checked) {
                // An underline colour equal to -1 leaves the underline background as it was.
                if (mUnderlineColor != -1) {
                    mUnderline.setBackgroundColor(mUnderlineColor);
                }
            } else {
                mUnderline.setBackgroundColor(Color.TRANSPARENT);
            }

            // If the listener calls setChecked again, the nested call updates the views but does
            // not notify again. The outer call then clears the flag.
            if (mBroadcasting) {
                return;
            }
            mBroadcasting = true;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, checked);
            }
            mBroadcasting = false;
        }
    }

    @Override
    public boolean isChecked() {
        return mTextView.isChecked();
    }

    @Override
    public void toggle() {
        // only checks; a checked view is not unchecked by toggling
        if (!isChecked()) {
            // This is only reached when the item is unchecked, so it always checks it.
            setChecked(!isChecked());
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    interface OnCheckedChangeListener {
        void onCheckedChanged(UnderlineTextView underlineTextView, boolean checked);
    }
}
