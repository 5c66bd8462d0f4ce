/*
 * Radio button that colours its compound drawables from a tint colour state list, read from the
 * layout's tint attribute or set in code. A fixed tint is applied once when it is set. A stateful
 * tint is recomputed each time the drawable state changes, so states such as pressed or checked
 * can each get their own colour.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.branerex.foundation.R;

public class TintableRadioButton extends RadioButton implements Tintable {
    private ColorStateList mTint;

    public TintableRadioButton(Context context) {
        this(context, null);
    }

    public TintableRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public TintableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableRadioButton, defStyleAttr, 0);

        mTint = a.getColorStateList(R.styleable.TintableRadioButton_tint);

        a.recycle();

        // A stateful tint is left to drawableStateChanged, which picks the colour that matches the
        // current state.
        if(mTint!= null && !mTint.isStateful()) {
            updateTintColor();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if(mTint!= null && mTint.isStateful()) {
            updateTintColor();
        }
    }

    @Override
    public void setTintColor(ColorStateList tint) {
        mTint = tint;
        updateTintColor();
    }

    private void updateTintColor() {
        if(mTint!= null) {
            // A state set with no match in the list yields 0, which is a fully transparent colour.
            int color = mTint.getColorForState(getDrawableState(), 0);

            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    // Mutating first keeps the filter off other drawables that share the same
                    // constant state; SRC_ATOP paints the colour only where the drawable is
                    // opaque.
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
