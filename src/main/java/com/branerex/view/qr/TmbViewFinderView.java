/*
 * Square QR viewfinder that draws only four white L-shaped corner brackets; the mask and laser
 * hooks are empty, so nothing else is painted. The constructor sets a stroke width of 10dp and a
 * bracket arm length of 64dp on the superclass. drawViewFinderBorder then uses the inherited
 * framing rectangle, arm length and paint to place eight lines.
 */
package com.branerex.view.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.branerex.util.AppUtils;

import me.dm7.barcodescanner.core.ViewFinderView;

public class TmbViewFinderView extends ViewFinderView {
    /**
     * Half the stroke width in pixels, used to push one end of each bracket arm past its corner.
     */
    private float mHalfStrokeWidth;

    public TmbViewFinderView(Context context) {
        this(context, null);
    }

    public TmbViewFinderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setSquareViewFinder(true);
        int strokeWidth = AppUtils.dpToPx(10);
        mHalfStrokeWidth = strokeWidth/(float)2;
        setBorderStrokeWidth(strokeWidth);
        setBorderLineLength(AppUtils.dpToPx(64));
        setBorderColor(Color.WHITE);
    }

    @Override
    public void drawViewFinderMask(Canvas canvas) {
    }

    @Override
    public void drawLaser(Canvas canvas) {
    }

    @Override
    public void drawViewFinderBorder(Canvas canvas) {
        Rect framingRect = getFramingRect();

        float leftOuter = framingRect.left;
        // Each inner point lies one arm length in from an edge of the framing rectangle, toward
        // the center.
        float leftInner = leftOuter + mBorderLineLength;

        float rightOuter = framingRect.right;
        float rightInner = rightOuter - mBorderLineLength;

        float topOuter = framingRect.top;
        float topInner = topOuter + mBorderLineLength;

        float bottomOuter = framingRect.bottom;
        float bottomInner = bottomOuter - mBorderLineLength;

        // Left-Top
        canvas.drawLine(leftOuter, topOuter - mHalfStrokeWidth,
                leftOuter, topInner, mBorderPaint);
        // Each arm starts half a stroke beyond the corner, so the two thick strokes fill the
        // corner square between them. For example, with left 100, top 200, a half stroke of 5 and
        // an arm of 64, the vertical arm runs from (100,195) to (100,264) and the horizontal arm
        // from (95,200) to (164,200).
        canvas.drawLine(leftOuter - mHalfStrokeWidth, topOuter,
                leftInner, topOuter, mBorderPaint);

        // Left-Bottom
        canvas.drawLine(leftOuter, bottomOuter + mHalfStrokeWidth,
                leftOuter, bottomInner, mBorderPaint);
        canvas.drawLine(leftOuter - mHalfStrokeWidth, bottomOuter,
                leftInner, bottomOuter, mBorderPaint);

        // Right-Top
        canvas.drawLine(rightOuter, topOuter - mHalfStrokeWidth,
                rightOuter, topInner, mBorderPaint);
        canvas.drawLine(rightOuter + mHalfStrokeWidth, topOuter,
                rightInner, topOuter, mBorderPaint);

        // Right-Bottom
        canvas.drawLine(rightOuter, bottomOuter + mHalfStrokeWidth,
                rightOuter, bottomInner, mBorderPaint);
        canvas.drawLine(rightOuter + mHalfStrokeWidth, bottomOuter,
                rightInner, bottomOuter, mBorderPaint);
    }
}
