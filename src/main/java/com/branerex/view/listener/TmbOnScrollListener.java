/*
 * Scroll callback that passes the scrolled view along with four integer position values.
 */
package com.branerex.view.listener;

import android.view.View;

public interface TmbOnScrollListener {
	public void onScrolled(View view, int l, int t, int oldl, int oldt);
}
