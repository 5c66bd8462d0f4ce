/*
 * Static wrappers over android.util.Log that write every message under one tag; the debug flags
 * are read on each call, so a change to them takes effect immediately.
 */
package com.lorvera.sdk.utilities;

import android.util.Log;

import com.lorvera.sdk.manager.LorveraManager;

/**
 * Logging front end for the SDK; debug and verbose output appears only when LorveraManager.debug or
 * LorveraConstant.DEBUGGING is set, while info and error always log.
 */
public class LorveraLogController {

    /**
     * Shared tag for all SDK log output, so logcat can be filtered by it.
     */
    private static final String TAG = "Lorvera_4.1.3";

    public static void debug(String string) {
        if (LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.d(TAG, string);
        }
    }
    
    /**
     * Passes the exception to Log.d so its stack trace is printed with the message.
     */
    public static void debug(String string, Exception e) {
        if (LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.d(TAG, string, e);
        }
    }

    public static void info(String string) {
        Log.i(TAG, string);
    }
    public static void error(String string) {
        Log.e(TAG, string);
    }

    public static void error(String string, Exception e) {
        Log.e(TAG, string, e);
    }

    /**
     * Prefixes the message with the simple class name of modal, as in "[LorveraModal] message";
     * modal is dereferenced only when debugging is on.
     */
    public static void debug(String string, Object modal) {
        if (LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.d(TAG, "[" + modal.getClass().getSimpleName() + "] " + string);
        }
    }
    
    public static void verbose(String string) {
        if (LorveraManager.debug || LorveraConstant.DEBUGGING) {
            Log.v(TAG, string);
        }
    }
}
