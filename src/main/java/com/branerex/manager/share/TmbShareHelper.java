/*
 * Shows a grid bottom sheet of share targets taken from installed apps, then builds an ACTION_SEND
 * intent shaped for the chosen package and starts that exact activity. Text shares of a content
 * object or of the app, and image shares of a rendered View, all follow the same path. A candidate
 * list is built, showShareDialog turns each element into a sheet item whose id is its list index,
 * and a per-call OnClickListener gets back the element at the picked index. Candidates come from
 * fixed package lists paired with class names in commonShareMap, each probed with PackageManager,
 * plus every mail handler. Static state shared by all callers holds the lazily built lists and a
 * flag that keeps one Activity from stacking sheets.
 */
package com.branerex.manager.share;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.View;

import com.cocosw.bottomsheet.BottomSheet;
import com.branerex.foundation.R;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.util.ImageHelper;
import com.branerex.util.TmbDateFormatter;
import com.branerex.view.OKAlertView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Has only static members, so every caller in the process shares the same caches and the same
 * sheet guard.
 */
public class TmbShareHelper {
    /**
     * True while a share sheet is on screen. It is cleared only by the sheet's dismiss listener,
     * so a second share request from the same Activity during that time is ignored rather than
     * stacking a second sheet.
     */
    private static boolean showed = false;
    /**
     * Weakly refers to the Activity that opened the current sheet, so the guard can compare
     * callers without keeping that Activity alive; a cleared reference counts as a different
     * caller.
     */
    private static WeakReference<Activity> sShowedActivity;
    /**
     * Stays null until textShareList first runs, after which that same instance is returned on
     * every call.
     */
    private static List<String> sTextShareList;
    private static List<String> sTixShareList;
    private static Map<String, String> sCommonShareMap;

    /**
     * The list's order sets the order of these targets in the sheet, because textShareActivities
     * probes them in this order. Callers get the cached list itself, so changing it changes every
     * later sheet.
     */
    public static List<String> textShareList() {
        if (sTextShareList == null) {
            sTextShareList = new ArrayList<String>();
            sTextShareList.add("com.google.android.apps.docs");
            sTextShareList.add("com.whatsapp");
            sTextShareList.add("jp.naver.line.android");
            sTextShareList.add("com.tencent.mm");
            sTextShareList.add("com.facebook.katana");
            sTextShareList.add("com.google.android.apps.plus");
            sTextShareList.add("com.twitter.android");
            sTextShareList.add("com.sina.weibo");
        }
        return sTextShareList;
    }

    /**
     * A smaller package list used for image shares, built once and cached the same way as the text
     * list.
     */
    public static List<String> tixShareList() {
        if (sTixShareList == null) {
            sTixShareList = new ArrayList<String>();
            sTixShareList.add("com.whatsapp");
            sTixShareList.add("jp.naver.line.android");
            sTixShareList.add("com.tencent.mm");
        }
        return sTixShareList;
    }

