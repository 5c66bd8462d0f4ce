package com.branerex.util;

import android.content.Context;

public class SLImageUtil {

	/**
	 * dp to px with the context's display density, rounded to the nearest pixel.
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example, 3.5 dp at density 2.625 is 9.1875, which rounds to 9 px.
		return Math.round(dp * density);
	}
}
