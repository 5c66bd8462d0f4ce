/*
 * A section header row that shows the String carried by its bound data in one text view, which is
 * looked up after inflation.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.HomeItem;

public class TmbSectionBlock extends LinearLayout implements ItemView {

	private TextView mTextView;

	public TmbSectionBlock(Context context) {
		this(context, null);
	}

	public TmbSectionBlock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbSectionBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTextView = (TextView) findViewById(R.id.home_section_text);

		// In the layout editor a sample title is bound so the preview shows text. The null
		// listener is never read by bindData.
		if (isInEditMode()) {
			bindData(new ItemView.Data(HomeItem.SECTION, "Section", null), null);
		}
	}

	@Override
	public void bindData(ItemView.Data data, OnItemViewClickListener listener) {
		// mObject must be a String, because any other type throws ClassCastException. Null just
		// leaves the text empty.
		String str = (String) data.mObject;

		mTextView.setText(str);

	}

}
