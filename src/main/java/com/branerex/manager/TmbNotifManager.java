/*
 * Turns alarms, push payloads and refresh messages into one TmbNotif form and shows it. If the
 * main activity is in the foreground, it shows an in-app alert; otherwise it posts a system
 * notification. The main activity class and icons are static settings that must be configured
 * first; with no main activity set, every notification is dropped. Tapping an alert that carries a
 * URL leads to parseNotifUrl, which either opens the browser or returns home and pushes the
 * matching screen.
 */
package com.branerex.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.branerex.activity.BaseActivity;
import com.branerex.common.TmbApplication;
import com.branerex.foundation.R;
import com.branerex.model.TmbNotif;
import com.branerex.model.TmbUrl;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;
import com.branerex.view.OKAlertView;

import java.util.Random;

/**
 * Notification Manager -- Use to store all platform notification processing. We use TmbNotif to
 * define a unified data/object for all notifications.</br></br> Entry points: 1)
 * notifyAlarmEvent: for receive alarm broadcast event and alert 2) notifyPush: for notification
 * received from notification center
 */
public class TmbNotifManager {

    /**
     * Serves both as the foreground test in handleNotif and as the target of the notification's
     * tap intent.
     */
    private static Class<? extends BaseActivity> sMainActivity;

    private static TmbLogger sLogger = TmbLogger.getInstance(TmbNotifManager.class.getSimpleName());

    /**
     * Both icons stay a transparent color until setSmallIcon and setLargeIcon are called.
     */
    private static int sSmallIcon = android.R.color.transparent;

    private static int sLargeIcon = android.R.color.transparent;

    public static void setMainActivity(Class<? extends BaseActivity> activity) {
        sMainActivity = activity;
    }

    public static void setSmallIcon(int resId) {
        sSmallIcon = resId;
    }

    public static void setLargeIcon(int resId) {
        sLargeIcon = resId;
    }

    /****** Notification Interface ************/
    public static void notifyAlarmEvent(Context context, int requestCode, Bundle bundle) {
        sLogger.debug("notifyAlarmEvent(...)");

        String title = context.getResources().getString(R.string.tmb) + " "
                + context.getResources().getString(R.string.title_remind);

        bundle.putString("/tmb/title", title);
        TmbNotif tmbNotif = TmbNotif.notifWithWithAlarmEventBundle(bundle);

        handleNotif(context, requestCode, tmbNotif);
    }

    public static void notifyPush(Context context, Bundle bundle) {
        handleNotif(context, -1, TmbNotif.notifWithPushBundle(bundle));
    }

    /**
     * Messages are handled from the last array entry back to the first, each through the same
     * foreground-or-notification logic.
     */
    public static void notifyRefreshMessage(Context context, TmbJSON json) {
        sLogger.debug("notifyRefreshMessage(...)");

        TmbJSON jsons = json.jsonWithPathString("msg");

        if (jsons != null) {
            for (int i = jsons.size() - 1; i >= 0; i--) {
                TmbJSON j = jsons.jsonAtIndex(i);
                if (j != null) {
                    handleNotif(context, -1, TmbNotif.msgWithJSON(j));
                }
            }
        }
    }

    private static void handleNotif(Context context, int requestCode, final TmbNotif tmbNotif) {
        sLogger.debug("notifyTmbActivity(...)");

        if (sMainActivity != null) {

            // An empty title falls back to the app name string, so the notification always has
            // some heading.
            if (tmbNotif.mTitle.isEmpty()) {
                tmbNotif.mTitle = context.getResources().getString(R.string.tmb);
            }

            BaseActivity currentActivity = TmbApplication.getApplication().getCurrentActivity();
            // The alert path is used only when the current activity exists, is not in the
            // background, and is an instance of the configured main activity. Any other screen
            // gets a system notification instead.
            if (currentActivity != null
                    && !currentActivity.isAppInBackground()
                    && sMainActivity.isInstance(currentActivity)) {

                final BaseActivity a = currentActivity;

                // App is in the foreground: show an alert instead of a notification
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // With a URL and the optional flag, the alert offers close and detail
                        // buttons, and only detail follows the URL. With a URL but not optional,
                        // the only button is OK, which follows it. Without a URL, the alert has
                        // just a close button.
                        if (!tmbNotif.mTitle.isEmpty() || !tmbNotif.mText.isEmpty()) {
                            if (!tmbNotif.mUrl.isEmpty()) {
                                if (tmbNotif.mOptional) {
                                    OKAlertView
                                            .showWithTitleAndMessage(
                                                    a,
                                                    tmbNotif.mTitle,
                                                    tmbNotif.mText,
                                                    a.getString(R.string.opt_close),
                                                    a.getString(R.string.opt_detail),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            parseNotifUrl(a, tmbNotif);
                                                        }
                                                    });
                                } else {
                                    OKAlertView.showWithTitleAndMessage(
                                            a,
                                            tmbNotif.mTitle,
                                            tmbNotif.mText,
                                            null,
                                            a.getString(R.string.opt_ok),

                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    parseNotifUrl(a, tmbNotif);
                                                }
                                            });
                                }
                            } else {
                                OKAlertView.showWithTitleAndMessage(a, tmbNotif.mTitle,
                                        tmbNotif.mText, a.getString(R.string.opt_close), null, null);
                            }
                        }
                    }
                });
            } else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setTicker(tmbNotif.mText).setContentTitle(tmbNotif.mTitle)
                        .setContentText(tmbNotif.mText).setSmallIcon(sSmallIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), sLargeIcon))
                        .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(tmbNotif.mAutoCancel);

                // The notification's extras carry the whole TmbNotif, so the main activity can
                // rebuild it when the notification is tapped.
                Intent newIntent = new Intent(context, sMainActivity);
                newIntent.putExtras(tmbNotif.toBundle());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Adding the parent stack gives the opened activity the back navigation declared
                // for it instead of a bare single-activity task.
                stackBuilder.addParentStack(sMainActivity);
                stackBuilder.addNextIntent(newIntent);

                // Each notification uses its own id as request code, so FLAG_UPDATE_CURRENT only
                // refreshes the extras of that notification's pending intent.
                int notifId = new Random().nextInt();
                PendingIntent pi = stackBuilder.getPendingIntent(notifId,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(pi);

                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // The tag together with the random id identifies the notification, so repeated
                // messages with the same tag stack up instead of replacing each other.
                mNotificationManager.notify(tmbNotif.mTag, notifId, mBuilder.build());
            }
        }
    }

    /**
     * Returns true only when the URL was routed inside the app. A browser hand-off or an empty URL
     * both return false.
     */
    public static boolean parseNotifUrl(BaseActivity activity, TmbNotif tmbNotif) {
        boolean val = false;
        if (tmbNotif.mUrl.length() > 0) {
            if (tmbNotif.mBrowser) {

                TmbAppManager.openExternalBrowser(activity, tmbNotif.mUrl);

            } else {
                val = true;
                handleTmbUrl(activity, new TmbUrl(tmbNotif.mUrl), true);
            }
        }
        return val;
    }

    /**
     * Always returns true. With forceHome, the activity goes back home first, so the pushed
     * fragment sits on top of the home screen.
     */
    public static boolean handleTmbUrl(BaseActivity activity, TmbUrl url, boolean forceHome) {
        if (forceHome) {
            activity.onHome(true);
        }

        TmbScreenManager.pushFragment(activity, url);
        return true;
    }

}
