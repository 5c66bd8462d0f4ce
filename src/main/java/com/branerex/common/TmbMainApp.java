package com.branerex.common;

import android.content.Context;

import com.branerex.activity.BaseActivity;
import com.branerex.manager.TmbMainAppManager;

/**
 * The manifest's application: TmbMainApplication (version, user agent, start-up config) plus
 * static entry points to TmbMainAppManager. The openers need a TmbActivity in front, as
 * TmbMainAppManager does.
 */
public class TmbMainApp extends TmbMainApplication {

    /**
     * Prefers the activity in front; with none, the application serves as context.
     */
    private static TmbMainAppManager manager() {
        Context context = BaseActivity.sCurrentActivity;
        return TmbMainAppManager.getInstance(context != null ? context : get());
    }

    public static void openEmailBranerex() {
        manager().openEmailBranerex();
    }

    public static void openGooglePlayBranerex() {
        manager().openGooglePlayBranerex();
    }

    /**
     * True only when an app took the link; callers fall back to the browser otherwise.
     */
    public static boolean openApp(String urlString, String packageName) {
        // Callers need a TmbActivity in front for this to open anything.
        return manager().openApp(urlString, packageName);
    }
}
