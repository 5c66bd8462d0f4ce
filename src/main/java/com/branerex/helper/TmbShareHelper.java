/*
 * Lets the user pick a share target from a bottom-sheet grid, then sends an ACTION_SEND intent
 * addressed to the exact activity picked. Target lists are built on each share: known package and
 * activity pairs that resolve on the device, followed by every activity accepting message/rfc822,
 * which the click handlers treat as mail. Text shares of a TmbObj or of the app put a per-app
 * message in EXTRA_TEXT; ticket shares capture a view as a PNG file and either attach it or, for
 * the save entry, post a notification that opens it. The static showed reference stops a second
 * sheet opening over the same activity.
 */
package com.branerex.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.app.NotificationCompat;

import com.cocosw.bottomsheet.BottomSheet;
import com.branerex.common.TmbApp;
import com.branerex.foundation.R;
import com.branerex.manager.TmbNavigationManager;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.util.ImageUtils;
import com.branerex.util.TmbDateFormatter;
import com.branerex.view.OKAlertView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TmbShareHelper {
    /**
     * Package names of the known share apps; they serve as switch cases in the click handlers and
     * as keys of commonShareMap.
     */
    private static final String WECHAT = "com.tencent.mm";
    private static final String LINE = "jp.naver.line.android";
    private static final String WHATSAPP = "com.whatsapp";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String GOOGLE_PLUS = "com.google.android.apps.plus";
    private static final String TWITTER = "com.twitter.android";
    private static final String SINA_WEIBO = "com.sina.weibo";
    private static final String COPY_LINK = "com.google.android.apps.docs";

    /**
     * Not a package: a String sentinel placed in the ticket target list and told apart from
     * ActivityInfo entries with equals.
     */
    private static final String SAVE = "com.branerex.app.save";

    /**
     * Built on first use by the getters below and reused on every later call.
     */
    private static List<String> sTextShareList;
    private static List<String> sTixShareList;
    private static Map<String, String> sCommonShareMap;

    /**
     * The activity a sheet is visible over: guards against opening a second sheet there. It is
     * cleared by the sheet's dismiss listener; a sheet that went away with its activity (no
     * dismiss) does not block the activities after it.
     */
    private static WeakReference<Activity> showed;

    /**
     * The order here is the order of the known apps in the sheet, since textShareActivities adds
     * resolved entries in list order before the mail entries.
     */
    public static List<String> textShareList() {
        if (sTextShareList == null) {
            sTextShareList = new ArrayList<>();

            sTextShareList.add(COPY_LINK);
            sTextShareList.add(WHATSAPP);
            sTextShareList.add(LINE);
            sTextShareList.add(WECHAT);
            sTextShareList.add(FACEBOOK);
            sTextShareList.add(GOOGLE_PLUS);
            sTextShareList.add(TWITTER);
            sTextShareList.add(SINA_WEIBO);
        }

        return sTextShareList;
    }

    /**
     * Ticket images go only to these three known apps, plus the mail activities added by
     * tixShareActivities.
     */
    public static List<String> tixShareList() {
        if (sTixShareList == null) {
            sTixShareList = new ArrayList<>();

            sTixShareList.add(WHATSAPP);
            sTixShareList.add(LINE);
            sTixShareList.add(WECHAT);
        }

        return sTixShareList;
    }

    /**
     * Maps each package to the one activity class resolved for it; every package in both lists has
     * an entry, so classMap.get never returns null for them.
     */
    public static Map<String, String> commonShareMap() {
        if (sCommonShareMap == null) {
            sCommonShareMap = new HashMap<>();

            sCommonShareMap.put(WHATSAPP, "com.whatsapp.ContactPicker");
            sCommonShareMap.put(LINE, "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            sCommonShareMap.put(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
            sCommonShareMap.put(FACEBOOK, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            sCommonShareMap.put(GOOGLE_PLUS, "com.google.android.libraries.social.gateway.GatewayActivity");
            sCommonShareMap.put(TWITTER, "com.twitter.android.composer.ComposerActivity");
            sCommonShareMap.put(SINA_WEIBO, "com.sina.weibo.composerinde.ComposerDispatchActivity");
            sCommonShareMap.put(COPY_LINK, "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity");
        }

        return sCommonShareMap;
    }

    /**
     * Each click builds the message for the chosen app: a plain URL for some apps, name and URL
     * for others with an account handle appended for two of them, and for any package not named in
     * the switch, which covers the mail activities, a mail with subject, the object's detail and
     * the URL.
     */
    public static void shareTmbObj(Activity activity, TmbObj tmbObj) {
        final TmbObj obj = tmbObj;

        final Resources res = activity.getResources();
        showShareDialog(activity, textShareActivities(activity), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, Object item) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);

                // Computed on each click, not when the sheet opens.
                String shareUrl = TmbServer.urlWithTmbObj(obj);
                if (item instanceof ActivityInfo) {
                    ActivityInfo info = (ActivityInfo)item;
                    switch (info.packageName) {
                        case FACEBOOK:
                        case GOOGLE_PLUS:
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                            break;
                        case TWITTER:
                            share.setType("text/plain");
                            String shareText = String.format("%s %s",
                                    obj.name,
                                    shareUrl.replace("http://", "")
                            );

                            shareText += " @" + activity.getString(R.string.acct_twitter);
                            share.putExtra(Intent.EXTRA_TEXT, shareText);
                            break;
                        case SINA_WEIBO:
                            share.setType("text/plain");
                            shareText = String.format("%s %s",
                                    obj.name,
                                    shareUrl
                            );

                            shareText += " @" + activity.getString(R.string.acct_sina_weibo);
                            share.putExtra(Intent.EXTRA_TEXT, shareText);
                            break;
                        case WHATSAPP:
                        case LINE:
                        case WECHAT:
                        case COPY_LINK:
                            share.setType("text/plain");
                            shareText = String.format("%s %s",
                                    obj.name,
                                    shareUrl
                            );

                            share.putExtra(Intent.EXTRA_TEXT, shareText);
                            break;
                        default:
                            share.setType("message/rfc822");
                            // The recipient list holds one empty string, so no address is set.
                            share.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            share.putExtra(Intent.EXTRA_SUBJECT,
                                    String.format("%s - %s",
                                            obj.name,
                                            res.getString(R.string.tmb)
                                    )
                            );

                            share.putExtra(Intent.EXTRA_TEXT, obj.detail + "\n\n\n" + shareUrl);
                            // Only the mail branch records a page view.
                            TmbGATracker.trackPageView(TmbUrl.Screen.MAIL.path);
                            break;
                    }

                    // Naming the exact package and class sends the intent straight to the picked
                    // activity, without a system chooser.
                    share.setClassName(info.packageName, info.name);
                    activity.startActivity(share);
                }
            }
        });
    }

    /**
     * Same target list and branch layout as shareTmbObj, but the message is the tmb_app_share
     * string with a fixed download URL.
     */
    public static void shareApp(final Activity activity) {
        String downloadUrl = "http://mobile.example/download";
        showShareDialog(activity, textShareActivities(activity), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, Object item) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);

                if (item instanceof ActivityInfo) {
                    ActivityInfo info = (ActivityInfo)item;
                    switch (info.packageName) {
                        case FACEBOOK:
                        case GOOGLE_PLUS:
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, downloadUrl);
                            break;
                        case TWITTER:
                            share.setType("text/plain");
                            String shareText = String.format("%s %s",
                                    activity.getString(R.string.tmb_app_share),
                                    downloadUrl
                            ).replace("http://", "");

                            shareText += " @" + activity.getString(R.string.acct_twitter);
                            share.putExtra(Intent.EXTRA_TEXT, shareText);
                            break;
                        case SINA_WEIBO:
                            share.setType("text/plain");
                            shareText = String.format("%s %s",
                                    activity.getString(R.string.tmb_app_share),
                                    downloadUrl
                            );

                            shareText += " @" + activity.getString(R.string.acct_sina_weibo);
                            share.putExtra(Intent.EXTRA_TEXT, shareText);
                            break;
                        case WHATSAPP:
                        case LINE:
                        case WECHAT:
                        case COPY_LINK:
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, String.format("%s %s",
                                            activity.getString(R.string.tmb_app_share),
                                            downloadUrl
                                    )
                            );
                            break;
                        default:
                            share.setType("message/rfc822");
                            share.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                            share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.tmb_app));
                            share.putExtra(Intent.EXTRA_TEXT,
                                    activity.getString(R.string.tmb_app_share) + "\n\n\n" + downloadUrl
                            );

                            TmbGATracker.trackPageView(TmbUrl.Screen.MAIL.path);
                            break;
                    }

                    share.setClassName(info.packageName, info.name);
                    activity.startActivity(share);
                }
            }
        });
    }

    /**
     * Shows nothing unless activity, tixGroup and view are non-null and the ticket URL is
     * non-empty.
     */
    public static void shareTix(Activity activity, TmbTixGroup tixGroup, final View view) {
        String shareUrl = TmbServer.urlWithTixGroup(tixGroup);
        if (activity != null && tixGroup != null && view != null && shareUrl.length() > 0) {
            final TmbTixGroup tix = tixGroup;
            final String tixUrl = shareUrl;

            final Resources res = activity.getResources();
            showShareDialog(activity, tixShareActivities(activity), new OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, Object item) {
                     // The drawing cache gives a bitmap of the view as drawn now; it is disabled
                     // again at the end of the click, after both branches, so the cache is not
                     // held after the click.
                     view.setDrawingCacheEnabled(true);
                     Bitmap bitmap = view.getDrawingCache();

                     // SAVE is a String and other items are ActivityInfo, so for one click at most
                     // one of the two branches runs.
                     if (item.equals(SAVE)) {
                         // A null file means the save failed and leads to the err_image alert.
                         File bitmapFile = saveBitmapToPngFile(bitmap);
                         if (bitmapFile != null) {
                             String message = res.getString(R.string.msg_save_ok);
                             NotificationCompat.Builder mBuilder =
                                     new NotificationCompat.Builder(activity, TmbNavigationManager.channelId(activity))
                                             .setTicker(message)
                                             .setContentTitle(message)
                                             .setContentText(tix.obj_name)
                                             .setSmallIcon(R.drawable.icon_small)
                                             .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon))
                                             .setDefaults(Notification.DEFAULT_ALL)
                                             .setAutoCancel(true);

                             // The content URI plus FLAG_GRANT_READ_URI_PERMISSION lets the viewer
                             // opened from the notification read the file.
                             Uri selectedUri = TmbApp.getUriForFile(bitmapFile);
                             Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                             resultIntent.setDataAndType(selectedUri, "image/png");
                             resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                             // FLAG_IMMUTABLE keeps the PendingIntent from being changed by
                             // whoever fires it; FLAG_UPDATE_CURRENT refreshes a matching existing
                             // one.
                             PendingIntent intent = PendingIntent.getActivity(activity,
                                     0,
                                     resultIntent,
                                     PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                             );

                             mBuilder.setContentIntent(intent);

                             NotificationManager mNotifyMgr =
                                     (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

                             // A random id gives each save its own notification instead of
                             // replacing the last one, unless two draws collide.
                             mNotifyMgr.notify(new Random().nextInt(), mBuilder.build());

                             // The alert shows the saved file's absolute path as its message.
                             OKAlertView.showWithTitleAndMessage(activity,
                                     message,
                                     bitmapFile.getAbsolutePath());
                         } else {
                             OKAlertView.showWithTitleAndMessage(activity,
                                     "", res.getString(R.string.err_image));
                         }
                    }

                    if (item instanceof ActivityInfo) {
                        ActivityInfo info = (ActivityInfo) item;

                        // Each app share writes a new PNG file and attaches it as a content: URI
                        // (TmbApp.getUriForFile) the receiving app may read.
                        File bitmapFile = saveBitmapToPngFile(bitmap);
                        // Unlike the save branch, no notification is posted; the file reaches the
                        // chosen app through EXTRA_STREAM.
                        if (bitmapFile != null) {
                            Uri bitmapUri = TmbApp.getUriForFile(bitmapFile);
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("image/png");
                            share.putExtra(Intent.EXTRA_SUBJECT,
                                    String.format("%s - %s",
                                            tix.obj_name,
                                            res.getString(R.string.tmb)
                                    )
                            );

                            share.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", tix.obj_name, tixUrl));
                            share.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.setClassName(info.packageName, info.name);
                            activity.startActivity(share);
                        } else {
                            OKAlertView.showWithTitleAndMessage(activity, "", res.getString(R.string.err_image));
                        }
                    }

                    view.setDrawingCacheEnabled(false);
                }
            });
        }
    }

    /**
     * Each sheet item is given its position in activities as its id, and the listener maps which
     * back with activities.get(which), so the list must not change while the sheet is open.
     * Entries that are neither SAVE nor ActivityInfo get no item but keep their index.
     */
    private static void showShareDialog(Activity activity, final List<Object> activities, final OnClickListener onClickListener) {
        // A call for the activity that already has a visible sheet is ignored; a call for another
        // activity replaces showed and opens a new sheet.
        if (showed == null || showed.get() != activity) {
            showed = new WeakReference<>(activity);

            PackageManager pm = activity.getPackageManager();

            BottomSheet.Builder builder = new BottomSheet.Builder(activity).grid();
            for (int i=0;i<activities.size();i++) {
                Object obj = activities.get(i);
                // A SAVE entry gets the save icon and opt_save label; an ActivityInfo gets its own
                // icon and label from the package manager.
                if (obj.equals(SAVE)) {
                    builder.sheet(i,
                            AppCompatDrawableManager.get().getDrawable(activity, R.drawable.ic_save_24dp),
                            activity.getString(R.string.opt_save));
                } else if (obj instanceof ActivityInfo) {
                    ActivityInfo info = (ActivityInfo)obj;
                    builder.sheet(i, info.loadIcon(pm), info.loadLabel(pm));
                }
            }

            builder.listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickListener.onClick(dialog, activities.get(which));
                }
            });

            BottomSheet sheet = builder.limit(R.integer.bs_initial_grid_row).show();
            // The listener is set after show(), and any dismiss clears showed, whichever activity
            // it then holds, so the next call opens a sheet.
            sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showed = null;
                }
            });
        }
    }

    /**
     * The name is a fixed prefix plus the current time string from TmbDateFormatter, so saves
     * whose time strings differ get different names; callers treat a null return as a failed save.
     */
    private static File saveBitmapToPngFile(Bitmap bitmap) {
        String filename = "branerex_tix_" + TmbDateFormatter.fileStringOfCurrentTime();
        File bitmapFile = ImageUtils.saveBitmapToPng(bitmap, filename);
        return bitmapFile;
    }

    /**
     * Each known package is resolved with its class from commonShareMap; resolveActivity returns
     * null when nothing matches that class for a text/plain send, and such apps are dropped. Every
     * activity for message/rfc822 is then appended without removing duplicates, so an app found by
     * both steps appears twice.
     */
    private static List<Object> textShareActivities(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        List<String> packages = textShareList();
        Map<String, String> classMap = commonShareMap();

        List<Object> allActivities = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        for (String packageStr : packages) {
            // The same intent is reused; setClassName replaces the target on each pass.
            intent.setClassName(packageStr, classMap.get(packageStr));
            // MATCH_DEFAULT_ONLY limits resolution to activities that take the default category,
            // as startActivity needs.
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                allActivities.add(resolveInfo.activityInfo);
            }
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        // Flags 0 lists all matching activities without the default-category filter.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent,  0);
        for (ResolveInfo resolveInfo : resInfoList) {
            allActivities.add(resolveInfo.activityInfo);
        }

        return allActivities;
    }

    /**
     * Built like textShareActivities but resolves the known apps for image/png and puts SAVE at
     * index 0, so the save entry is always the first item of the ticket sheet.
     */
    private static List<Object> tixShareActivities(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        List<String> packages = tixShareList();
        Map<String, String> classMap = commonShareMap();

        List<Object> allActivities = new ArrayList<>();
        allActivities.add(SAVE);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        for (String packageStr : packages) {
            intent.setClassName(packageStr, classMap.get(packageStr));
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                allActivities.add(resolveInfo.activityInfo);
            }
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent,  0);
        for (ResolveInfo resolveInfo : resInfoList) {
            allActivities.add(resolveInfo.activityInfo);
        }

        return allActivities;
    }

    /**
     * item is the entry of the shown list at the tapped position: the SAVE String or an
     * ActivityInfo.
     */
    interface OnClickListener {
        void onClick(DialogInterface dialog, Object item);
    }
}
