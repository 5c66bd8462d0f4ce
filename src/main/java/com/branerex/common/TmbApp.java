package com.branerex.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.branerex.activity.BaseActivity;
import com.branerex.manager.TmbAppManager;
import com.branerex.manager.TmbMainAppManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;
import com.branerex.view.OKAlertView;
import com.lorvera.sdk.LorveraSDKApplication;

import java.io.File;

/**
 * The app's Application: TmbApplication (screen facts, Google Play services, current activity)
 * plus static entry points to TmbAppManager and TmbMainAppManager for callers without an
 * activity at hand.
 */
public abstract class TmbApp extends TmbApplication {

    /**
     * Must match the authority of the FileProvider declared in the manifest, or getUriForFile
     * fails.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.branerex.app.fileprovider";

    /**
     * Activities between onStart and onStop; zero means no activity of the app is visible.
     */
    private int mStartedActivityCount = 0;

    public static TmbApp get() {
        return (TmbApp) getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The bundled ad SDK follows the app's activities from here on.
        LorveraSDKApplication.init(this);

        // Registered in onCreate, before any activity of the app starts, so every start is
        // counted.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivityCount++;
            }
            @Override
            public void onActivityResumed(Activity activity) { }
            @Override
            public void onActivityPaused(Activity activity) { }
            @Override
            public void onActivityStopped(Activity activity) {
                // Keeps the count from going below zero when a stop comes without a counted start.
                if (mStartedActivityCount > 0) {
                    mStartedActivityCount--;
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * True before any activity has started and whenever every activity of the app is stopped.
     */
    public static boolean isAppInBackground() {
        TmbApp app = get();
        // With no application yet, the app counts as in the background.
        return app == null || app.mStartedActivityCount <= 0;
    }

    /**
     * The activity in front, or the application when there is none.
     */
    private static Context currentContext() {
        BaseActivity activity = BaseActivity.sCurrentActivity;
        return activity != null ? activity : get();
    }

    //region app manager

    public static void openExternalBrowser(String urlString) {
        TmbAppManager.openExternalBrowser(currentContext(), urlString);
    }

    public static void changeBrightnessIfLowerThan(Activity activity, float threshold) {
        TmbAppManager.changeBrightnessIfLowerThan(activity, threshold);
    }

    public static void changeBrightness(Activity activity, float brightness) {
        TmbAppManager.changeBrightness(activity, brightness);
    }

    public static void startTelActivity(String tel) {
        TmbMainAppManager.startTelActivity(currentContext(), tel);
    }

    public static String formatTel(String countryCode, String tel) {
        return TmbMainAppManager.formatTel(countryCode, tel);
    }

    /**
     * The dialog is shown over the current activity (see getCurrentActivity), which is the one the
     * caller passes.
     */
    public static void showErrorDialogIfGooglePlayServicesNotAvailable(Activity activity, int requestCode) {
        get().showErrorDialogIfGooglePlayServicesNotAvailable(requestCode);
    }

    //endregion

    /**
     * Asks first, then logs the public user out: of the OAuth provider, of the app (the private
     * user stays) and of the server. The activity in front then shows the logged-out state.
     */
    public static void logout() {
        // With no activity in front no dialog can be shown, so the call does nothing.
        final BaseActivity activity = BaseActivity.sCurrentActivity;
        if (activity == null) {
            return;
        }
        OKAlertView.showLogoutOptions(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User data is reached through the application, not through the dialog's activity.
                TmbApp app = get();
                TmbUsr usr = TmbUsr.usrPublic(app);
                // usr is null when no one is logged in; only OAuth users are logged out of their
                // provider.
                if (usr != null && usr.isOAuth()) {
                    TmbUsr.logoutOAuth(usr.subtype);
                }
                // Removed locally before the server call, and both server callbacks are empty, so
                // the app shows the logged-out state whatever the request returns.
                TmbUsr.removeUsrPublic(app);
                new TmbConnection(app, new TmbConnection.TmbConnectionListener() {
                    @Override
                    public void connectionDidFinishWithData(TmbConnection connection, TmbJSON json, String data) {
                    }

                    @Override
                    public void connectionDidFailWithError(TmbConnection connection, String error, int statusCode) {
                    }
                }).logout();

                // Runs right after the request is sent, not when it finishes.
                activity.onLoginStateChanged();
                OKAlertView.showLogoutOk(activity);
            }
        });
    }

    /**
     * content:// uri for a file under the paths of res/xml/file_paths.xml, readable by the app
     * it is shared with.
     */
    public static Uri getUriForFile(File file) {
        // A file outside the configured paths makes FileProvider throw IllegalArgumentException.
        return FileProvider.getUriForFile(get(), FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * Called by Lang.setLang; only a change the user made (trigger) reaches the activity in
     * front.
     */
    public void onLangChanged(final boolean trigger) {
        // Changes not made by the user, such as those at start-up, tell no activity.
        if (!trigger) {
            return;
        }
        // The activity is read when the runnable runs, so it is whichever one is in front then, or
        // none.
        BaseActivity.runOnUiThreadStatic(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = BaseActivity.sCurrentActivity;
                if (activity != null) {
                    activity.onLangChanged();
                }
            }
        });
    }

    /**
     * Called by TmbCity.setSavedCity when the saved city really changed; may come from a worker
     * thread, so the activity is told on the main thread.
     */
    public void onCityChanged() {
        BaseActivity.runOnUiThreadStatic(new Runnable() {
            @Override
            public void run() {
                // May be null by the time this runs on the main thread; the change is then not
                // passed on.
                BaseActivity activity = BaseActivity.sCurrentActivity;
                if (activity != null) {
                    activity.onCityChanged();
                }
            }
        });
    }
}
