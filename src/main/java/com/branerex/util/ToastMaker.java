/*
 * Shows a short Toast using the application Context from TmbApp.get(). As with any Toast, callers
 * need a Looper thread, normally the main thread.
 */
package com.branerex.util;

import android.content.Context;
import android.widget.Toast;

import com.branerex.common.TmbApp;

public class ToastMaker {
	public static void show(String msg) {
		Context context = TmbApp.get();
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
