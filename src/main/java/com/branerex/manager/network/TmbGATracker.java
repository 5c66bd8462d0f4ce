package com.branerex.manager.network;

import android.content.Context;

import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbObj;
import com.branerex.test.UiTestLog;
import com.branerex.util.TmbLogger;

/**
 * Page views and events for analytics. No analytics SDK is part of the build, so hits are recorded
 * locally: page views as "/app/aph" + path through UiTestLog.logGa, events as (category, action,
 * label) through UiTestLog.logGaEvent, both also written to the log.
 */
public class TmbGATracker {

    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbGATracker.class.getSimpleName());

    /**
     * Prefix of the app's page paths (UiTestLog strips it again from what it keeps).
     */
    public static final String PAGE_PREFIX = "/app/aph";

    private TmbGATracker() {
    }

    /**
     * Tracks the GA path of the url (with its query and fragment); a url without one is not tracked.
     */
    public static void trackPageView(TmbUrl url) {
        if (url == null) {
            return;
        }
        // This may be null for links that are neither the app's nor open a screen; the String
        // overload then drops it.
        trackPageView(url.getGAPathWithQueryAndFragment());
    }

    public static void trackPageView(String path) {
        // A null or empty path records nothing, so a url without a GA path adds no hit.
        if (path == null || path.length() == 0) {
            return;
        }
        // A leading "/" is added when missing, so "event/1" and "/event/1" both give
        // "/app/aph/event/1".
        String page = PAGE_PREFIX + (path.startsWith("/") ? path : "/" + path);
        sLogger.debug("%s", "page view: " + page);
        UiTestLog.logGa(page);
    }

    /**
     * A page view about an object; the object's id goes to the log with it.
     */
    public static void trackPageView(String path, TmbObj obj) {
        if (obj != null) {
            sLogger.debug("%s", "page view object: " + obj.oid);
        }
        trackPageView(path);
    }

    /**
     * The context is not read; this only forwards to trackPageView(path).
     */
    public static void trackPageView(Context context, String path) {
        trackPageView(path);
    }

    public static void trackEvent(String category, String action, String label) {
        sLogger.debug("%s", "event: " + category + ", " + action + ", " + label);
        UiTestLog.logGaEvent(category, action, label);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        trackEvent(category, action, label);
    }
}
