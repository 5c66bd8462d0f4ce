package com.branerex.util;

import android.util.Log;

import com.branerex.common.TmbAppConfig;

/**
 * Assertions: in debug builds (TmbAppConfig.DEBUG_MODE) a failure throws AssertionError, otherwise
 * it is only logged and the caller carries on.
 */
public class TmbAssert {

	private static final String TAG = TmbAssert.class.getSimpleName();

	public static void fail() {
		fail("assertion failed");
	}

	private static void fail(String message) {
		AssertionError error = new AssertionError(message);
		// Outside debug mode the error is built but not thrown, so its stack trace still shows in
		// the log where the assertion failed.
		if (TmbAppConfig.DEBUG_MODE) {
			throw error;
		}
		// Logged directly, since TmbLogger is silent outside debug mode.
		Log.e(TAG, message, error);
	}
}
