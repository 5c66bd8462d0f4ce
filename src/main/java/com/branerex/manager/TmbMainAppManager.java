/*
 * Acts as an app-wide controller that refreshes the remote config, shows server messages, and
 * opens outside apps such as the store, email, dialer and browser. One instance is kept per
 * context, and the activity it holds is used for UI callbacks and for starting intents. A refresh
 * is throttled by a last-update timestamp. On a successful answer it saves the config, tells the
 * current activity, and turns each message into a notification. Static helpers cover phone
 * formatting, sharing, dialing and wiping local data.
 */
package com.branerex.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.branerex.activity.BaseActivity;
import com.branerex.activity.TmbActivity;
import com.branerex.common.TmbAppConfig;
import com.branerex.foundation.R;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.helper.TmbShareHelper;
import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.manager.network.ImageLoader;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbConfig;
import com.branerex.model.TmbNotif;
import com.branerex.model.obj.TmbAdConfig;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.MyPersistentCookieStore;
import com.branerex.util.TmbLogger;
import com.branerex.view.OKAlertView;

public class TmbMainAppManager extends TmbAppManager {
    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbMainAppManager.class.getSimpleName());

    private static final int REFRESH_UPDATE_INTERVAL_MS = TmbAppConfig.REFRESH_UPDATE_INTERVAL_MS;

    private static TmbMainAppManager sInstance;

    private Context mContext;

    private TmbActivity mActivity;
    
    private long mRefreshLastUpdateTime = -1;

    private TmbConnectionHelper mTmbConnectionHelper;

    /**
     * Starts with no refresh recorded, so the first refreshApp call always hits the network.
     */
    private TmbMainAppManager(Context context) {
        mContext = context;
        mTmbConnectionHelper = TmbConnectionHelper.getInstance();
    }

    /**
     * A new instance is built whenever the context differs from the stored one, which discards the
     * old refresh timestamp. The activity is only set when the context is a TmbActivity, so a
     * fresh instance built from another context has no activity.
     */
    public static TmbMainAppManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new TmbMainAppManager(context);
        }

        if (context instanceof TmbActivity) {
            sInstance.mActivity = (TmbActivity) context;
        }

        return sInstance;
    }

    /**
     * Stops the shared connection helper; the singleton itself stays in place.
     */
    public void destroy() {
        sLogger.debug("destroy()");
        
        mTmbConnectionHelper.stop();
    }

    /**
     * A forced call skips the interval check. Without force, the request only goes out once the
     * interval has elapsed.
     */
    public void refreshApp(boolean isForce) {
        sLogger.debug("refreshApp(isForce: %s)", isForce);

        boolean needUpdate;
        
        needUpdate = isForce || isRefreshExpired();
        
        sLogger.debug("interval checking (need update?): %s", needUpdate);

        if (needUpdate) {
            // The timestamp is stamped before the request is sent, so a failed request still holds
            // off the next unforced refresh for a full interval.
            mRefreshLastUpdateTime = System.currentTimeMillis();

            TmbConnectionHelper.refreshApp(new TmbConnection.TmbConnectionListener() {
                @Override
                public void connectionDidFinishWithData(TmbConnection connection, TmbJSON json,
                        String error) {
                    if (json != null && json.isOk()) {
                        TmbConfig.readFromJsonAndSaveToCacheAndPref(json);
                        onConfigRefreshed();
                        notifyRefreshMessage(json);
                    }
                    
                    // Cache cleanup runs on every finished answer, even one that is not ok; it
                    // does not run on a connection failure, which is ignored.
                    URLCacheOpenHelper dbHelper = URLCacheOpenHelper.getInstance();
                    dbHelper.clean();
                }

                @Override
                public void connectionDidFailWithError(TmbConnection connection, String error,
                        int errorCode) {
                }
            });
        }
    }

    /**
     * Each entry of the answer's "msg" array becomes a notification, walked from last to first.
     */
    private static void notifyRefreshMessage(TmbJSON json) {
        TmbJSON jsons = json.jsonWithPathString("msg");
        if (jsons != null) {
            for (int i = jsons.size() - 1; i >= 0; i--) {
                TmbJSON j = jsons.jsonAtIndex(i);
                if (j != null) {
                    TmbNavigationManager.handleNotif(TmbNotif.msgWithJSON(j));
                }
            }
        }
    }

    /**
     * The drawer and bottom menus follow the refreshed config; runs on the main thread.
     */
    private void onConfigRefreshed() {
        BaseActivity.runOnUiThreadStatic(new Runnable() {
            @Override
            public void run() {
                // The activity may have been replaced or closed by the time the network answer
                // arrives, so a finishing activity is skipped.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.onAppRefreshed();
                }
            }
        });
    }

    /**
     * Asks for confirmation before leaving the app. The dialog's cancel button does nothing, and
     * the ok button does the launch.
     */
    public static void openHKMovie(final Activity activity) {
        OKAlertView.showWithTitleAndMessage(activity, "",
                activity.getString(R.string.msg_leave_app), activity.getString(R.string.opt_cancel),
                activity.getString(R.string.opt_ok), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        TmbAdConfig ad = TmbAdConfig.adConfigWithJson(null);
                        intent.setData(Uri.parse(ad.hkmovieApp));
                        // try app
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            TmbGATracker.trackPageView("/hkmovie/app");
                            activity.startActivity(intent);
                        } else {
                            TmbGATracker.trackPageView("/hkmovie/web");
                            TmbAppManager.openExternalBrowser(activity, ad.hkmovieWeb);
                        }
                    }

                });
    }

    /**
     * Does nothing when no activity is attached. The "message/rfc822" type narrows the chooser to
     * mail-capable apps.
     */
    public void openEmailBranerex() {
        if (mActivity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String contactEmails[] = {
                    "contact@app.example"
            };
            intent.putExtra(Intent.EXTRA_EMAIL, contactEmails);
            intent.setType("message/rfc822");
            mActivity.startActivity(Intent.createChooser(intent, ""));
        }
    }

    public void openGooglePlayBranerex() {
        if (mActivity != null) {
            // Try the store app first, then fall back to the browser
            boolean appOpenSuccess = openApp("market://details?id=" + mActivity.getPackageName(),
                    null);

            if (!appOpenSuccess) {
                openExternalBrowser(mActivity, "https://play.google.com/store/apps/details?id="
                        + mActivity.getPackageName());
            }

        }
    }

    /**
     * Passing a null package leaves the intent open to any app that can handle the URL. Returns
     * false when no activity is attached or nothing resolves, so callers can fall back.
     */
    public boolean openApp(String urlString, String packageName) {
        if (mActivity != null) {
            Uri location = Uri.parse(urlString);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, location);

            storeIntent.setPackage(packageName);

            if (storeIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(storeIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * The value -1 marks that no refresh has happened yet. Because the test uses >=, a refresh
     * exactly one interval after the last one already counts as expired.
     */
    private boolean isRefreshExpired() {
        long currentTime = System.currentTimeMillis();
        return mRefreshLastUpdateTime == -1 || currentTime - mRefreshLastUpdateTime >= REFRESH_UPDATE_INTERVAL_MS;
    }

    /**
     * Numbers of 5 to 8 digits split after the fourth digit, and numbers of 9 to 12 digits split
     * after the fourth and eighth. For example, ("44", "12345678") gives "(+44) 1234-5678" and
     * "123456789012" gives "1234-5678-9012". Numbers of 4 digits or fewer, or more than 12, stay
     * unsplit.
     */
    public static String formatTel(String countryCode, String tel) {
        int length = tel.length();
        if (length > 4) {
            if (length <= 8) {
                tel = String.format("%s-%s", tel.substring(0, 4), tel.substring(4, length));
            } else if (length <= 12) {
                tel = String.format("%s-%s-%s", tel.substring(0, 4), tel.substring(4, 8),
                        tel.substring(8, length));
            }
        }
        return String.format("(+%s) %s", countryCode, tel);
    }

    public static void shareTmbObj(TmbActivity activity, TmbObj obj) {
        TmbShareHelper.shareTmbObj(activity, obj);
    }

    public static void startTelActivity(Context context, String tel) {
        // ACTION_DIAL only fills in the dialer; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + tel));

        // When no dialer resolves, an error alert is shown only if the context is an Activity;
        // otherwise the call silently does nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            OKAlertView.showWithTitleAndMessage((Activity) context, "", context.getString(R.string.err_call));
        }
    }

    public static void shareApp(TmbActivity activity) {
        TmbShareHelper.shareApp(activity);
    }

    /**
     * Wipes cookies, cached images, the URL cache database, the default and reminder preferences,
     * and content-manager state. commit() writes the preferences synchronously before returning.
     */
    public static void clearAppData(Context context) {

        MyPersistentCookieStore cookieStore = new MyPersistentCookieStore(context);
        cookieStore.clear();

        ImageLoader.getInstance(context).clearCache();

        URLCacheOpenHelper dbHelper = URLCacheOpenHelper.getInstance();
        dbHelper.clear();

        TmbUsr.getDefaultSharedPreferences(context).edit().clear().commit();
        TmbUsr.getSharedPreferences(context, "tmb.reminder").edit().clear().commit();
        TmbContentManager.clear();
    }

}
