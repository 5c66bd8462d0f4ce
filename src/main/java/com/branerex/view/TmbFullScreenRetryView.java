/*
 * Relative layout that inflates a message view and an image button, and passes button clicks to an
 * optional OnRetryListener. The three-argument constructor finds both children after inflation and
 * wires up the click, and setText forwards to the embedded message view.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.branerex.foundation.R;

public class TmbFullScreenRetryView extends RelativeLayout {
    private TmbFullScreenMessageView mMessageView;
    private ImageButton mButton;

    private OnRetryListener mOnRetryListener;

	public TmbFullScreenRetryView(Context context) {
		this(context, null);
	}

	public TmbFullScreenRetryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbFullScreenRetryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        inflate(context, R.layout.tmb_fullscreen_retryview, this);
        mMessageView = (TmbFullScreenMessageView) findViewById(R.id.fullScreen_retryView_message);
        mButton = (ImageButton) findViewById(R.id.fullScreen_retryView_button);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing. The field is read at click time, so a
                // listener set after construction still takes effect.
                if (mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
            }
        });
	}

    public void setText(CharSequence text) {
        mMessageView.setText(text);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.mOnRetryListener = onRetryListener;
    }

    /**
     * Callback invoked on each click of the retry button.
     */
    public interface OnRetryListener {
        public void onRetry();
    }
}
