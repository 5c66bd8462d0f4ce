/*
 * A list row that offers to load replies to a message. bindData hides the loading indicator, then
 * picks one of three states from the bound TmbSubMore's display type: a "view replies" label, a
 * "view more replies" label, or a retry view. It wires the label and the retry view to one click
 * handler. A click switches the row to its loading state and passes the TmbSubMore to the
 * TmbMessageSubMoreOnClickListener found among the Data's listeners. The row stays in the loading
 * state until bindData runs again.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbMessage;
import com.branerex.model.obj.TmbSubMore;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbMessageSubMoreOnClickListener;
import com.branerex.view.listview.itemtype.MessageItem;

public class TmbMessageSubMore extends RelativeLayout implements ItemView {

	/**
	 * Set from data.mListeners on each bind. If several listeners of this type are present the
	 * last one wins, and if none is present the field keeps the value from an earlier bind.
	 */
	private TmbMessageSubMoreOnClickListener mTmbMessageSubMoreOnClickListener;

	private View viewMoreTextLayout;
	private TextView viewMoreTextView;
	private View viewMoreArrow;
	private View viewMoreLoading;
	private View viewMoreRetryView;

	public TmbMessageSubMore(Context context) {
		this(context, null);
	}

	public TmbMessageSubMore(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbMessageSubMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		viewMoreTextLayout = findViewById(R.id.message_sub_more_view);
		viewMoreTextView = (TextView) findViewById(R.id.message_sub_more_text);
		viewMoreArrow = findViewById(R.id.message_sub_more_view);
		viewMoreLoading = findViewById(R.id.message_sub_more_loading);
		viewMoreRetryView = findViewById(R.id.message_sub_more_retryView);

		// The layout editor has no adapter, so a test message is bound to give a preview.
		if (isInEditMode()) {
			bindData(new Data(MessageItem.SUB_MESSAGE,
					TmbMessage.messageForTesting(), null), null);
		}
	}

	@Override
	public void bindData(final Data data, OnItemViewClickListener listener) {
		TmbSubMore subMore = (TmbSubMore) data.mObject;

		// Clearing the spinner here is the only way out of the loading state set by a click, so a
		// rebound row returns to its label or retry state.
		viewMoreLoading.setVisibility(View.GONE);

		// There is no default branch, so any other display type leaves the text and retry views as
		// an earlier bind set them.
		switch (subMore.getDisplayType()) {
		case VIEW_REPLIES:
			viewMoreRetryView.setVisibility(View.GONE);
			viewMoreTextLayout.setVisibility(View.VISIBLE);
			viewMoreTextView.setText(R.string.opt_view_reply);
			break;
		case VIEW_MORE_REPLIES:
			viewMoreRetryView.setVisibility(View.GONE);
			viewMoreTextLayout.setVisibility(View.VISIBLE);
			viewMoreTextView.setText(R.string.opt_view_more_reply);
			break;
		case RETRY:
			viewMoreRetryView.setVisibility(View.VISIBLE);
			viewMoreTextLayout.setVisibility(View.GONE);
			break;
		}

		for (Object object : data.mListeners) {
			if (object instanceof TmbMessageSubMoreOnClickListener)
				mTmbMessageSubMoreOnClickListener = (TmbMessageSubMoreOnClickListener) object;
		}

		// The handler reads data.mObject through the captured Data when it is clicked, not when it
		// is bound.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loading is shown before the listener runs, and nothing here reverts it.
				viewMoreLoading.setVisibility(View.VISIBLE);
				viewMoreTextLayout.setVisibility(View.GONE);
				viewMoreRetryView.setVisibility(View.GONE);
				mTmbMessageSubMoreOnClickListener
						.onClick((TmbSubMore) data.mObject);
			}
		};

		viewMoreTextLayout.setOnClickListener(onClickListener);
		viewMoreRetryView.setOnClickListener(onClickListener);
	}

}
