/*
 * A "no results" row whose message comes from the bound String. Its height is set to fill the
 * screen below the action bar and a digest panel.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.util.AppUtils;
import com.branerex.view.listener.OnItemViewClickListener;

public class TmbResultNoRecordItem extends LinearLayout implements ItemView {

	private TextView titleTextView;
	
	public TmbResultNoRecordItem(Context context) {
		super(context);
	}

	public TmbResultNoRecordItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TmbResultNoRecordItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The height is set once, at inflation: screen height minus action bar minus
		// home_digest_panel_height, e.g. 1920 - 168 - 300 = 1452 px. Layout params must already
		// exist at this point.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = AppUtils.getScreenHeightInPx(getContext()) - AppUtils.getActionBarSize(getContext())
				- getResources().getDimensionPixelSize(R.dimen.home_digest_panel_height);
		setLayoutParams(lp);
		
		titleTextView = (TextView) findViewById(R.id.tmb_result_no_record_textview);
	}

	@Override
	public void bindData(Data data, OnItemViewClickListener listener) {
		// mObject must be a String here; any other type fails the cast.
		String str = (String) data.mObject;
		titleTextView.setText(str);
	}

}