    /**
     * Maps each package to the activity class used as the explicit component when probing. Every
     * package in either list needs an entry here, since the looked-up value goes straight into
     * setClassName.
     */
    public static Map<String, String> commonShareMap() {
        if (sCommonShareMap == null) {
            sCommonShareMap = new HashMap<String, String>();
            sCommonShareMap.put("com.whatsapp", "com.whatsapp.ContactPicker");
            sCommonShareMap.put("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            sCommonShareMap.put("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            sCommonShareMap.put("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            sCommonShareMap.put("com.google.android.apps.plus", "com.google.android.libraries.social.gateway.GatewayActivity");
            sCommonShareMap.put("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
            sCommonShareMap.put("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
            sCommonShareMap.put("com.google.android.apps.docs", "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity");
        }
        return sCommonShareMap;
    }

    /**
     * Offers the text targets and, on a pick, fills the intent with the object's name, detail and
     * URL in a format picked by the target's package.
     */
    public static void shareTmbObj(final Activity activity, final TmbObj tmbObj) {
        // 取得 resources
        final Resources res = activity.getResources();

        // 建立 activities 集合
        List<Object> activities = textShareActivities(activity);
        // 顯示分享 Dialog
        showShareDialog(activity, activities, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, Object item) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The URL is built when an item is picked, not when the sheet opens.
                String shareUrl = TmbServer.urlWithTmbObj(tmbObj);

                if (item instanceof ActivityInfo) {
                    ActivityInfo aInfo = (ActivityInfo) item;
                    switch (aInfo.packageName) {
                        case "com.whatsapp":
                        case "jp.naver.line.android":
                        case "com.tencent.mm":
                        case "com.google.android.apps.docs":
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", tmbObj.name, shareUrl));
                            break;
                        case "com.facebook.katana":
                        case "com.google.android.apps.plus":
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                            break;
                        case "com.twitter.android":
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s @%s", tmbObj.name, shareUrl.replace("http://", ""), activity.getString(R.string.acct_twitter)));
                            break;
                        case "com.sina.weibo":
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s @%s", tmbObj.name, shareUrl, activity.getString(R.string.acct_sina_weibo)));
                            break;
                        default:
                            // Builds a mail compose intent whose recipient array holds one empty
                            // string. The subject is "name - app name", and the body is the
                            // detail, two blank lines, then the URL. A page view for the mail
                            // screen is tracked before the activity starts.
                            shareIntent.setType("message/rfc822");
                            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, tmbObj.name + " - " + res.getString(R.string.tmb));

                            shareIntent.putExtra(Intent.EXTRA_TEXT, tmbObj.detail + "\n\n\n" + shareUrl);

                            TmbGATracker.trackPageView(activity, TmbUrl.Screen.MAIL.path);
                            break;
                    }
                    // set package name
                    shareIntent.setClassName(aInfo.packageName, aInfo.name);
                    // 開啟 intent
                    activity.startActivity(shareIntent);
                }
            }
        });
    }

