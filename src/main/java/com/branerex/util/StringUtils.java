package com.branerex.util;

import android.text.TextUtils;

public class StringUtils {

	/**
	 * True when both are null or empty, or when both hold the same characters.
	 */
	public static boolean isBothEmptyOrEquals(CharSequence a, CharSequence b) {
		// This check is needed because TextUtils.equals treats null and "" as different.
		if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
			return true;
		}
		return TextUtils.equals(a, b);
	}
}
