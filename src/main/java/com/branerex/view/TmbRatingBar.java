/*
 * Extends RatingBar with tint attributes for the progress, secondary progress, background and
 * indeterminate drawables, read once in the constructor into a lazily created ProgressTintInfo.
 * Each attribute sets both a value and a has-flag, and the apply methods touch a drawable only for
 * flags that are set, so unset parts keep their own colors. Progress tints go to layers of the
 * progress drawable chosen by getTintTarget; the indeterminate tint goes to the mutated
 * indeterminate drawable. Both are applied again whenever the overridden setters receive a new
 * non-null drawable, so tints survive a drawable swap.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.branerex.foundation.R;
import com.branerex.view.drawable.TmbDrawableUtils;

public class TmbRatingBar extends RatingBar {

    private ProgressTintInfo mProgressTintInfo;

    public TmbRatingBar(Context context) {
        this(context, null);
    }

    public TmbRatingBar(Context context, AttributeSet attrs) {
        // Falls back to the ratingBarStyle theme attribute, which is also passed as defStyleAttr
        // when the tint attributes are read below.
        this(context, attrs, R.attr.ratingBarStyle);
    }

    public TmbRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reading with defStyle lets tint values come from the theme's style as well as from the
        // layout tag.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TmbRatingBar, defStyle, 0);

        // The mode is stored as an enum integer; -1 would only be returned for an entry without a
        // value, which hasValue rules out here.
        if (a.hasValue(R.styleable.TmbRatingBar_progressTintMode)) {
            getProgressTintInfo().mProgressTintMode = TmbDrawableUtils.parseTintMode(a.getInt(
                    R.styleable.TmbRatingBar_progressTintMode, -1), null);
            getProgressTintInfo().mHasProgressTintMode = true;
        }

        if (a.hasValue(R.styleable.TmbRatingBar_progressTint)) {
            getProgressTintInfo().mProgressTintList = a
                    .getColorStateList(R.styleable.TmbRatingBar_progressTint);
            getProgressTintInfo().mHasProgressTint = true;
        }

        if (a.hasValue(R.styleable.TmbRatingBar_progressBackgroundTintMode)) {
            getProgressTintInfo().mProgressBackgroundTintMode = TmbDrawableUtils.parseTintMode(
                    a.getInt(R.styleable.TmbRatingBar_progressBackgroundTintMode, -1), null);
            getProgressTintInfo().mHasProgressBackgroundTintMode = true;
        }

        if (a.hasValue(R.styleable.TmbRatingBar_progressBackgroundTint)) {
            getProgressTintInfo().mProgressBackgroundTintList = a
                    .getColorStateList(R.styleable.TmbRatingBar_progressBackgroundTint);
            getProgressTintInfo().mHasProgressBackgroundTint = true;
        }

        if (a.hasValue(R.styleable.TmbRatingBar_secondaryProgressTintMode)) {
            getProgressTintInfo().mSecondaryProgressTintMode = TmbDrawableUtils.parseTintMode(
                    a.getInt(R.styleable.TmbRatingBar_secondaryProgressTintMode, -1), null);
            getProgressTintInfo().mHasSecondaryProgressTintMode = true;
        }

        if (a.hasValue(R.styleable.TmbRatingBar_secondaryProgressTint)) {
            getProgressTintInfo().mSecondaryProgressTintList = a
                    .getColorStateList(R.styleable.TmbRatingBar_secondaryProgressTint);
            getProgressTintInfo().mHasSecondaryProgressTint = true;
        }

        if (a.hasValue(R.styleable.TmbRatingBar_indeterminateTintMode)) {
            getProgressTintInfo().mIndeterminateTintMode = TmbDrawableUtils.parseTintMode(
                    a.getInt(R.styleable.TmbRatingBar_indeterminateTintMode, -1), null);
            getProgressTintInfo().mHasIndeterminateTintMode = true;
        }

        if (a.hasValue(R.styleable.TmbRatingBar_indeterminateTint)) {
            getProgressTintInfo().mIndeterminateTintList = a
                    .getColorStateList(R.styleable.TmbRatingBar_indeterminateTint);
            getProgressTintInfo().mHasIndeterminateTint = true;
        }

        // Recycled before applying, since every value needed is already copied into
        // ProgressTintInfo.
        a.recycle();

        // Applied after all attributes are read, so each target gets its color list and its mode
        // in one pass.
        applyProgressTints();
        applyIndeterminateTint();
    }

    /**
     * Applies primary, secondary and background tint to the Drawable
     */
    private void applyProgressTints() {
        // Without a progress drawable there are no layers to tint; the stored values wait for
        // setProgressDrawable.
        if (getProgressDrawable() != null) {
            applyPrimaryProgressTint();
            applyProgressBackgroundTint();
            applySecondaryProgressTint();
        }
    }

    private void applyPrimaryProgressTint() {
        // Unlike the other apply methods this one reads the field directly, so it returns without
        // creating the tint info when none exists yet.
        if (mProgressTintInfo == null) {
            return;
        }

        if (mProgressTintInfo.mHasProgressTint || mProgressTintInfo.mHasProgressTintMode) {
            // Layer 2 holds the primary progress; true makes getTintTarget fall back to the whole
            // drawable when no layer was taken, so a drawable that is not a LayerDrawable still
            // gets the primary tint.
            final Drawable target = getTintTarget(2, true);
            if (target != null) {
                if (mProgressTintInfo.mHasProgressTint) {
                    DrawableCompat.setTintList(target, mProgressTintInfo.mProgressTintList);
                }
                if (mProgressTintInfo.mHasProgressTintMode) {
                    DrawableCompat.setTintMode(target, mProgressTintInfo.mProgressTintMode);
                }
            }
        }
    }

    private void applyProgressBackgroundTint() {
        if (getProgressTintInfo().mHasProgressBackgroundTint
                || getProgressTintInfo().mHasProgressBackgroundTintMode) {
            // Layer 0 holds the background and, below, layer 1 the secondary progress; neither
            // falls back, so a plain drawable receives only the primary tint.
            final Drawable target = getTintTarget(0, false);
            if (target != null) {
                if (getProgressTintInfo().mHasProgressBackgroundTint) {
                    DrawableCompat.setTintList(
                            target, getProgressTintInfo().mProgressBackgroundTintList);
                }
                if (getProgressTintInfo().mHasProgressBackgroundTintMode) {
                    DrawableCompat.setTintMode(
                            target, getProgressTintInfo().mProgressBackgroundTintMode);
                }
            }
        }
    }

    private void applySecondaryProgressTint() {
        if (getProgressTintInfo().mHasSecondaryProgressTint
                || getProgressTintInfo().mHasSecondaryProgressTintMode) {
            final Drawable target = getTintTarget(1, false);
            if (target != null) {
                if (getProgressTintInfo().mHasSecondaryProgressTint) {
                    DrawableCompat.setTintList(
                            target, getProgressTintInfo().mSecondaryProgressTintList);
                }
                if (getProgressTintInfo().mHasSecondaryProgressTintMode) {
                    DrawableCompat.setTintMode(
                            target, getProgressTintInfo().mSecondaryProgressTintMode);
                }
            }
        }
    }

    private void applyIndeterminateTint() {
        final Drawable indeterminateDrawable = getIndeterminateDrawable();
        if (indeterminateDrawable == null) {
            return;
        }

        final ProgressTintInfo tintInfo = getProgressTintInfo();
        if (tintInfo.mHasIndeterminateTint || tintInfo.mHasIndeterminateTintMode) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views that load the same resource.
            Drawable wrappedDrawable = indeterminateDrawable.mutate();

            if (tintInfo.mHasIndeterminateTint) {
                DrawableCompat.setTintList(wrappedDrawable, tintInfo.mIndeterminateTintList);
            }

            if (tintInfo.mHasIndeterminateTintMode) {
                DrawableCompat.setTintMode(wrappedDrawable, tintInfo.mIndeterminateTintMode);
            }
        }
    }

    /**
     * Returns the drawable to tint: the layer at layerIndex when the progress drawable is a
     * LayerDrawable, or with shouldFallback the whole drawable when no layer was taken.
     */
    private Drawable getTintTarget(int layerIndex, boolean shouldFallback) {
        Drawable layerDrawable = null;
        Drawable d = getProgressDrawable();
        if (d != null) {
            // Above API level 16 the drawable is mutated first so tinting its layers does not
            // alter other users of the same resource; at 16 and below it is used as is.
            d = (Build.VERSION.SDK_INT > 16) ? d.mutate() : d;
            if (d instanceof LayerDrawable) {
                layerDrawable = ((LayerDrawable) d).getDrawable(layerIndex);
            }

            if (shouldFallback && layerDrawable == null) {
                layerDrawable = d;
            }
        }
        // Wrapped with DrawableCompat so the tint list and mode calls go through the compat layer.
        return DrawableCompat.wrap(layerDrawable);
    }

    @Override
    public void setProgressDrawable(Drawable progressDrawable) {
        super.setProgressDrawable(progressDrawable);
        // A null drawable has nothing to tint; the stored values wait for the next non-null one.
        if (progressDrawable != null) {
            applyProgressTints();
        }
    }

    @Override
    public void setIndeterminateDrawable(Drawable indeterminateDrawable) {
        super.setIndeterminateDrawable(indeterminateDrawable);
        if (indeterminateDrawable != null) {
            applyIndeterminateTint();
        }
    }

    /**
     * Created on first use; every later call returns that same object.
     */
    private ProgressTintInfo getProgressTintInfo(){
        if (mProgressTintInfo == null) {
            mProgressTintInfo = new ProgressTintInfo();
        }
        return mProgressTintInfo;
    }

    /**
     * Four groups of color list, mode and two has-flags; a flag is true only when its attribute
     * was present, which is how the apply methods tell an unset tint from a set one.
     */
    private static class ProgressTintInfo {
        ColorStateList mIndeterminateTintList;
        PorterDuff.Mode mIndeterminateTintMode;
        boolean mHasIndeterminateTintMode;
        boolean mHasIndeterminateTint;

        ColorStateList mProgressTintList;
        PorterDuff.Mode mProgressTintMode;
        boolean mHasProgressTintMode;
        boolean mHasProgressTint;

        ColorStateList mProgressBackgroundTintList;
        PorterDuff.Mode mProgressBackgroundTintMode;
        boolean mHasProgressBackgroundTintMode;
        boolean mHasProgressBackgroundTint;

        ColorStateList mSecondaryProgressTintList;
        PorterDuff.Mode mSecondaryProgressTintMode;
        boolean mHasSecondaryProgressTintMode;
        boolean mHasSecondaryProgressTint;
    }
}
