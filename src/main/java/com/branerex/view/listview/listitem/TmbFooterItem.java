/*
 * Footer row of a paged list that shows either a loading spinner or a retry button. bindData takes
 * a LoadingRetryView.Listener from the Data listeners and calls its onLoading right away, so
 * binding the footer starts a load. The listener then calls showLoading or showRetry, and a tap on
 * retry calls onRetry.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.view.LoadingRetryView;
import com.branerex.view.listener.OnItemViewClickListener;

public class TmbFooterItem extends FrameLayout implements ItemView, LoadingRetryView, View.OnClickListener {

    private View mLoadingView;

    private View mRetryButton;

    public TmbFooterItem(Context context) {
        this(context, null);
    }

    public TmbFooterItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbFooterItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadingView = findViewById(R.id.footerActivityIndicator);
        mRetryButton = findViewById(R.id.footerButtonRetry);
        mRetryButton.setOnClickListener(this);
        if (isInEditMode()) {

        }
    }

    private LoadingRetryView.Listener mListener;

    @Override
    public void onClick(View v) {
        if (v == mRetryButton) {
            if (mListener != null) {
                mListener.onRetry(this);
            }
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        mListener = null;
        // Each matching listener gets onLoading, but only the last one is kept for retry taps;
        // with none, mListener stays null and taps do nothing.
        for (Object o : data.mListeners) {
            if (o instanceof LoadingRetryView.Listener) {
                mListener = (LoadingRetryView.Listener) o;
                mListener.onLoading(this);
            }
        }
    }

    /**
     * The two views swap, so only one of the spinner and the retry button is visible at a time.
     */
    @Override
    public void showLoading() {
        mRetryButton.setVisibility(GONE);

        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void showRetry() {
        mLoadingView.setVisibility(GONE);

        mRetryButton.setVisibility(VISIBLE);
    }
}
