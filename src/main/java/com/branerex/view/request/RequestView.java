/*
 * Status panel that switches among a loading spinner, a message, a message with a retry icon, and
 * a result view supplied by the host. Every show method first hides all direct children and the
 * result view, then reveals only the views for its state, so the latest call alone decides what is
 * visible. Tapping the retry icon notifies the listener and then switches to loading. An optional
 * tint colors both the message text and the retry icon.
 */
package com.branerex.view.request;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.foundation.R;
import com.branerex.view.TintableImageView;

public class RequestView extends RelativeLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * May be null; a retry click then only switches to the loading state.
     */
    private OnRetryListener mOnRetryListener;

    private ProgressBar mLoadingView;
    private TextView mMessageView;
    private TintableImageView mRetryView;
    /**
     * Set by the host and may sit outside this layout, so hideAllView hides it separately. When it
     * is null, showResult leaves nothing visible and showLoadingAndResult shows only the spinner.
     */
    private View mResultView;

    public RequestView(Context context) {
        this(context, null);
    }

    public RequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
        ColorStateList tintColor = a.getColorStateList(R.styleable.RequestView_tint);
        a.recycle();

        inflate(context, R.layout.request_view_elem, this);

        mLoadingView = (ProgressBar) findViewById(R.id.requestView_loadingView);
        mMessageView = (TextView) findViewById(R.id.requestView_messageView);
        mRetryView = (TintableImageView) findViewById(R.id.requestView_retryView);

        // Without the attribute, both views keep the colors from their layout.
        if(tintColor != null) {
            mMessageView.setTextColor(tintColor);
            mRetryView.setTintColor(tintColor);
        }

        mRetryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
                // Loading is shown after onRetry returns, so any state a listener sets
                // synchronously inside onRetry is replaced here.
                showLoading();
            }
        });
    }

    public void setResultView(View view) {
        mResultView = view;
    }

    public void showLoading() {
        hideAllView();
        mLoadingView.setVisibility(VISIBLE);
    }

    public void showResult() {
        hideAllView();
        if(mResultView != null) mResultView.setVisibility(VISIBLE);
    }

    public void showLoadingAndResult() {
        hideAllView();
        mLoadingView.setVisibility(VISIBLE);
        // Unlike showResult, this keeps the spinner visible together with any result view that is
        // set.
        if(mResultView != null) mResultView.setVisibility(VISIBLE);
    }

    public void showMessage(String message) {
        hideAllView();
        mMessageView.setText(message);
        mMessageView.setVisibility(VISIBLE);
    }

    public void showRetry(String message){
        hideAllView();
        mMessageView.setText(message);
        mMessageView.setVisibility(VISIBLE);
        // Shows the same text as showMessage, plus the retry icon, whose click moves to the
        // loading state.
        mRetryView.setVisibility(VISIBLE);
    }

    private void hideAllView() {
        for(int i=0; i<getChildCount(); i++) {
            View childView = getChildAt(i);
            // INVISIBLE rather than GONE keeps each hidden child's space and position in the
            // layout.
            childView.setVisibility(INVISIBLE);
        }
        if(mResultView != null) mResultView.setVisibility(INVISIBLE);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }
}
