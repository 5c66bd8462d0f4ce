/*
 * Sends every message to Android's debug log under the tag "Image". The production and
 * non-production methods call the same printers, so both reach the log in the same way.
 */
package com.branerex.view.imagezoom.util;

import android.util.Log;

public class LogController
{

    public static void log(String message)
    {
        printMessageLog(message);
    }

    public static void log(String message, Exception e) {
        printMessageWithException(message, e);
    }

    public static void logForProduction(String message)
    {
        printMessageLog(message);
    }

    public static void logForProduction(String message, Exception e) {
        printMessageWithException(message, e);
    }

    private static void printMessageLog(String message)
    {
        Log.d("Image", message);
    }

    private static void printMessageWithException(String message, Exception e)
    {
        // A null exception is accepted and falls back to the plain debug call.
        if(e != null)
            Log.d("Image", message, e);
        else
            Log.d("Image", message);
    }

}
