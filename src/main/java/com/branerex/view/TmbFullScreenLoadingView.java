/*
 * Full-screen frame that inflates the tmb_fullscreen_loadingview layout into itself. The
 * constructors chain to the three-argument one, so the layout is inflated once whichever
 * constructor is used.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branerex.foundation.R;

public class TmbFullScreenLoadingView extends FrameLayout {
	public TmbFullScreenLoadingView(Context context) {
		this(context, null);
	}

	public TmbFullScreenLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbFullScreenLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.tmb_fullscreen_loadingview, this);
	}
}
