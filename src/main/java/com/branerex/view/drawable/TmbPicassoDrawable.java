/*
 * Shows a loaded bitmap in an ImageView, optionally fading it in over whatever drawable the view
 * showed before. setBitmap wraps the bitmap, keeping the old drawable as placeholder when fading.
 * Each draw then paints the placeholder and the bitmap at a growing alpha until the fade duration
 * has passed. setAlpha and setColorFilter forward to the placeholder too, so both layers match
 * during the fade.
 */
package com.branerex.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;

import com.branerex.foundation.R;
import com.branerex.helper.ImageViewHelper;

public class TmbPicassoDrawable extends BitmapDrawable{
    private ImageViewHelper mImageViewHelper = new ImageViewHelper();
    private Matrix mRevertMatrix = new Matrix();
    private Matrix mMatrix = new Matrix();
    Drawable placeholder;
    long startTimeMillis;
    boolean animating;
    int alpha = 255;
    /**
     * Held as a float so that elapsed milliseconds divided by it gives a fraction rather than an
     * integer.
     */
    private float mFadeDuration;

    /**
     * Without animateFade the placeholder is not kept and animating stays false, so draw shows
     * only the bitmap.
     */
    TmbPicassoDrawable(Context context, Bitmap bitmap, Drawable placeholder, boolean animateFade) {
        super(context.getResources(), bitmap);
        mFadeDuration = context.getResources().getInteger(R.integer.image_fade_anim_dur);
        if (animateFade) {
            this.placeholder = placeholder;
            animating = true;
            startTimeMillis = SystemClock.uptimeMillis();
        }
    }

    public static void setBitmap(ImageView target, Context context, Bitmap bitmap, boolean animateFade) {
        // The view's current drawable becomes the placeholder; an AnimationDrawable is stopped
        // first so it freezes under the fading bitmap.
        final Drawable placeholder = target.getDrawable();
        if (placeholder instanceof AnimationDrawable) {
            ((AnimationDrawable) placeholder).stop();
        }
        TmbPicassoDrawable drawable = new TmbPicassoDrawable(context, bitmap, placeholder, animateFade);
        target.setImageDrawable(drawable);
    }

    public static void setPlaceholder(ImageView target, Drawable placeholderDrawable) {
        target.setImageDrawable(placeholderDrawable);
        // Reads the drawable back from the view and starts it if it is an AnimationDrawable.
        if (target.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) target.getDrawable()).start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!animating) {
            super.draw(canvas);
        } else {
            // Fraction of the fade elapsed; with a 300 ms duration and 150 ms passed it is 0.5,
            // giving a bitmap alpha of 127 out of 255.
            float normalized = (SystemClock.uptimeMillis() - startTimeMillis) / mFadeDuration;
            if (normalized >= 1f) {
                // Once the fade is complete the placeholder is released and later draws take the
                // plain bitmap path.
                animating = false;
                placeholder = null;
                super.draw(canvas);
            } else {
                drawPlaceholder(canvas);
                int partialAlpha = (int) (alpha * normalized);
                // The partial alpha is applied only for this draw and the stored alpha is put back
                // afterwards, so later frames compute from the full value.
                super.setAlpha(partialAlpha);
                super.draw(canvas);
                super.setAlpha(alpha);
                // On API level 10 and below the drawable invalidates itself so another frame is
                // drawn while the fade is still running.
                if (Build.VERSION.SDK_INT <= 10) invalidateSelf();
            }
        }
    }

    private void drawPlaceholder(Canvas canvas) {
        if (placeholder != null) {
            // Recording the save count lets restoreToCount undo the save and any matrix
            // concatenated below in one step.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            final Drawable.Callback viewCallback = getCallback();
            if (viewCallback instanceof ImageView) {
                ImageView callbackView = (ImageView) viewCallback;
                // Undo the image view's matrix and apply the bounds and matrix fitting the placeholder instead
                if (callbackView.getDrawable() == this && callbackView.getImageMatrix().invert(mRevertMatrix)) {
                    canvas.concat(mRevertMatrix);
                    this.mImageViewHelper.configureBounds(mMatrix, callbackView, placeholder);
                    if (!mMatrix.isIdentity()) canvas.concat(mMatrix);
                }

            }
            placeholder.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

    }

    @Override
    public void setAlpha(int alpha) {
        // Stored so draw can scale the fade alpha from it and restore it afterwards.
        this.alpha = alpha;
        if (placeholder != null) placeholder.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (placeholder != null) placeholder.setColorFilter(cf);
        super.setColorFilter(cf);
    }
}
