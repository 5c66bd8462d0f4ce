/*
 * Records API calls, analytics page paths and analytics events seen during UI tests, both to a
 * named logger and to the in-memory lists of the current shared instance. API URLs and page paths
 * lose a fixed prefix first, so the stored entries are relative. setInstance swaps the instance
 * that later calls append to, which lets a test begin from empty lists.
 */
package com.branerex.test;

import com.branerex.util.TmbLogger;

import java.util.LinkedList;

public class UiTestLog {
    private static final String API_PREFIX = "https://app.listing.example";
    private static final String GA_PREFIX = "/app/aph";
    private static TmbLogger sApiLogger = TmbLogger.getInstance(UiTestLog.class.getSimpleName() + "_Api");
    private static TmbLogger sGaLogger = TmbLogger.getInstance(UiTestLog.class.getSimpleName() + "_Ga");
    private static TmbLogger sEventLogger = TmbLogger.getInstance(UiTestLog.class.getSimpleName() + "_Event");
    public static UiTestLog sInstance = new UiTestLog();
    public LinkedList<String> mApiLog = new LinkedList<String>();
    public LinkedList<String> mGaLog = new LinkedList<String>();
    public LinkedList<String> mGaEventLog = new LinkedList<String>();


    public static void setInstance(UiTestLog instance) {
        UiTestLog.sInstance = instance;
    }

    public static void logApi(String api) {
        // Only a leading prefix is removed; a URL on any other host is logged whole.
        if (api.startsWith(API_PREFIX)) {
            api = api.substring(API_PREFIX.length());
        }
        sApiLogger.debug(api);
        sInstance.mApiLog.add(api);
    }

    public static void logGa(String ga) {
        if (ga.startsWith(GA_PREFIX)) {
            ga = ga.substring(GA_PREFIX.length());
        }
        sGaLogger.debug(ga);
        sInstance.mGaLog.add(ga);
    }

    public static void logGaEvent(String category, String action, String label) {
        // A null argument prints as the text null, so ("a", "b", null) is stored as "a, b, null".
        String formatted = String.format("%s, %s, %s", category, action, label);
        sEventLogger.debug(formatted);
        sInstance.mGaEventLog.add(formatted);
    }
}
