/*
 * Row view built by inflating view_icon_text_arrow into this LinearLayout. Its icon, text and
 * arrow are filled from the tmb_icon, tmb_text and tmb_arrow attributes. A white background, row
 * padding and vertical centering are applied in code before inflation. After construction only the
 * text and the arrow's visibility can be changed, through setText and setShowArrow.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.foundation.R;

public class IconTextArrow extends LinearLayout {
	private ImageView mIcon;
	private TextView mText;
	private ImageView mArrow;

	public IconTextArrow(Context context) {
		this(context, null);
	}

	public IconTextArrow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconTextArrow(Context context, AttributeSet attrs, int defStyleAttrs) {
		super(context, attrs, defStyleAttrs);

		// default view attributes
		setBackgroundColor(Color.WHITE);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.event_detail_row_padding);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER_VERTICAL);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IconTextArrow);

		// attributes
		int resId = a.getResourceId(R.styleable.IconTextArrow_tmb_icon, -1);
		String text = a.getString(R.styleable.IconTextArrow_tmb_text);
		boolean showArrow = a.getBoolean(R.styleable.IconTextArrow_tmb_arrow,
				false);

		// All three values are copied out before recycle, because a recycled TypedArray must not
		// be read.
		a.recycle();

		// Inflation must come before the findViewById calls, and those before setText and
		// setShowArrow, which dereference mText and mArrow.
		inflate(context, R.layout.view_icon_text_arrow, this);

		mIcon = (ImageView) findViewById(R.id.iconTextArrow_icon);
		mText = (TextView) findViewById(R.id.iconTextArrow_text);
		mArrow = (ImageView) findViewById(R.id.iconTextArrow_arrow);

		// -1 is the fallback passed to getResourceId, so without tmb_icon the icon keeps whatever
		// the layout gives it.
		if (resId != -1) {
			mIcon.setImageResource(resId);
		}
		if (text != null) {
			setText(text);
		}
		// Runs even when tmb_arrow is absent, so the arrow defaults to GONE.
		setShowArrow(showArrow);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	public void setShowArrow(boolean show) {
		// Uses GONE rather than INVISIBLE, so a hidden arrow takes no space in the row.
		mArrow.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
