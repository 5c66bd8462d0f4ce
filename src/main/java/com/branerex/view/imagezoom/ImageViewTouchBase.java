package com.branerex.view.imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.branerex.view.imagezoom.util.IDisposable;

/**
 * Image view that shows its picture fitted into the view (base matrix) and lets the user zoom and
 * pan on top of that (user matrix). Scale 1 is the fitted picture; the picture is kept centred
 * while smaller than the view and inside the view's edges while larger.
 */
public class ImageViewTouchBase extends ImageView implements IDisposable {

    public interface OnDrawableChangeListener {
        /**
         * Called after a new picture (or none) was set.
         */
        void onDrawableChanged(Drawable drawable);
    }

    /**
     * These are user scales over the fitted picture: 4 means four times the fitted size.
     */
    protected static final float MIN_SCALE = 1f;
    protected static final float MAX_SCALE = 4f;

    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch objects are reused on every call. getBitmapRect() returns the shared mBitmapRect, so
     * callers must not keep it across calls.
     */
    private final float[] mMatrixValues = new float[9];
    private final RectF mBitmapRect = new RectF();

    private OnDrawableChangeListener mDrawableChangeListener;
    private ValueAnimator mZoomAnimator;
    private boolean mReady;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        // Set only after super() returns, so pictures set during ImageView's constructor are
        // skipped there. The next line fits such a picture.
        mReady = true;
        // The view is not sized yet, so the base matrix stays identity until onLayout refits it.
        updateBaseMatrix();
    }

    public void setOnDrawableChangedListener(OnDrawableChangeListener listener) {
        mDrawableChangeListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onImageChanged();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        onImageChanged();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        onImageChanged();
    }

    /**
     * A new picture starts unzoomed.
     */
    private void onImageChanged() {
        // ImageView's constructor may set a picture before this class is set up.
        if (!mReady) {
            return;
        }
        cancelZoomAnimation();
        // The user matrix is reset before refitting, so centring works on the new picture at scale
        // 1.
        mSuppMatrix.reset();
        updateBaseMatrix();
        if (mDrawableChangeListener != null) {
            mDrawableChangeListener.onDrawableChanged(getDrawable());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The user zoom survives a relayout. Only the fit is redone, then the picture is
        // re-centred and clamped.
        if (changed) {
            updateBaseMatrix();
        }
    }

    /**
     * Fits the picture into the view's content area, centred.
     */
    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        final Drawable drawable = getDrawable();
        final float viewWidth = getContentWidth();
        final float viewHeight = getContentHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            final float w = drawable.getIntrinsicWidth();
            final float h = drawable.getIntrinsicHeight();
            if (w > 0 && h > 0) {
                // Example: a 1000x500 content area and a 2000x2000 picture give scale min(0.5,
                // 0.25) = 0.25. That is 500x500, shifted by (250, 0).
                final float scale = Math.min(viewWidth / w, viewHeight / h);
                mBaseMatrix.setScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
            }
        }
        // Clamping happens before the matrix is applied, so an off-centre picture is never drawn.
        center();
        applyMatrix();
    }

    private float getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected Matrix getImageViewMatrix() {
        // The user matrix is applied after the fit, so its scales and translations act in content
        // coordinates.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    private void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The user zoom: 1 is the fitted picture.
     */
    public float getScale() {
        // Reading MSCALE_X as the zoom holds while the user matrix gets only uniform scales and
        // translations, as applied in this class.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMaxScale() {
        return MAX_SCALE;
    }

    public float getMinScale() {
        return MIN_SCALE;
    }

    /**
     * The picture's rectangle on screen (content coordinates), or null without a sized picture.
     */
    protected RectF getBitmapRect() {
        final Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        mBitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The result is in content coordinates, with padding excluded.
        getImageViewMatrix().mapRect(mBitmapRect);
        return mBitmapRect;
    }

    /**
     * Moves the picture so that it is centred on an axis where it is smaller than the view and
     * leaves no gap at the edges on an axis where it is larger.
     */
    protected void center() {
        final RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        final float viewWidth = getContentWidth();
        final float viewHeight = getContentHeight();
        float dx = 0;
        float dy = 0;
        // Example: content height 800 and a picture 400 high with top 100 give dy = 200 - 100 =
        // 100, so the top lands at 200.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (dx != 0 || dy != 0) {
            mSuppMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * Pans by the given distance, as far as the picture's edges allow.
     */
    protected void scrollBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
        applyMatrix();
    }

    /**
     * Zooms to the given scale around a point of the view, at once. The scale is limited to
     * getMaxScale() and to a little below getMinScale() (for the pinch to give way).
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        // The lower bound is 0.75 of the minimum, so a pinch can shrink the picture a little below
        // fitted before it springs back.
        scale = Math.max(getMinScale() * 0.75f, Math.min(getMaxScale(), scale));
        // postScale multiplies, so the step is relative: going from 2 to 3 scales by 1.5.
        final float delta = scale / getScale();
        // The focus arrives in view coordinates and is shifted into content coordinates.
        mSuppMatrix.postScale(delta, delta, centerX - getPaddingLeft(), centerY - getPaddingTop());
        center();
        applyMatrix();
    }

    /**
     * Zooms to the given scale around the view's centre, animated over durationMs milliseconds
     * (at once when 0 or less, or before the view is laid out).
     */
    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    protected void zoomTo(final float scale, final float centerX, final float centerY, float durationMs) {
        // A new zoom replaces any running one.
        cancelZoomAnimation();
        // Before layout there is nothing to animate against, so the zoom is applied at once.
        if (durationMs <= 0 || getWidth() == 0 || getHeight() == 0) {
            zoomTo(scale, centerX, centerY);
            return;
        }
        // Each frame zooms to an absolute scale, so its step is computed against whatever the
        // previous frame left.
        mZoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
        // Rounds up, e.g. 200.4 ms becomes 201.
        mZoomAnimator.setDuration((long) Math.ceil(durationMs));
        mZoomAnimator.setInterpolator(new DecelerateInterpolator());
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), centerX, centerY);
            }
        });
        mZoomAnimator.start();
    }

    protected void cancelZoomAnimation() {
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
            mZoomAnimator = null;
        }
    }

    @Override
    public void dispose() {
        cancelZoomAnimation();
        // This goes through onImageChanged, which resets the matrices and tells the listener about
        // a null picture.
        setImageDrawable(null);
    }
}
