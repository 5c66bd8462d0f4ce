/*
 * Grid that sets each added child's width to an equal share of the screen width. The width is
 * computed once in the constructor, and a hierarchy listener applies it as each child is added.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;

import com.branerex.util.AppUtils;

public class TmbGridLayout extends GridLayout {
	public TmbGridLayout(Context context) {
		this(context, null);
	}

	public TmbGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Example: a 1080 px screen with 20 px padding on each side and 3 columns gives (1080 -
		// 40) / 3 = 346 px; integer division drops the remainder.
		final int width = (AppUtils.getScreenWidthInPx(getContext()) - getPaddingLeft() - getPaddingRight()) / getColumnCount();
		setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, final View child) {
				child.getLayoutParams().width = width;
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}
}
