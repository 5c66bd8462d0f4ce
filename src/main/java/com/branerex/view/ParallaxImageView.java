package com.branerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branerex.helper.ImageViewHelper;

/**
 * Image view whose picture is laid out taller than the view, by the available offset above and
 * below, and slides within that room as the parallax position moves from -1 to 1.
 */
public class ParallaxImageView extends ImageView {
    /** Room above and below the view, as a share of the content height. */
    private static final float OFFSET_RATIO = 0.125f;

    private final ImageViewHelper mHelper = new ImageViewHelper();
    private final Matrix mDrawMatrix = new Matrix();
    private float mParallaxY;

    public ParallaxImageView(Context context) {
        this(context, null);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Pixels the picture may extend above and below the visible content area.
     */
    public int getAvailableOffsetY() {
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 400 px of content gives 50 px of room above and below. There is no room
        // before layout or when the padding fills the view.
        return contentHeight > 0 ? Math.round(contentHeight * OFFSET_RATIO) : 0;
    }

    /**
     * @param offset -1 (view at the top of its parent) to 1 (at the bottom); values outside are
     *               clamped and NaN counts as 0.
     */
    public void setParallaxY(float offset) {
        // Math.max and Math.min pass NaN through, so without this NaN would be stored and break
        // the translation.
        if (Float.isNaN(offset)) {
            offset = 0f;
        }
        offset = Math.max(-1f, Math.min(1f, offset));
        // Equal values skip the redraw, so calling this on every scroll step costs nothing while
        // the position is unchanged.
        if (offset != mParallaxY) {
            mParallaxY = offset;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The matrix is reset each frame so the previous frame's translation does not add up.
        mDrawMatrix.reset();
        mHelper.configureBounds(mDrawMatrix, this, drawable);
        // The picture moves against the scroll: near the top it shows its upper room, near the
        // bottom its lower room.
        mDrawMatrix.postTranslate(0, -mParallaxY * getAvailableOffsetY());

        final int saveCount = canvas.save();
        // The clip keeps the oversized picture inside the padded content box.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(mDrawMatrix);
        drawable.draw(canvas);
        // This undoes the clip, translate and matrix for whatever draws after this view.
        canvas.restoreToCount(saveCount);
    }
}
