/*
 * A section header for result lists, bound to a TmbResultResultPage, a TmbTitle, or a plain
 * String. For a result page it hides itself when the page is empty. Otherwise it names the section
 * by the type of the first object and builds a count line with p_found, using the singular or
 * plural word. A TmbTitle shows its title and subtitle, each hidden when empty; a String becomes
 * the title, with the count line hidden.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbTitle;
import com.branerex.model.result.TmbResultResultPage;
import com.branerex.view.listener.OnItemViewClickListener;

public class TmbResultTitleItem extends LinearLayout implements ItemView {

	private TextView titleTextView;
	private TextView listSizeTextView;
	
	public TmbResultTitleItem(Context context) {
		super(context);
	}

	public TmbResultTitleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TmbResultTitleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleTextView = (TextView) findViewById(R.id.tmb_result_title_textview);
		listSizeTextView = (TextView) findViewById(R.id.tmb_result_list_size_textview);
	}

	@Override
	public void bindData(Data data, OnItemViewClickListener listener) {
		// An mObject of any other type matches no branch and leaves the row as the previous bind
		// left it.
		if (data.mObject instanceof TmbResultResultPage) {
			final TmbResultResultPage resultPage = (TmbResultResultPage) data.mObject;
			
			// Visibility is reset on every bind because an empty page hides the whole row and
			// later binds must show it again.
			if (resultPage.mObjects.size() != 0) {
				setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.VISIBLE);
				listSizeTextView.setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
				return ;
			}
			
			// Only the first object decides the section type, so a mixed list is labelled by its
			// first entry.
			final Object tmbObj = resultPage.mObjects.get(0);
			
			if (tmbObj instanceof TmbEvent) {
				titleTextView.setText(R.string.ev_s);
				// Example: mCountTotal 1 gives the singular word and 5 gives the plural; the count
				// goes in as text before the word.
				listSizeTextView.setText(getContext().getString(R.string.p_found, 
						String.valueOf(resultPage.mCountTotal), 
						(resultPage.mCountTotal > 1) ?  getContext().getString(R.string.ev_s) : getContext().getString(R.string.ev)));
			} else if (tmbObj instanceof TmbLoc) {
				
				// perm "1" and "2" choose between two location headings. Any other perm value, or
				// a first object that is not an event, location or blog, leaves both text views
				// with the text from the previous bind.
				if (resultPage.perm.equals("1")) {
					titleTextView.setText(R.string.loc_s);
					listSizeTextView.setText(getContext().getString(R.string.p_found, 
							String.valueOf(resultPage.mCountTotal), 
							(resultPage.mCountTotal > 1) ?  getContext().getString(R.string.loc_s) : getContext().getString(R.string.loc)));
				} else if (resultPage.perm.equals("2")) {
					titleTextView.setText(R.string.loc_resta_s);
					listSizeTextView.setText(getContext().getString(R.string.p_found, 
							String.valueOf(resultPage.mCountTotal), 
							(resultPage.mCountTotal > 1) ?  getContext().getString(R.string.loc_resta_s) : getContext().getString(R.string.loc_resta)));
				}
			} else if (tmbObj instanceof TmbBlog) {
				titleTextView.setText(R.string.blog_s);
				listSizeTextView.setText(getContext().getString(R.string.p_found, 
						String.valueOf(resultPage.mCountTotal), 
						(resultPage.mCountTotal > 1) ?  getContext().getString(R.string.blog_s) : getContext().getString(R.string.blog)));
			}
		} else if (data.mObject instanceof TmbTitle) {
			final TmbTitle title = (TmbTitle) data.mObject;
			setVisibility(View.VISIBLE);
			
			// Empty or null text hides its view instead of showing a blank line.
			if (!TextUtils.isEmpty(title.title)) {
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(title.title);
			} else {
				titleTextView.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(title.subTitle)) {
				listSizeTextView.setVisibility(View.VISIBLE);
				listSizeTextView.setText(title.subTitle);
			} else {
				listSizeTextView.setVisibility(View.GONE);
			}
		} else if (data.mObject instanceof String) {
			final String title = (String)data.mObject;
			setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
			listSizeTextView.setVisibility(View.GONE);
		}
	}
}
