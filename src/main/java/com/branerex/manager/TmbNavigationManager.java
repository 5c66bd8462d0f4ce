/*
 * Routes incoming TmbNotif messages by app state. While the app is in the background it posts a
 * system notification that reopens the configured main activity with the notif's extras. While the
 * main activity is in front it shows a dialog, and otherwise it queues the notif. One lazily
 * created instance holds the main activity class, the notification icons and the queue. Queued
 * notifs are taken one at a time by handleNextNotifIfExist, which every prompt button calls, so
 * prompts appear one after another.
 */
package com.branerex.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.branerex.activity.BaseActivity;
import com.branerex.common.TmbApp;
import com.branerex.foundation.R;
import com.branerex.model.TmbNotif;
import com.branerex.util.TmbLogger;
import com.branerex.view.OKAlertView;

import java.util.LinkedList;
import java.util.Random;

public class TmbNavigationManager {

	/**
	 * Id of the single notification channel; channelId registers it before each post.
	 */
	private static final String CHANNEL_ID = "tmb";

	private static TmbNavigationManager sInstance;
	private static TmbLogger sLogger = TmbLogger.getInstance(TmbNavigationManager.class.getSimpleName());
	
	/**
	 * While this is null, handleNotif drops every notif. It is also the activity the notification
	 * opens and the root of its back stack.
	 */
	private Class<? extends BaseActivity> mMainActivity;
	/**
	 * Transparent colour resource, used as the icon until setSmallIcon or setLargeIcon is called.
	 */
	private int mSmallIcon = android.R.color.transparent;
	private int mLargeIcon = android.R.color.transparent;
	/**
	 * Notifs that arrived while an activity other than the main one was current, kept in arrival
	 * order.
	 */
	private LinkedList<TmbNotif> mNotifs = new LinkedList<TmbNotif>();
	
	private static TmbNavigationManager getInstance() {
		if (sInstance == null) {
			sInstance = new TmbNavigationManager();
		}
		return sInstance;
	}
	
	public static void setMainActivity(Class<? extends BaseActivity> activity) {
		getInstance().mMainActivity = activity;
	}
	
	public static void setSmallIcon(int smallIcon) {
		getInstance().mSmallIcon = smallIcon;
	}
	
	public static void setLargeIcon(int largeIcon) {
		getInstance().mLargeIcon = largeIcon;
	}
	
	/**
	 * Takes the oldest queued notif and routes it again. If the main activity is still not
	 * current, handleNotif puts it back at the tail of the queue.
	 */
	public static void handleNextNotifIfExist() {
		TmbNavigationManager manager = getInstance();
		if (manager.mNotifs.size() > 0) {
			TmbNotif notif = manager.mNotifs.remove();
			handleNotif(notif);
		}
	}
	
	public static void handleNotif(TmbNotif notif) {
		sLogger.debug("handleNotif(...)");
		TmbNavigationManager manager = getInstance();
		if (manager.mMainActivity == null) {
			return;
		}
		// The background check comes first, so a backgrounded app gets a system notification even
		// if its last current activity was the main one.
		if (TmbApp.isAppInBackground()) {
			handleNotifWithNotification(notif);
		}
		else if (manager.mMainActivity.isInstance(BaseActivity.sCurrentActivity)) {
			handleNotifWithPrompt(notif);
		}
		else {
			manager.mNotifs.add(notif);
		}
	}

	@SuppressWarnings("unused")
	private static void handleNotifWithNotification(TmbNotif notif) {
		Context context = TmbApp.get();
		TmbNavigationManager manager = getInstance();
		
		// An empty title becomes the app name string, and this changes the caller's notif object.
		if(notif.mTitle.isEmpty()) notif.mTitle = context.getResources().getString(R.string.tmb);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId(context))
			.setTicker(notif.mDetail)
			.setContentTitle(notif.mTitle)
			.setContentText(notif.mDetail)
			.setSmallIcon(manager.mSmallIcon)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), manager.mLargeIcon))
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(notif.mAutoCancel);
		
		Intent intent = new Intent(context, manager.mMainActivity);
		// The notif's bundle rides on the intent, so the main activity can read the notif when
		// opened from the notification.
		intent.putExtras(notif.toBundle());
		
		// The back stack is built from the main activity's declared parents, so Back from the
		// opened screen goes through them.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(manager.mMainActivity);
		stackBuilder.addNextIntent(intent);
		
		// One random value is both the PendingIntent request code and the notification id. Each
		// post therefore gets its own intent, and with the tag it normally does not replace an
		// earlier notification.
		int notifId = new Random().nextInt();
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(notifId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);
		
		NotificationManager notificationManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notif.mTag, notifId, builder.build());
	}
	
	@SuppressWarnings("unused")
	private static void handleNotifWithPrompt(final TmbNotif tmbNotif) {
		// Dialogs must be shown on the UI thread, and the current activity is read again inside
		// the Runnable because it can change before the Runnable runs.
		BaseActivity.runOnUiThreadStatic(new Runnable() {
			public void run() {
				BaseActivity context = BaseActivity.sCurrentActivity;
				// A notif with neither title nor detail shows no dialog.
				if (context != null && (!tmbNotif.mTitle.isEmpty() || !tmbNotif.mDetail.isEmpty())) {
					final DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handleNextNotifIfExist();
						}
					};
					final DialogInterface.OnClickListener detailListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handleNotifDirectly(tmbNotif);
							handleNextNotifIfExist();
						}
					};
					
					// Three layouts: with no URL there is only Close. An optional URL adds a
					// Detail choice. Otherwise only the OK label is given, in the position paired
					// with detailListener, so confirming opens the URL.
					if (tmbNotif.mUrl.isEmpty()) {
						OKAlertView.showWithTitleAndMessage(
								context, 
								tmbNotif.mTitle, 
								tmbNotif.mDetail, 
								context.getString(R.string.opt_close), null,
								closeListener, null);
					}
					else if (tmbNotif.mOptional) {
						OKAlertView.showWithTitleAndMessage(
								context, 
								tmbNotif.mTitle, 
								tmbNotif.mDetail, 
								context.getString(R.string.opt_close), context.getString(R.string.opt_detail),
								closeListener, detailListener);
					}
					else {
						OKAlertView.showWithTitleAndMessage(
								context, 
								tmbNotif.mTitle, 
								tmbNotif.mDetail, 
								null, context.getString(R.string.opt_ok),
								closeListener, detailListener);
					}
				}
			}
		});
	}
	
	/**
	 * The app's notification channel, created on first use (Android 8 shows no notification
	 * without one).
	 */
	public static String channelId(Context context) {
		// Channels exist from API 26. This runs on every post, and older versions just get the id
		// back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.tmb), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return CHANNEL_ID;
	}

	/**
	 * Returns true only when the URL was routed to an in-app screen. An external-browser URL or an
	 * empty URL returns false.
	 */
	public static boolean handleNotifDirectly(TmbNotif notif) {
		if (notif.mUrl.length() > 0) {
			if (notif.mBrowser) {
				TmbApp.openExternalBrowser(notif.mUrl);
				return false;
			}
			else {
				TmbScreenManager.handleUrlString(notif.mUrl, true);
				return true;
			}
		}
		return false;
	}

}
