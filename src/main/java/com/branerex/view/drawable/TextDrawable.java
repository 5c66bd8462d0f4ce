/*
 * Draws a single line of text as a Drawable, left-aligned at the bounds' left edge and vertically
 * centered in them. Its intrinsic size comes from the text bounds measured once in the
 * constructor.
 */
package com.branerex.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

	private Paint mTextPaint;
	private String mText = "";
	private Rect mBounds = new Rect();

	public TextDrawable(final int textColor, final int textSize, final Typeface typeface, final String text) {
		// For empty text no Paint is created, so draw, setAlpha and setColorFilter do nothing and
		// the intrinsic size stays 0 by 0.
		if (text.length() > 0) {
			mText = text;
			mTextPaint = new Paint();
			mTextPaint.setTypeface(typeface);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setLinearText(true);
			mTextPaint.setColor(textColor);
			mTextPaint.setTextSize(textSize);
			mTextPaint.getTextBounds(text, 0, text.length(), mBounds);
		}
	}

	public String getText() {
		return mText;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (mTextPaint != null) {
			Rect r = getBounds();

			// draw the text vertically centered
			if ((r.width() != 0) && (r.height() != 0)) {
				// The baseline is moved down by half of ascent plus descent, ascent being
				// negative; with ascent -20 and descent 5 it sits 7.5 px below centerY.
				canvas.drawText(mText, r.left, r.centerY()  - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
			}
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return (int)mBounds.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return (int)mBounds.height();
	}


	@Override
	public void setAlpha(final int alpha) {
		if (mTextPaint != null) {
			mTextPaint.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(final ColorFilter cf) {
		if (mTextPaint != null) {
			mTextPaint.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
