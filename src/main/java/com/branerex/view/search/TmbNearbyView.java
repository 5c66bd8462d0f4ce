/*
 * Extends the underline text entry with a district label and a loading indicator, inflated during
 * construction. It only exposes those two views; the location dialog sets their text and
 * visibility.
 */
package com.branerex.view.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.branerex.app.R;

public class TmbNearbyView extends UnderlineTextView implements Checkable{
	private TextView 	mDistrictView;
	private View 		mLoadingView;
    private boolean mBroadcasting;
    private int mUnderlineColor = Color.WHITE;

	public TmbNearbyView(Context context) {
		this(context, null);
	}
	
	public TmbNearbyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TmbNearbyView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// The content is inflated into a container looked up inside this view. This relies on the
		// superclass constructor having already created search_loc_layout, which Java guarantees
		// by running it first.
		inflate(context, R.layout.view_underlinetextview_nearby_elem, (ViewGroup) findViewById(R.id.search_loc_layout));
		
		mDistrictView = (TextView) findViewById(R.id.search_loc_item_nearby_district);
		mLoadingView  = findViewById(R.id.search_loc_item_nearby_loading);
	}
	
	public void setDistrictText(CharSequence text) {
		mDistrictView.setText(text);
	}
	
	public TextView getDistrictView() {
		return mDistrictView;
	}
	
	public View getLoadingView() {
		return mLoadingView;
	}

}
