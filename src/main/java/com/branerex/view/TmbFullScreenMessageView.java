/*
 * Frame that inflates the tmb_fullscreen_messageview layout and shows caller text in the TextView
 * found there. The three-argument constructor, which the other constructors reach, inflates the
 * layout before looking up the TextView, so setText works on instances built this way.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.foundation.R;

public class TmbFullScreenMessageView extends FrameLayout {
    private TextView mMessageView;

	public TmbFullScreenMessageView(Context context) {
		this(context, null);
	}

	public TmbFullScreenMessageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbFullScreenMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        inflate(context, R.layout.tmb_fullscreen_messageview, this);
        mMessageView = (TextView) findViewById(R.id.fullScreen_messageView);
	}

    public void setText(CharSequence text) {
        mMessageView.setText(text);
    }
}
