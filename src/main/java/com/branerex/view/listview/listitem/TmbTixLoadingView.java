/*
 * A placeholder list row whose look comes only from its layout, so binding changes nothing.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branerex.view.listener.OnItemViewClickListener;

public class TmbTixLoadingView extends FrameLayout implements ItemView {

	public TmbTixLoadingView(Context context) {
		this(context, null);
	}

	public TmbTixLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbTixLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Left empty, since no view here depends on the bound Data.
	 */
	@Override
	public void bindData(ItemView.Data data, OnItemViewClickListener listener) {

	}
}
