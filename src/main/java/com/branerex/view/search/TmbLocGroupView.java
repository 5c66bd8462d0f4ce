/*
 * Shows one location group as a vertical block: a name label above a TmbAreaView holding that
 * group's locations, inflated from a layout in the three-argument constructor that the other
 * constructors delegate to. The group constructor fills both views after inflation. The dialog
 * reaches the locations through getChildrenView to attach listeners and manage selection.
 */
package com.branerex.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbLocGroup;

public class TmbLocGroupView extends LinearLayout {

	private TextView mName;
	private TmbAreaView mChildren;
	
	public TmbLocGroupView(Context context) {
		this(context, (AttributeSet) null);
	}
	
	public TmbLocGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TmbLocGroupView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.view_search_locgroup_elem, this);
		
		mName 	 = (TextView) 	 findViewById(R.id.search_locGroup_name);
		mChildren = (TmbAreaView) findViewById(R.id.search_locGroup_children);
	}
	
	public TmbLocGroupView(Context context, TmbLocGroup locGroup) {
		this(context);
		
		setLocGroup(locGroup);
	}
	
	public void setLocGroup(TmbLocGroup locGroup) {
		mName.setText(locGroup.name);
		mChildren.setLocGroup(locGroup);
	}
	
	public TmbAreaView getChildrenView() {
		return mChildren;
	}
}
