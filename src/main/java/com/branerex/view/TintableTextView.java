package com.branerex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatTextView;

import com.branerex.foundation.R;

/**
 * Text view whose compound drawables come from custom attributes and can be tinted apart from the
 * text.
 */
public class TintableTextView extends AppCompatTextView implements Tintable
{
    private ColorStateList mIconTint;


    public TintableTextView(Context context) {
        this(context, null);
    }

    public TintableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TintableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableTextView, defStyleAttr, 0);

        // -1 marks an unset attribute; a missing drawable keeps the one from the standard
        // attributes.
        int leftResId = a.getResourceId(R.styleable.TintableTextView_tmb_drawableLeft, -1);
        int topResId = a.getResourceId(R.styleable.TintableTextView_tmb_drawableTop, -1);
        int rightResId = a.getResourceId(R.styleable.TintableTextView_tmb_drawableRight, -1);
        int bottomResId = a.getResourceId(R.styleable.TintableTextView_tmb_drawableBottom, -1);

        // Order is left, top, right, bottom, matching the indices below.
        Drawable[] drawables = getCompoundDrawables();
        
        if(leftResId!= -1) {
            drawables[0] = AppCompatDrawableManager.get().getDrawable(context, leftResId);
        }

        if(topResId!= -1) {
            drawables[1] = AppCompatDrawableManager.get().getDrawable(context, topResId);
        }

        if(rightResId!= -1) {
            drawables[2] = AppCompatDrawableManager.get().getDrawable(context, rightResId);
        }

        if(bottomResId!= -1) {
            drawables[3] = AppCompatDrawableManager.get().getDrawable(context, bottomResId);
        }
        // Intrinsic bounds are needed because drawables from resources have no bounds yet.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
            
        // The tint from the layout is applied once here, and again on drawable state changes
        // when it is stateful.
        if(a.hasValue(R.styleable.TintableTextView_iconTint)) {
            mIconTint = a.getColorStateList(R.styleable.TintableTextView_iconTint);
            updateTintColor();
        }
        a.recycle();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // A fixed tint never changes with state, so it is not reapplied here.
        if(mIconTint != null && mIconTint.isStateful()) {
            updateTintColor();
        }
    }

    /**
     * In default, icon's color and text color are tinted. If you want to tint only icon,
     * use <code>setIconTintColor()</code> instead.
     *
     * @param color A tint color
     */
    public void setTintColor(int color) {
        // A single color becomes a list with no per-state entries.
        setTintColor(ColorStateList.valueOf(color));
    }

    /**
     * In default, icon's color and text color are tinted. If you want to tint only icon,
     * use <code>setIconTintColor()</code> instead.
     *
     * @param tint  A tint color list
     */
    @Override
    public void setTintColor(ColorStateList tint) {
        mIconTint = tint;

        // The same list colors the text, so later setIconTintColor calls do not reset the text
        // color.
        setTextColor(tint);
        updateTintColor();
    }

    /**
     * Tint only icon. If you want to tint also text, use <code>setTintColor()</code> instead.
     *
     * @param color A tint color
     */
    public void setIconTintColor(int color) {
        setIconTintColor(ColorStateList.valueOf(color));
    }

    /**
     * Tint only icon. If you want to tint also text, use <code>setTintColor()</code> instead.
     *
     * @param tint  A tint color list
     */
    public void setIconTintColor(ColorStateList tint) {
        mIconTint = tint;
        updateTintColor();
    }

    private void updateTintColor() {
        if(mIconTint != null) {
            // Falls back to 0, which is transparent, when no state matches.
            int color = mIconTint.getColorForState(getDrawableState(), 0);

            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
