package com.branerex.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

	/**
	 * Detaches the view from its parent so it can be added elsewhere. A null view or one without a
	 * ViewGroup parent is left as is.
	 */
	public static void removeParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		// The parent may be a ViewParent that is not a ViewGroup, such as the view root, and that
		// kind cannot remove the view.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