    /**
     * Uses the same flow and per-package formats as shareTmbObj, with the app's share text and a
     * fixed download link in place of object fields.
     */
    public static void shareApp(final Activity activity) {
        // 建立 activities 集合
        List<Object> activities = textShareActivities(activity);
        // 顯示分享 Dialog
        showShareDialog(activity, activities, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, Object item) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                if (item instanceof ActivityInfo) {
                    ActivityInfo aInfo = (ActivityInfo) item;
                    switch (aInfo.packageName) {
                        case "com.whatsapp":
                        case "jp.naver.line.android":
                        case "com.tencent.mm":
                        case "com.google.android.apps.docs":
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", activity.getString(R.string.tmb_app_share), "http://app.example/download"));
                            break;
                        case "com.facebook.katana":
                        case "com.google.android.apps.plus":
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://app.example/download");
                            break;
                        case "com.twitter.android":
                            shareIntent.setType("text/plain");
                            String shareContentStringForTwitter = String.format("%s %s", activity.getString(R.string.tmb_app_share), "http://app.example/download");
                            shareContentStringForTwitter = String.format("%s @%s", shareContentStringForTwitter.replace("http://", ""), activity.getString(R.string.acct_twitter));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContentStringForTwitter);
                            break;
                        case "com.sina.weibo":
                            shareIntent.setType("text/plain");
                            String shareContentStringForSinaWeibo = String.format("%s %s", activity.getString(R.string.tmb_app_share), "http://app.example/download");
                            // Unlike the branch above, this one keeps the link's scheme before
                            // appending the handle.
                            shareContentStringForSinaWeibo = String.format("%s @%s", shareContentStringForSinaWeibo, activity.getString(R.string.acct_sina_weibo));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContentStringForSinaWeibo);
                            break;
                        default:
                            shareIntent.setType("message/rfc822");
                            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.tmb_app));

                            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.tmb_app_share) + "\n\n\n" + "http://app.example/download");

                            TmbGATracker.trackPageView(activity, TmbUrl.Screen.MAIL.path);
                            break;
                    }
                    // set package name
                    shareIntent.setClassName(aInfo.packageName, aInfo.name);
                    // 開啟 intent
                    activity.startActivity(shareIntent);
                }
            }
        });
    }

    /**
     * Shares a rendered image of the given View. The sheet lists a save option first and the image
     * targets after it. Either choice writes a new PNG file from the view's drawing cache.
     */
    public static void shareTix(final Activity activity, final TmbTixGroup tixGroup, final View view) {
        final String shareUrl = TmbServer.urlWithTixGroup(tixGroup);
        // Returns with no sheet and no message when any argument is null or the URL is empty.
        if (activity == null || tixGroup == null || view == null || shareUrl.length() == 0)
            return;

        // 取得 resources
        final Resources res = activity.getResources();

        // 建立 activities 集合
        List<Object> activities = tixShareActivities(activity);
        // 顯示分享 Dialog
        showShareDialog(activity, activities, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, Object item) {
                // With the drawing cache on, getDrawingCache returns a bitmap of the view as drawn
                // now. The cache is turned off again at the end of this callback whichever branch
                // ran.
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = view.getDrawingCache();

                // The save choice is the sentinel string added by tixShareActivities. An
                // ActivityInfo never equals that string, so at most one of the two branches below
                // runs.
                if (item.equals("com.branerex.app.save")) {
                    // 儲存圖片
                    File file = saveBitmapToPngFile(bitmap);
                    if (file != null) {
                        String msgSaveOk = res.getString(R.string.msg_save_ok);

                        // Builds an auto-cancelling notification with default sound, vibration and
                        // lights. Tapping it opens the saved PNG through an ACTION_VIEW intent
                        // with a file Uri.
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(activity)
                                        .setTicker(msgSaveOk)
                                        .setContentTitle(msgSaveOk)
                                        .setContentText(tixGroup.obj_name)
                                        .setSmallIcon(R.drawable.ic_notification)
                                        .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher))
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setAutoCancel(true);

                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "image/png");
                        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                        // Gets an instance of the NotificationManager service
                        NotificationManager mNotifyMgr = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
                        // Builds the notification and issues it.
                        mNotifyMgr.notify(new Random().nextInt(), mBuilder.build());

                        // Also shows an alert with the saved file's absolute path.
                        OKAlertView.showWithTitleAndMessage(activity, msgSaveOk, file.getAbsolutePath());
                    } else {
                        OKAlertView.showWithTitleAndMessage(activity, "", res.getString(R.string.err_image));
                    }
                }

                if (item instanceof ActivityInfo) {
                    ActivityInfo aInfo = (ActivityInfo) item;
                    // 儲存圖片
                    File file = saveBitmapToPngFile(bitmap);
                    if (file != null) {
                        Uri uri = Uri.fromFile(file);

                        // Sends the image as EXTRA_STREAM, with "name - app name" as subject and
                        // "name URL" as text for targets that read them.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, tixGroup.obj_name + " - " + res.getString(R.string.tmb));

                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", tixGroup.obj_name, shareUrl));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        // set package name
                        shareIntent.setClassName(aInfo.packageName, aInfo.name);
                        // 開啟 intent
                        activity.startActivity(shareIntent);
                    } else {
                        OKAlertView.showWithTitleAndMessage(activity, "", res.getString(R.string.err_image));
                    }
                }

                view.setDrawingCacheEnabled(false);
            }
        });
    }

    /**
     * Opens a sheet unless one is already marked open for this same Activity. Each element becomes
     * an item whose id is its index, so the sheet's which value maps back through
     * activities.get(which). Elements that are neither the sentinel nor an ActivityInfo get no
     * item.
     */
    private static void showShareDialog(final Activity activity, final List<Object> activities, final OnClickListener onClickListener) {
        if (!showed || sShowedActivity == null || sShowedActivity.get() != activity) {
            // The flag and reference are set before the sheet exists, so a second request from
            // this Activity is ignored from here on.
            showed = true;
            sShowedActivity = new WeakReference<Activity>(activity);

            PackageManager pm = activity.getPackageManager();
            BottomSheet.Builder builder = new BottomSheet.Builder(activity).grid();
            for (int i = 0; i < activities.size(); i++) {
                Object item = activities.get(i);

                if (item.equals("com.branerex.app.save")) {
                    Drawable d = AppCompatDrawableManager.get().getDrawable(activity, R.drawable.ic_image_black_24dp);
                    builder.sheet(i, d, activity.getString(R.string.opt_save));
                } else if (item instanceof ActivityInfo) {
                    ActivityInfo aInfo = (ActivityInfo) item;
                    builder.sheet(i, aInfo.loadIcon(pm), aInfo.loadLabel(pm));
                }
            }
            builder.listener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onClickListener.onClick(dialog, activities.get(which));
                }
            });
            // The limit is given as an integer resource id, not a literal count.
            builder.limit(R.integer.bs_our_grid_limit);
            // The dismiss listener goes on the dialog returned by show, because that is the only
            // way to learn when the sheet closes.
            builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the flag only when the closing sheet belongs to the recorded
                    // Activity. Example: A opens a sheet, B opens one and becomes the recorded
                    // Activity, then A's sheet closes. The reference gives B, not A, so B's flag
                    // stays set.
                    if (sShowedActivity == null || sShowedActivity.get() == activity)
                        showed = false;
                }
            });
        }
    }

    /**
     * Builds the file name from a fixed prefix and the current time from TmbDateFormatter, so
     * saves at different times get different names.
     */
    private static File saveBitmapToPngFile(Bitmap bitmap) {
        return ImageHelper.saveBitmapToPng(bitmap, "branerex_tix_" + TmbDateFormatter.fileStringOfCurrentTime());
    }

    /**
     * Probes each listed package with an explicit component and MATCH_DEFAULT_ONLY. A package that
     * is missing or whose activity does not accept text/plain resolves to null and is left out.
     * Every handler of message/rfc822 is appended after the listed targets.
     */
    private static List<Object> textShareActivities(Activity activity) {
        // 從 packageManager 取得 activities
        PackageManager pm = activity.getPackageManager();

        List<String> packageList = textShareList();
        Map<String, String> commonShareMap = commonShareMap();

        // 建立 activities 集合
        List<Object> activities = new ArrayList<Object>();

        // 依序加入社群 App
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        for (String packageName : packageList) {
            // The same intent is reused, and each pass overwrites the component set by the
            // previous one.
            shareIntent.setClassName(packageName, commonShareMap.get(packageName));
            ResolveInfo info = pm.resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null)
                activities.add(info.activityInfo);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // Flags of 0 apply no match filter, so every activity returned for the mail type is added
        // in the order the query gives.
        List<ResolveInfo> emailInfo = pm.queryIntentActivities(emailIntent, 0);
        for (ResolveInfo info : emailInfo) {
            activities.add(info.activityInfo);
        }

        return activities;
    }

    /**
     * Same probing as textShareActivities, but with type image/png. The save sentinel goes in
     * first, so it is always the sheet's first item, with index 0.
     */
    private static List<Object> tixShareActivities(Activity activity) {
        // 從 packageManager 取得 activities
        PackageManager pm = activity.getPackageManager();

        List<String> packageList = tixShareList();
        Map<String, String> commonShareMap = commonShareMap();

        // 建立 activities 集合
        List<Object> activities = new ArrayList<Object>();
        // 加入儲存圖片
        activities.add("com.branerex.app.save");

        // 依序加入社群 App
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        for (String packageName : packageList) {
            shareIntent.setClassName(packageName, commonShareMap.get(packageName));
            ResolveInfo info = pm.resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null)
                activities.add(info.activityInfo);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        List<ResolveInfo> emailInfo = pm.queryIntentActivities(emailIntent, 0);
        for (ResolveInfo info : emailInfo) {
            activities.add(info.activityInfo);
        }

        return activities;
    }

    /**
     * Receives the list element behind the picked item, which is the save sentinel string or an
     * ActivityInfo, despite the parameter's name.
     */
    interface OnClickListener {
        void onClick(DialogInterface dialog, Object activity);
    }
}
