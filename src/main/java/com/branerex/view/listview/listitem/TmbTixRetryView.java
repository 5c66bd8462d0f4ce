/*
 * A ticket-list row that switches between a full-screen loading view and a full-screen retry view
 * showing an error message. Which face is shown is recorded in a State kept on the bound Data, so
 * a recycled view restores loading or retry for each row. The retry view calls back into onRetry,
 * which forwards to a Listener picked from the data's listeners and then switches to loading.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.view.TmbFullScreenLoadingView;
import com.branerex.view.TmbFullScreenRetryView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.TixItem;

public class TmbTixRetryView extends FrameLayout implements ItemView, TmbFullScreenRetryView.OnRetryListener {

	private TmbFullScreenLoadingView mLoading;
	private TmbFullScreenRetryView mRetry;

	private State mState;
	private Listener mListener;

	public TmbTixRetryView(Context context) {
		this(context, null);
	}
	public TmbTixRetryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TmbTixRetryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mLoading = (TmbFullScreenLoadingView) findViewById(R.id.tix_retry_item_loadingView);
		mRetry = (TmbFullScreenRetryView) findViewById(R.id.tix_retry_item_retryView);
		// Registered once at inflation. If bindData has not set mListener, a retry tap only
		// switches the row to loading.
		mRetry.setOnRetryListener(this);

		if (isInEditMode()) {
			// The preview binds the connection-error string as a sample message.
			bindData(new ItemView.Data(TixItem.RETRY, getContext().getString(R.string.err_conn), null), null);
		}
	}

	@Override
	public void onRetry() {
		if (mListener != null) {
			mListener.onRetry();
		}
		showLoading();
	}

	/**
	 * Marks the row as loading in its State, when bound, so a rebind after scrolling keeps the
	 * spinner instead of going back to retry.
	 */
	public void showLoading() {
		mRetry.setVisibility(View.INVISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		if (mState != null) {
			mState.mLoading = true;
		}
	}

	public void showRetry() {
		mLoading.setVisibility(View.INVISIBLE);
		mRetry.setVisibility(View.VISIBLE);
		if (mState != null) {
			mState.mLoading = false;
		}
	}

	public void bindData(ItemView.Data data, OnItemViewClickListener listener) {
		// mObject must be the error text. It is set on the retry view before choosing which face
		// to show.
		String err = (String) data.mObject;
		if (data.mState == null) {
			data.mState = new State();
		}
		mState = (State) data.mState;
		
		mRetry.setText(err);
		if (mState.mLoading) {
			showLoading();
		} else {
			showRetry();
		}
		// Reset before the scan so an older row's listener is dropped. The last matching listener
		// in the list is kept.
		mListener = null;
		for (Object obj : data.mListeners) {
			if (obj instanceof Listener) {
				mListener = (Listener) obj;
			}
		}
	}

	public interface Listener {
		public void onRetry();
	}

	private static class State implements ItemView.State {
		boolean mLoading;
	}
}
