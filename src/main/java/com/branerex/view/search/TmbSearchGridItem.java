/*
 * A checkable grid cell with an icon and a label that sizes itself to a square one third of the
 * screen width once its children are inflated. In the layout editor it shows sample content so the
 * cell can be previewed.
 */
package com.branerex.view.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.util.AppUtils;
import com.branerex.view.CheckableLinearLayout;

public class TmbSearchGridItem extends CheckableLinearLayout {

	private ImageView mIcon;
	private TextView mTextView;
	
	public TmbSearchGridItem(Context context) {
		this(context, null);
	}
	
	public TmbSearchGridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TmbSearchGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mIcon 	   = (ImageView) findViewById(R.id.searchGrid_icon);
		mTextView  = (TextView ) findViewById(R.id.searchGrid_text);
		
		// A 1080 px wide screen gives 360 px cells; integer division drops any remainder.
		int itemSize = AppUtils.getScreenWidthInPx(getContext()) / 3;
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Existing layout params are edited in place; a cell without any gets new ones.
		if (layoutParams != null) {
			layoutParams.width  = itemSize;
			layoutParams.height	= itemSize;
		} else {
			layoutParams = new ViewGroup.LayoutParams(itemSize, itemSize);
			setLayoutParams(layoutParams);
		}
		
		if (isInEditMode())
		{
			setBackgroundColor(Color.BLACK);
			setIcon(R.drawable.search_category_music_icon_on);
			setText(getContext().getString(R.string.cat_mu));
		}
	}
	
	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}
	
}
