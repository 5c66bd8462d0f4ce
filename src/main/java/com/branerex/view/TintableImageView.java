package com.branerex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branerex.foundation.R;

/**
 * Image view whose picture is coloured by a ColorStateList that follows the view's state
 * (pressed, selected, checked, ...). The tint comes from the tint attribute or setTintColor.
 */
public class TintableImageView extends ImageView implements Tintable {
    private ColorStateList mTint;

    public TintableImageView(Context context) {
        this(context, null);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        ColorStateList tint = a.getColorStateList(R.styleable.TintableImageView_tint);
        a.recycle();
        // Without the attribute nothing is set, and the picture keeps its own colours.
        if (tint != null) {
            setTintColor(tint);
        }
    }

    @Override
    public void setTintColor(ColorStateList tint) {
        mTint = tint;
        updateTintColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A stateless list has one colour, already applied in setTintColor, so state changes need
        // no update.
        if (mTint != null && mTint.isStateful()) {
            updateTintColor();
        }
    }

    private void updateTintColor() {
        if (mTint == null) {
            // A null tint removes the filter and restores the picture's own colours.
            clearColorFilter();
            return;
        }
        // States the list does not name fall back to its default colour.
        int color = mTint.getColorForState(getDrawableState(), mTint.getDefaultColor());
        // The view's colour filter outlives setImageDrawable/setImageResource, so a new picture
        // keeps the tint.
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
