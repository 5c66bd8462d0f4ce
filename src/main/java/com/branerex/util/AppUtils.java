package com.branerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Screen, unit and keyboard helpers. The context-free dp/px conversions use the system display
 * metrics.
 */
public class AppUtils {

	/**
	 * Fallback for getActionBarSize when the theme does not define actionBarSize.
	 */
	private static final int DEFAULT_ACTION_BAR_SIZE_DP = 56;

	/**
	 * Text size used to measure before scaling in setTextSizeForDesiredSize.
	 */
	private static final float MEASURE_TEXT_SIZE = 100f;

	/**
	 * Uses the system density rather than a context's: 10 dp at density 2.75 gives 27.5, rounded
	 * to 28 px.
	 */
	public static int dpToPx(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Rounds to nearest: 28 px at density 2.75 gives 10.18, so 10 dp.
	 */
	public static int pxToDp(int px) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return Math.round(px / density);
	}

	public static int getScreenWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidthInDp(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(metrics.widthPixels / metrics.density);
	}

	/**
	 * Height of the action bar from the context's theme, in px.
	 */
	public static int getActionBarSize(Context context) {
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data,
					context.getResources().getDisplayMetrics());
		}
		// 56 dp at density 3 gives 168 px.
		return Math.round(DEFAULT_ACTION_BAR_SIZE_DP
				* context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The heap limit of this process (Runtime.maxMemory) in MB.
	 */
	public static int getMaxMemoryInMB() {
		// The division is done on the long before the cast, so large limits do not overflow int; a
		// 512 MB limit gives 512.
		return (int) (Runtime.getRuntime().maxMemory() / (1024L * 1024L));
	}

	/**
	 * Sets the paint's text size to the largest size at which text fits inside width by height
	 * px. Empty text, or a box with no area, leaves the paint unchanged.
	 */
	public static void setTextSizeForDesiredSize(Paint paint, int desiredWidth, int desiredHeight,
			String text) {
		if (text == null || text.length() == 0 || desiredWidth <= 0 || desiredHeight <= 0) {
			return;
		}
		// Text width and height scale linearly with size, so measuring once at 100 is enough: 400
		// px wide at 100 in a 200 px box gives size 50.
		paint.setTextSize(MEASURE_TEXT_SIZE);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The larger of advance and ink width, so glyphs that overhang their advance still fit.
		float measuredWidth = Math.max(paint.measureText(text), bounds.width());
		float measuredHeight = bounds.height();
		float size = MEASURE_TEXT_SIZE;
		if (measuredWidth > 0) {
			size = Math.min(size, MEASURE_TEXT_SIZE * desiredWidth / measuredWidth);
		}
		if (measuredHeight > 0) {
			size = Math.min(size, MEASURE_TEXT_SIZE * desiredHeight / measuredHeight);
		} else {
			// Zero-height ink bounds, as for text of only spaces, give no height to scale by, so
			// the box height caps the size instead.
			size = Math.min(size, desiredHeight);
		}
		paint.setTextSize(size);
	}

	/**
	 * Short form of a count: below 1000 as is, then thousands as "K" and millions as "M" with at
	 * most one decimal, for example 999, 1.2K, 12K, 3.4M.
	 */
	public static String smartNumber(Context context, int number) {
		// Negative counts keep their sign: -1500 gives -1.5K.
		int abs = Math.abs(number);
		if (abs < 1000) {
			return Integer.toString(number);
		}
		double value;
		String unit;
		if (abs < 1000000) {
			value = number / 1000.0;
			unit = "K";
		} else {
			value = number / 1000000.0;
			unit = "M";
		}
		String text;
		// From 100 upward decimals are dropped: 123,456 gives 123K.
		if (Math.abs(value) >= 100) {
			text = Long.toString((long) value);
		} else {
			// Truncates rather than rounds, so 999,999 never shows as "1000.0K".
			double truncated = ((long) (value * 10)) / 10.0;
			// Whole values print without ".0": 12,000 gives 12K, 12,345 gives 12.3K.
			if (truncated == (long) truncated) {
				text = Long.toString((long) truncated);
			} else {
				// A fixed locale keeps the decimal point a dot whatever the device language.
				text = String.format(Locale.ENGLISH, "%.1f", truncated);
			}
		}
		return text + unit;
	}

	/**
	 * Does nothing when activity is null.
	 */
	public static void showSoftKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Hides the keyboard from the focused view, or from the window when nothing has focus. Does
	 * nothing when activity is null.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		View target = focus != null ? focus
				: (activity.getWindow() != null ? activity.getWindow().getDecorView() : null);
		if (target == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard even when it was shown explicitly.
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		}
	}
}
