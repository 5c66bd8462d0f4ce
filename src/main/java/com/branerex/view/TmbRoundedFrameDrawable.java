/*
 * Draws a frame with rounded top-right and bottom-left corners and square other corners: a stroked
 * border path plus a filled shape that paints the area outside a rounded corner in the background
 * color. Paints and radius live in a FrameState, and newDrawable caches that state through a weak
 * reference, so later calls build new drawables on the same state while it is still reachable.
 * updateShape rebuilds both paths from the bounds whenever they change, and draw paints the corner
 * shape twice, the second time rotated by 180 degrees.
 */
package com.branerex.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.branerex.app.R;

import java.lang.ref.WeakReference;

/**
 * A drawable that contain two set of frames:
 * 1. a corner rectangle frame (with rounded corner radius)
 * 2. a full rectangle frame to complete the corner frame
 */
public class TmbRoundedFrameDrawable extends Drawable {
    /**
     * Shared by every drawable built from the same cached state, Paint objects included.
     */
    private FrameState mFrameState;

    private Path mBorderPath = new Path();
    private Path mCornerPath = new Path();
    private RectF mTempRectF = new RectF();

    /**
     * Built once, at the first updateShape; the pairs run top-left, top-right, bottom-right,
     * bottom-left, so only top-right and bottom-left get the radius.
     */
    private float[] mRoundedRadii;

    /**
     * Weak so the cached state can be collected once no drawable holds it; newDrawable then reads
     * the resources again.
     */
    private static WeakReference<ConstantState> sCache;

    private TmbRoundedFrameDrawable(int bgColor, int borderColor, int borderWidth, int radius) {
        mFrameState = new FrameState(null);
        setBackgroundColor(bgColor);
        setBorderColor(borderColor);
        // Width is set before the radius because setBorderRadius runs updateShape, which insets by
        // half the stroke width.
        setBorderWidth(borderWidth);
        setBorderRadius(radius);
    }

    private TmbRoundedFrameDrawable(FrameState frameState) {
        mFrameState = frameState;
    }

    public static Drawable newDrawable(final Resources resources) {
        final WeakReference<ConstantState> reference = sCache;
        if (reference != null) {
            final ConstantState state = reference.get();
            if (state != null) {
                return state.newDrawable();
            }
        }

        final int bgColor = resources.getColor(R.color.pale_gray);
        final int strokeColor = resources.getColor(R.color.orange);
        final int radius = resources.getDimensionPixelSize(R.dimen.event_block_radius);
        final int strokeWidth = resources.getDimensionPixelSize(R.dimen.event_block_border);

        final Drawable d = new TmbRoundedFrameDrawable(bgColor, strokeColor, strokeWidth, radius);
        // Caches the new drawable's state so the next call returns a drawable sharing its paints
        // and radius.
        sCache = new WeakReference<ConstantState>(d.getConstantState());
        return d;
    }

    private void setBackgroundColor(int bgColor) {
        mFrameState.mBackgroundPaint.setColor(bgColor);
    }

    private void setBorderColor(int borderColor) {
        mFrameState.mBorderPaint.setColor(borderColor);
    }

    private void setBorderWidth(int borderWidth) {
        mFrameState.mBorderPaint.setStrokeWidth(borderWidth);
    }

    private void setBorderRadius(int radius) {
        mFrameState.mBorderRadius = radius;
        updateShape();
    }

    private void updateShape() {
        // A stroke is centered on its path, so insetting by half the stroke keeps the whole border
        // inside the bounds.
        final float halfStroke = mFrameState.mBorderPaint.getStrokeWidth() * 0.5f;
        final float radius = mFrameState.mBorderRadius;
        if (mRoundedRadii == null) {
            mRoundedRadii = new float[]{
                    0, 0, radius, radius,
                    0, 0, radius, radius};
        }
        
        final Rect bounds = getBounds();

        mBorderPath.reset();
        mTempRectF.set(bounds.left + halfStroke, bounds.top + halfStroke,
                bounds.right - halfStroke, bounds.bottom - halfStroke);
        mBorderPath.addRoundRect(mTempRectF, mRoundedRadii, Path.Direction.CW);

        // Corner path
        mTempRectF.set(0 , -radius, 2 * radius, radius);
        // Example: bounds 0,0,100,40 with stroke 2 and radius 8 give halfStroke 1 and an arc oval
        // from (1,23) to (17,39); the arc then runs from its bottom point (9,39) to its left point
        // (1,31).
        mTempRectF.left += halfStroke;
        mTempRectF.right += halfStroke;
        mTempRectF.top += bounds.bottom - halfStroke - radius;
        mTempRectF.bottom += bounds.bottom - halfStroke - radius;
        mCornerPath.reset();
        mCornerPath.arcTo(mTempRectF, 90f, 90f);
        // From the arc the outline goes up to the top, out to the left edge, down to the
        // bottom-left, across to the right and up half a stroke, then closes to the arc start; it
        // uses 0 rather than bounds.left, so bounds are expected to start at the origin.
        mCornerPath.lineTo(halfStroke, 0);
        mCornerPath.lineTo(0, 0);
        mCornerPath.rLineTo(0, bounds.bottom);
        mCornerPath.rLineTo(bounds.right, 0);
        mCornerPath.rLineTo(0, -halfStroke);
        mCornerPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        // Draw bottom-left corner
        int count = canvas.save();
        canvas.drawPath(mCornerPath, mFrameState.mBackgroundPaint);
        canvas.restoreToCount(count);

        // Draw rotated top-right corner
        count = canvas.save();
        // Rotating by 180 degrees and translating by minus right and bottom maps each point (x, y)
        // to (right - x, bottom - y), so the same shape covers the top and right edges and the
        // top-right corner.
        canvas.rotate(180f);
        canvas.translate(-bounds.right, -bounds.bottom);
        canvas.drawPath(mCornerPath, mFrameState.mBackgroundPaint);
        canvas.restoreToCount(count);

        // Drawn last so the border lies on top of both corner fills.
        canvas.drawPath(mBorderPath, mFrameState.mBorderPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the border paint takes the alpha, and since it lives in the shared state every
        // drawable on that state changes with it.
        mFrameState.mBorderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        updateShape();
    }

    @Override
    public ConstantState getConstantState() {
        // Returning the shared state lets the framework and newDrawable create drawables that
        // share paints and radius.
        return mFrameState;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    static final class FrameState extends ConstantState {
        Paint mBackgroundPaint;
        Paint mBorderPaint;
        int mBorderRadius;

        FrameState(FrameState state) {
            if (state != null) {
                mBackgroundPaint = state.mBackgroundPaint;
                mBorderPaint = state.mBorderPaint;
                mBorderRadius = state.mBorderRadius;
            } else {
                mBackgroundPaint = new Paint();
                mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                mBackgroundPaint.setStyle(Paint.Style.FILL);

                mBorderPaint = new Paint();
                mBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                mBorderPaint.setStyle(Paint.Style.STROKE);
            }
        }

        @Override
        public Drawable newDrawable() {
            return new TmbRoundedFrameDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            // No configuration change is reported as affecting this state.
            return 0;
        }
    }
}
