/*
 * A radio button that tints its bottom compound drawable with a colour read from the
 * TmbTimePickerButton styleable. A stateless colour is applied once at construction. A stateful
 * one is reapplied on every drawable state change, so the tint follows states such as checked or
 * pressed.
 */
package com.branerex.view.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import com.google.android.material.R;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TmbTimePickerButton extends RadioButton {

    private ColorStateList mTint;

    public TmbTimePickerButton(Context context) {
        this(context, null);
    }

    public TmbTimePickerButton(Context context, AttributeSet attrs) {
        // Uses the Material radioButtonStyle theme attribute as the default style.
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public TmbTimePickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                com.branerex.app.R.styleable.TmbTimePickerButton, defStyle, 0);
        // Index 0 is the first attribute of the styleable; the result is null when it is not set,
        // which turns tinting off.
        mTint = a.getColorStateList(0);
        a.recycle();

        if (mTint != null && !mTint.isStateful()) {
            updateTintColor();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // mTint stays null until the constructor has read it, so this check also skips any calls
        // made before then.
        if (mTint != null && mTint.isStateful()) {
            updateTintColor();
        }
    }

    private void updateTintColor() {
        if (mTint != null) {
            // Falls back to colour 0 when no state in the list matches.
            final int color = mTint.getColorForState(getDrawableState(), 0);
            // Index 3 of the compound drawables is the bottom one; without a bottom drawable
            // nothing is tinted.
            if (getCompoundDrawables()[3] != null) {
                getCompoundDrawables()[3].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
