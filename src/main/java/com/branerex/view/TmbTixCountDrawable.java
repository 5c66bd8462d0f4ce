/*
 * Draws a filled circle with a number centred in it, pinned to the top-right corner of its bounds,
 * as a count badge. The size, both paints and the current count string live in a CountState.
 * getConstantState hands that state out and newDrawable wraps it without copying, so drawables
 * made from one state share its paints and count. Callers change the count and colours through the
 * state, and draw paints nothing while the count string is empty.
 */
package com.branerex.view;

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

    private TmbTixCountDrawable(CountState state) {
        mCountState = state;
    }

    public float getCircleRadius() {
        return mCountState.mCircleSizePx / 2.0f;
    }

    @Override
    public void draw(Canvas canvas) {
        // setCount stores "" for zero or negative counts, so no badge is drawn for them.
        if (mCountState.mCount == null || mCountState.mCount.length() <= 0) {
            return;
        }

        Rect bound = getBounds();
        // Bounds of zero width or height paint nothing, even when a count is set.
        if (bound.width() == 0 || bound.height() == 0) {
            // do nothing
        } else {

            float radius = mCountState.mCircleSizePx / 2.0f;
            // The centre sits one radius in from the right edge and one radius down from the
            // canvas top, not from bounds.top. With right at 100 and a radius of 16, the centre is
            // (84, 16).
            float cx = bound.right - radius;
            float cy = radius;

            canvas.drawCircle(cx, cy, radius, mCountState.mCirclePaint);

            // The ascent is negative, so this sum is minus the glyph height. For example, an
            // ascent of -10 and a descent of 3 give -7, and the baseline lands at cy + 3.5. That
            // centres the text vertically, while CENTER alignment centres it horizontally.
            float textHeight = mCountState.mTextPaint.descent() + mCountState.mTextPaint.ascent();
            canvas.drawText(mCountState.mCount, cx, cy - textHeight / 2.0f, mCountState.mTextPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mCountState.mCircleSizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return mCountState.mCircleSizePx;
    }

    /**
     * Alpha goes to both paints held in the shared state, so it affects every drawable using that
     * state.
     */
    @Override
    public void setAlpha(int i) {
        mCountState.mCirclePaint.setAlpha(i);
        mCountState.mTextPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return mCountState;
    }

    /**
     * Holds the badge geometry, the paints and the count text. The copy constructor copies the
     * Paint references, not the Paint objects.
     */
    public static final class CountState extends ConstantState {

        int mCircleSizePx;
        int mTextWidthPx;
        int mTextHeightPx;

        Paint mCirclePaint;
        Paint mTextPaint;

        String mCount;

        /**
         * A null argument builds the defaults: a 16 dp circle, a 14 by 8 dp text box, an
         * anti-aliased fill paint, a centred text paint and an empty count.
         */
        public CountState(CountState state) {
            if (state != null) {
                mCircleSizePx = state.mCircleSizePx;
                mTextWidthPx = state.mTextWidthPx;
                mTextHeightPx = state.mTextHeightPx;

                mCirclePaint = state.mCirclePaint;
                mTextPaint = state.mTextPaint;

                mCount = state.mCount;
            } else {
                mCircleSizePx = AppUtils.dpToPx(16);
                mTextWidthPx = AppUtils.dpToPx(14);
                mTextHeightPx = AppUtils.dpToPx(8);

                mCirclePaint = new Paint();
                mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                mCirclePaint.setStyle(Paint.Style.FILL);

                mTextPaint = new Paint();
                mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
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

        public void setCircleColor(int color) {
            mCirclePaint.setColor(color);
        }

        public void setTextColor(int color) {
            mTextPaint.setColor(color);
        }

        /**
         * Zero and negative counts become "", and positive counts become their decimal text.
         * AppUtils.setTextSizeForWidth runs only when the string changes, and the return value
         * reports whether it did: setCount(3) called twice returns true and then false.
         */
        public boolean setCount(int count) {
            String text = "";
            if (count > 0) {
                text = Integer.toString(count);
            }
            if (!text.equals(mCount)) {
                mCount = text;
                AppUtils.setTextSizeForWidth(mTextPaint, mTextWidthPx, mTextHeightPx, mCount);
                return true;
            }
            return false;
        }
    }
}
