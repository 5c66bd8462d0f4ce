package com.branerex.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a content view clear of the soft keyboard: while the keyboard covers the bottom of the
 * window, the view's bottom padding grows by the covered height, so it can scroll above it. Call
 * enable() once the view exists and disable() when it goes away.
 */
public class KeyboardUtil {

	/**
	 * A covered strip smaller than this share of the screen is taken as a navigation bar, not a
	 * keyboard.
	 */
	private static final float MIN_KEYBOARD_SHARE = 0.15f;

	private final View mDecorView;
	private final View mContentView;
	private final int mBasePaddingBottom;
	private boolean mEnabled;

	public KeyboardUtil(Activity activity, View contentView) {
		mDecorView = activity.getWindow().getDecorView();
		mContentView = contentView;
		// Read once, so each layout adds the covered height to the view's own padding, never to an
		// already grown one.
		mBasePaddingBottom = contentView.getPaddingBottom();
	}

	public void enable() {
		if (!mEnabled) {
			mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
			mEnabled = true;
		}
	}

	/**
	 * Stops listening and gives the view back its own bottom padding.
	 */
	public void disable() {
		if (mEnabled) {
			mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
			mEnabled = false;
		}
		// Runs even when not enabled, so disable() may be called twice or before enable().
		setBottomPadding(mBasePaddingBottom);
	}

	private void setBottomPadding(int bottom) {
		// Skipping equal values matters: setPadding requests a layout, which fires the global
		// layout listener again.
		if (mContentView.getPaddingBottom() != bottom) {
			mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(),
					mContentView.getPaddingRight(), bottom);
		}
	}

	private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect visible = new Rect();
			mDecorView.getWindowVisibleDisplayFrame(visible);
			int screenHeight = mDecorView.getRootView().getHeight();
			// Before the root has a height there is nothing to measure the covered strip against.
			if (screenHeight <= 0) {
				return;
			}
			int covered = screenHeight - visible.bottom;
			// On a 2000 px tall screen, a strip over 300 px counts as keyboard.
			if (covered > screenHeight * MIN_KEYBOARD_SHARE) {
				setBottomPadding(mBasePaddingBottom + covered);
			} else {
				setBottomPadding(mBasePaddingBottom);
			}
		}
	};
}
