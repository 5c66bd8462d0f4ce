/*
 * Draws a count badge: a filled circle at the top-right of the bounds with the number centered on
 * it. Size, paints and the current count string live in a CountState that is also returned as the
 * ConstantState, and drawables created from it with newDrawable share that state. The count is
 * changed through CountState.setCount, which also resizes the text to fit.
 */
package com.branerex.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.branerex.util.AppUtils;

public class TmbTixCountDrawable extends Drawable {

    private CountState mCountState;
    private static Drawable.ConstantState sCache;

    private TmbTixCountDrawable(final int circleColor, final int textColor) {
        mCountState = new CountState(null);
        setCircleColor(circleColor);
        setTextColor(textColor);
    }

    /**
     * Uses the given state as is, so paints and count are shared with every other drawable built
     * from it.
     */
    private TmbTixCountDrawable(final CountState state) {
        mCountState = state;
    }

    private void setCircleColor(final int color) {
        mCountState.setCircleColor(color);
    }

    private void setTextColor(final int color) {
        mCountState.setTextColor(color);
    }

    public float getCircleRadius() {
        return mCountState.mCircleSizePx / 2f;
    }

    @Override
    public void draw(final Canvas canvas) {
        // A count of zero or less is stored as an empty string, so nothing is drawn.
        if ((mCountState.mCount != null)&& (mCountState.mCount.length() > 0)) {
            final Rect r = getBounds();
            if (r.width() != 0 && r.height() != 0) {

                float radius = mCountState.mCircleSizePx / 2f;
                // The circle's center is one radius in from the right edge, and its y is the
                // radius measured from the canvas origin, not from bounds.top; with a 16 dp size
                // the center is 8 dp in and 8 dp down.
                float x = r.right - radius;
                // draw the balloon on the top
                canvas.drawCircle(x,  radius, 
                            radius, mCountState.mCirclePaint);
                // draw the number, centered over the balloon
                canvas.drawText(mCountState.mCount, x,
                    radius - (mCountState.mTextPaint.descent() + mCountState.mTextPaint.ascent()) / 2f,
                    mCountState.mTextPaint);
            }
        }
    }
    
    @Override
    public int getIntrinsicWidth() {
        // Width and height are both the circle diameter, 16 dp by default.
        return mCountState.mCircleSizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return mCountState.mCircleSizePx;
    }

    /**
     * Set the alpha used when drawing the text and the balloon
     *
     * @param alpha
     */
    @Override
    public void setAlpha(final int alpha) {
        // Alpha goes straight into the paints, which are shared through the state with every
        // drawable built from it.
        mCountState.mCirclePaint.setAlpha(alpha);
        mCountState.mTextPaint.setAlpha(alpha);
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        return mCountState;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
    }

    /**
     * Store the paint and related properties so we don't need to recreate them
     */
    public static final class CountState extends ConstantState {

        int mCircleSizePx;
        int mTextWidthPx;
        int mTextHeightPx;
        Paint mCirclePaint;
        Paint mTextPaint;
        String mCount;

        /**
         * A copied state takes the same Paint objects rather than new ones, so color or alpha
         * changes on either state affect both.
         */
        public CountState(final CountState state) {
            if (state != null) {
                mCircleSizePx= state.mCircleSizePx;
                mTextWidthPx = state.mTextWidthPx;
                mTextHeightPx = state.mTextHeightPx;
                mCirclePaint = state.mCirclePaint;
                mTextPaint = state.mTextPaint;
                mCount = state.mCount;
            }
            else {
                // Defaults: a 16 dp circle and a 14 by 8 dp box that the count text is sized to
                // fit.
                mCircleSizePx = AppUtils.dpToPx(16);
                mTextWidthPx = AppUtils.dpToPx(14);
                mTextHeightPx = AppUtils.dpToPx(8);
                mCirclePaint = new Paint();
                mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                mCirclePaint.setStyle(Paint.Style.FILL);
                mTextPaint = new Paint();
                mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTextPaint.setAntiAlias(true);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setLinearText(true);
                mCount = "";
            }
        }

        @Override
        public Drawable newDrawable() {
            return new TmbTixCountDrawable(this);
        }
        @Override
        public int getChangingConfigurations() {
            return 0;
        }
        
        public void setCircleColor(final int color) {
            mCirclePaint.setColor(color);
        }

        public void setTextColor(final int color) {
            mTextPaint.setColor(color);
        }
        
        /**
         * Returns whether the displayed string changed; 0 and negative counts both map to an empty
         * string, so going from 0 to -3 returns false. Only on a change is the new string passed
         * with the text box size to AppUtils.setTextSizeForDesiredSize.
         */
        public boolean setCount(final int count) {
            String countString = "";
            if (count > 0) {
                countString = Integer.toString(count);
            }
            if (! countString.equals(mCount)) {
                mCount = countString;
                AppUtils.setTextSizeForDesiredSize(mTextPaint, mTextWidthPx, mTextHeightPx, mCount);
                return true;
            }
            else {
                return false;
            }
        }
    }
}
