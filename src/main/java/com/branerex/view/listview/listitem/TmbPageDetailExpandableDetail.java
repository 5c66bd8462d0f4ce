/*
 * A detail body shown collapsed with a "read more" control until it is expanded. initView must be
 * called explicitly: it inflates a web view and a read-more text and registers this view as the
 * web view's size listener. The first size report taller than the collapsed-height dimension
 * clamps the web view to that height and shows the read-more text. A tap then restores
 * wrap-content height and hides the text, and the OnReadMoreClickListener is called on every tap.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.view.TmbListItemWebView;
import com.branerex.view.listener.OnReadMoreClickListener;

public class TmbPageDetailExpandableDetail extends FrameLayout implements
		TmbListItemWebView.OnSizeChangedListener {

	private TmbListItemWebView mWebView;
	private TextView mTextView;

	private OnReadMoreClickListener mOnReadMoreClickListener;
	/**
	 * Latches after the first collapse, so later size reports are ignored, including the one
	 * caused by expanding.
	 */
	private boolean mIsOnSizeChanged;
	/**
	 * True only when the content was taller than the collapsed height. When it is false, a tap
	 * only forwards to the listener.
	 */
	private boolean mNeedExpand;

	public TmbPageDetailExpandableDetail(Context context) {
		this(context, null);
	}

	public TmbPageDetailExpandableDetail(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbPageDetailExpandableDetail(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView() {
		Context context = getContext();

		inflate(context, R.layout.tmb_listitem_webview, this);
		inflate(context, R.layout.tmb_page_detail_expandabledetail_readmore,
				this);

		mWebView = (TmbListItemWebView) findViewById(R.id.listitem_webView);
		mTextView = (TextView) findViewById(R.id.detail_expandableDetail_readMore);

		// If either child is missing, no listeners are set. onSizeChanged checks both for null as
		// well.
		if (mWebView == null || mTextView == null) {
			return;
		}

		mWebView.setOnSizeChangedListener(this);

		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNeedExpand) {
					mTextView.setVisibility(View.GONE);
					ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mWebView.requestLayout();
				}
				if (mOnReadMoreClickListener != null) {
					mOnReadMoreClickListener.onClick();
				}
			}
		});
	}

	public void setOnReadMoreClickListener(
			OnReadMoreClickListener l) {
		mOnReadMoreClickListener = l;
	}

	@Override
	public void onSizeChanged(WebView view, int w, int h, int oldw, int oldh) {
		if (!mIsOnSizeChanged && mWebView != null && mTextView != null) {

			// Example with a 300 px collapsed height: a reported height of 800 collapses the view.
			// A height of 250 hides read-more and does not set the latch, so a later taller report
			// can still collapse it.
			int mWebViewCollapsedHeight = getResources().getDimensionPixelSize(R.dimen.page_detail_detail_webView_collapsedHeight);

			if (h > mWebViewCollapsedHeight) {
				mNeedExpand = true;
				mIsOnSizeChanged = true;
				mTextView.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
				if (lp != null) {
					lp.height = mWebViewCollapsedHeight;

					// FIXME : force onMeasure
					mWebView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mWebView.requestLayout();
						}
					}, 0);
				}
			} else {
				mNeedExpand = false;
				mTextView.setVisibility(View.GONE);
			}
		}
	}
}
