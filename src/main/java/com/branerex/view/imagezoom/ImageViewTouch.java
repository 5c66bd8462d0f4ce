/*
 * Turns touch input into zoom and pan of the base class's user matrix. Every event goes to a
 * ScaleGestureDetector, and to a GestureDetector only while no pinch is running, so a pinch never
 * also pans or taps. Pinches zoom at once through zoomTo. Double taps and the spring-back animate
 * through the base class's zoom animator. Flings run their own animator that feeds scrollBy. New
 * input stops both animators: a finger down ends the fling, and a pinch ends the zoom animation.
 */
package com.branerex.view.imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

/**
 * Zoomable image view: pinch to zoom, drag and fling to pan while zoomed, double tap to zoom in
 * at the tapped point or back out. Single and double taps are reported to the listeners.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    public interface OnImageViewTouchDoubleTapListener {
        void onDoubleTap();
    }

    /**
     * Double tap target, capped by getMaxScale(); with the base maximum of 4 it stays 2.5.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    private static final float ZOOM_DURATION_MS = 200f;
    /**
     * How long a fling glides in milliseconds; the same value also sizes the glide's distance.
     */
    private static final long FLING_DURATION_MS = 300;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnImageViewTouchSingleTapListener mSingleTapListener;
    private OnImageViewTouchDoubleTapListener mDoubleTapListener;
    /**
     * Kept so that a new touch or a new fling can stop a glide that is still running.
     */
    private ValueAnimator mFlingAnimator;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        setClickable(true);
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    public void setDoubleTapListener(OnImageViewTouchDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new finger down stops any glide, so the picture stays under the finger.
            cancelFling();
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }

        // While zoomed, the gestures belong to the picture, not to a scrolling parent.
        final ViewParent parent = getParent();
        if (parent != null) {
            // Multi-touch is also kept from the parent, so a pinch that starts at fitted size is
            // not taken over by a scrolling parent.
            parent.requestDisallowInterceptTouchEvent(getScale() > getMinScale() || event.getPointerCount() > 1);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch that ended below the fitted size springs back.
                if (getScale() < getMinScale()) {
                    // Animated around the view's centre; zoomTo lets a pinch go down to 0.75 of
                    // the minimum, and this brings it back.
                    zoomTo(getMinScale(), ZOOM_DURATION_MS);
                }
                break;
        }
        // Always true, so the view receives the whole gesture that follows ACTION_DOWN.
        return true;
    }

    private void cancelFling() {
        if (mFlingAnimator != null) {
            mFlingAnimator.cancel();
            mFlingAnimator = null;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float factor = detector.getScaleFactor();
            // Skips unusable factors, which would otherwise corrupt the user matrix.
            if (!Float.isNaN(factor) && !Float.isInfinite(factor)) {
                // Stops a running spring-back or double-tap animation so it does not fight the
                // fingers.
                cancelZoomAnimation();
                zoomTo(getScale() * factor, detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector reports this only after the double-tap wait has passed, so a double
            // tap does not also count as a single tap.
            if (mSingleTapListener != null) {
                mSingleTapListener.onSingleTapConfirmed();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Zoomed in: back to the fitted picture; otherwise zoom in around the tap.
            final float target = getScale() > getMinScale() + 0.01f
                    ? getMinScale() : Math.min(DOUBLE_TAP_SCALE, getMaxScale());
            // The 0.01 margin treats a scale just above the minimum from float rounding as
            // unzoomed; e.g. at scale 1.0 the target is min(2.5, 4) = 2.5, and at 1.8 it is back
            // to 1.
            zoomTo(target, e.getX(), e.getY(), ZOOM_DURATION_MS);
            // Called as soon as the zoom starts, not when it ends.
            if (mDoubleTapListener != null) {
                mDoubleTapListener.onDoubleTap();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While two fingers are down, the pinch handles the motion instead.
            if (e2.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
                return false;
            }
            // distanceX/Y are the previous position minus the current one, so after negation the
            // picture follows the finger; scrollBy stops it at the picture's edges.
            scrollBy(-distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // At fitted size there is nothing to pan, since center() keeps the picture centred.
            if (e2.getPointerCount() > 1 || getScale() <= getMinScale()) {
                return false;
            }
            cancelFling();
            // Glides a distance proportional to the speed, slowing down to a stop.
            final float totalX = velocityX * FLING_DURATION_MS / 1000f / 2f;
            final float totalY = velocityY * FLING_DURATION_MS / 1000f / 2f;
            // Example: a velocityX of 2000 px/s gives 2000 * 300 / 1000 / 2 = 300 px in total.
            mFlingAnimator = ValueAnimator.ofFloat(0f, 1f);
            mFlingAnimator.setDuration(FLING_DURATION_MS);
            mFlingAnimator.setInterpolator(new DecelerateInterpolator());
            mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private float mLast;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float fraction = (Float) animation.getAnimatedValue();
                    // Applies only the step since the previous frame, so over a full run the steps
                    // add up to totalX and totalY; each step is still limited at the edges by
                    // scrollBy's centring.
                    scrollBy(totalX * (fraction - mLast), totalY * (fraction - mLast));
                    mLast = fraction;
                }
            });
            mFlingAnimator.start();
            return true;
        }
    }
}
