/*
 * Drives refresh messages, push and reminders through to what the user sees: prompts, system
 * notifications and the event screens they open. The first test runs under DeviceWithPlayServices,
 * so the app's start sends a push registration request, and broadcasts then fake the services'
 * replies and a push message. Reminders are set through the base steps (times row, list dialog,
 * picker), then fired while the activity is stopped. A tap on a notification is replayed by
 * passing the pending intent's last saved intent to the same controller. The last test holds
 * reminders while the picker activity is in front.
 */
package com.branerex.jobs.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.branerex.activity.CalendarActivity;
import com.branerex.common.TmbMainApp;
import com.branerex.manager.network.AlarmReceiver;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationJobTest extends NotifJobBase {

  /** A device with Google Play services: the app asks them for push at its start. */
  public static class DeviceWithPlayServices extends TmbMainApp {
    /**
     * The services package is registered before super.onCreate because the app looks for it during
     * its own start; added later, it would mean no registration request.
     */
    @Override
    public void onCreate() {
      PackageInfo gms = new PackageInfo();
      gms.packageName = "com.google.android.gms";
      gms.applicationInfo = new ApplicationInfo();
      gms.applicationInfo.packageName = gms.packageName;
      shadowOf(getPackageManager()).installPackage(gms);
      super.onCreate();
    }
  }

  /**
   * Builds one refresh message with the three fields the app reads from the refresh answer.
   */
  static JsonObject msg(String title, String detail, String url) {
    JsonObject m = new JsonObject();
    m.addProperty("title", title);
    m.addProperty("detail", detail);
    m.addProperty("url", url);
    return m;
  }

  /** Google Play services hand the app a broadcast (registration answer or push message). */
  void fromPlayServices(Intent intent) throws Exception {
    // Setting the package makes the broadcast explicit to this app, so its receivers get it as if
    // the services had sent it.
    intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    api.idle();
  }

  void tapPositive() throws Exception {
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    api.idle();
  }

  @Test
  @Config(application = DeviceWithPlayServices.class)
  public void refreshMessagesRemindersAndPushBecomeNotifications() throws Exception {
    api.server.announce(msg("Theatre festival", "Ten days of plays", "tmb://event?eid=1007"));
    api.server.announce(msg("Welcome", "What's on this week", ""));
    api.server.announce(msg("", "", "tmb://event?eid=1")); // nothing to say: no prompt
    startApp();
    // the refresh answer's messages: one prompt each, the first in front
    assertEquals(2, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    assertEquals("Ten days of plays", shadowOf(dialog()).getMessage().toString());
    tapPositive(); // Details
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Spring Theatre Festival"));

    // push: Play services were asked for an id at the start; their answer goes to the API
    Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.REGISTER", asked.getAction());
    // A registration error must send nothing to the server, so the list of push ids stays empty.
    fromPlayServices(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
    assertEquals(List.of(), List.copyOf(api.server.pushIds()));
    // A successful reply's registration_id is forwarded to the API and recorded by the server.
    fromPlayServices(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "push-id-1"));
    assertEquals(List.of("push-id-1"), List.copyOf(api.server.pushIds()));
    // A push that arrives while the app is in front shows a dialog, and its OK button opens the
    // url's event.
    fromPlayServices(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra("/tmb/title", "Tonight").putExtra("/tmb/txt", "Jazz by the harbour")
        .putExtra("/tmb/url", "tmb://event?eid=1").putExtra("/tmb/optional", "0"));
    assertEquals("Jazz by the harbour", shadowOf(dialog()).getMessage().toString());
    tapPositive(); // OK
    assertTrue(texts().contains("Harbour Jazz Night"));

    // a reminder that goes off while the app is in the background: a system notification
    open("tmb://event?eid=1002");
    tapTimes();
    choose("Remind me");
    // Row 0 picks the first time the picker offers for this event.
    pickTime(0);
    choose("1 hours before");
    // Going home, then pausing and stopping, puts the app in the background before the alarm
    // fires, which leads to a notification rather than a prompt.
    activity.onHome(true);
    api.idle();
    controller.pause().stop();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    // Fires the pending intent of the next scheduled alarm, the reminder just set.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    api.idle();
    List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(1, posted.size());
    Notification n = posted.get(0);
    assertEquals("Events Guide Reminder", shadowOf(n).getContentTitle().toString());
    assertEquals("Weekend Craft Market", shadowOf(n).getContentText().toString());
    // on a channel of the app (Android 8 shows nothing without one)
    assertEquals(n.getChannelId(), ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotificationChannel(n.getChannelId()).getId());
    // tapping it opens the event over home
    assertTrue(current() instanceof TmbHomeFragment);
    // getSavedIntents gives the intents the tap would start; the last one reaches the existing
    // activity through newIntent after a restart.
    Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
    controller.restart();
    controller.newIntent(tap[tap.length - 1]);
    controller.resume();
    api.idle();
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Weekend Craft Market"));
  }

  /** Two reminders that go off in the background: each notification opens its own event. */
  @Test
  public void eachBackgroundNotificationOpensItsOwnEvent() throws Exception {
    startApp();
    controller.pause().stop();
    Context app = RuntimeEnvironment.getApplication();
    // Alarm broadcasts are sent straight to the receiver with an event id and text, skipping
    // scheduling. Two different ids check that each notification keeps its own tap intent.
    app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("/tmb/eid", "1002").putExtra("/tmb/txt", "Weekend Craft Market"));
    app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("/tmb/eid", "1003").putExtra("/tmb/txt", "Chamber Strings at City Hall"));
    api.idle();
    List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(2, posted.size());
    for (Notification n : posted) {
      Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
      controller.restart();
      controller.newIntent(tap[tap.length - 1]);
      controller.resume();
      api.idle();
      assertTrue(texts().contains(shadowOf(n).getContentText().toString()));
      // The activity is stopped again after each check, so the next tap takes the same background
      // path.
      controller.pause().stop();
    }
  }

  @Test
  public void aReminderWaitsWhileThePickerIsInFrontAndOneWithoutEventIsIgnored() throws Exception {
    startApp();
    open("tmb://event?eid=1002");
    tapTimes();
    choose("Remind me");
    // The picker is built by hand instead of through pickTime and left in front, so the reminders
    // arrive while it is showing.
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    controller.pause().stop();
    ActivityController<CalendarActivity> picker = Robolectric.buildActivity(CalendarActivity.class, new Intent(pick)).setup();
    Context app = RuntimeEnvironment.getApplication();
    // This broadcast carries text but no event id.
    app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("/tmb/txt", "no event"));
    app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("/tmb/eid", "1003").putExtra("/tmb/txt", "Chamber Strings at City Hall"));
    api.idle();
    // Reset so that only dialogs shown after the main screen returns are counted.
    ShadowAlertDialog.reset();
    picker.pause().stop().destroy();
    controller.restart().resume();
    api.idle();
    // the queued reminder is shown once the main screen is back; the one without event never
    assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    assertEquals("Chamber Strings at City Hall", shadowOf(dialog()).getMessage().toString());
    // No system notification either: reminders that arrive while the picker is in front are held
    // for the main screen.
    assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    tapPositive(); // Details
    assertTrue(texts().contains("Chamber Strings at City Hall"));
  }
}
