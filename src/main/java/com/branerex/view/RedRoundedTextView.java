package com.branerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.branerex.app.R;

/**
 * Text badge drawn on a filled pill: a circle for short texts, since the width is never less than
 * the height. The fill is red unless another colour resource is set.
 */
public class RedRoundedTextView extends TextView {
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RedRoundedTextView(Context context) {
        this(context, null);
    }

    public RedRoundedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RedRoundedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(getResources().getColor(R.color.err_red));
    }

    /**
     * colorRes is a colour resource id, not a colour value.
     */
    public void setCircleColorRes(int colorRes) {
        mCirclePaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Widened to a square when the text is narrower than the line, unless the width is fixed.
        if (width < height && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int newWidth = height;
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                // Under AT_MOST the width is capped, so the view can stay narrower than it is
                // tall. For example, height 40 with at most 30 gives 30.
                newWidth = Math.min(newWidth, MeasureSpec.getSize(widthMeasureSpec));
            }
            setMeasuredDimension(newWidth, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side rounds the ends fully: a circle when the view is square, a pill
        // when it is wider.
        final float radius = Math.min(getWidth(), getHeight()) / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mCirclePaint);
        // The fill is drawn first so the text from super lands on top of it.
        super.onDraw(canvas);
    }
}
