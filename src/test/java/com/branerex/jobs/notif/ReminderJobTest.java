/*
 * Checks that reminder times come from the event's times and become scheduled alarms, that a past
 * time is refused, and that the times row offers cancel and add to calendar. alarmTimes reads
 * trigger times from the shadow alarm manager. at builds expected epoch milliseconds in the
 * events' fixed +8 zone counted from today, so the expected values move with the day the test
 * runs.
 */
package com.branerex.jobs.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.branerex.model.obj.TmbUsr;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ReminderJobTest extends NotifJobBase {

  /**
   * A fixed offset rather than a region, so no daylight saving shift can move the hours.
   */
  static final ZoneOffset TZ = ZoneOffset.ofHours(8); // the events' time zone (data.json)

  static long at(int days, int hour) {
    // toEpochSecond gives seconds, hence * 1000. For example, at(1, 10) is 10:00 tomorrow at +8,
    // in milliseconds.
    return LocalDate.now(TZ).plusDays(days).atTime(LocalTime.of(hour, 0)).toEpochSecond(TZ) * 1000;
  }

  List<Long> alarmTimes() {
    List<Long> times = new ArrayList<>();
    for (ScheduledAlarm a : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
      times.add(a.triggerAtTime);
    }
    return times;
  }

  @Test
  public void remindersAreSetFromTheEventTimesAndAPastTimeIsRefused() throws Exception {
    startApp();
    // a market over two days: the picker offers the first day's time, 11:00 - 19:00
    open("tmb://event?eid=1002");
    tapTimes();
    choose("Remind me");
    pickTime(0);
    choose("1 hours before");
    // an all-day fair: the day is tapped on the picker's calendar
    open("tmb://event?eid=1004");
    tapTimes();
    choose("Remind me");
    LocalDate day = LocalDate.now(TZ).plusDays(2);
    // CalendarDay months count from zero here, while LocalDate's count from one, hence the - 1.
    pickTime(CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()), 0);
    choose("At the start");
    // The market starts at 11:00 tomorrow, and one hour before gives at(1, 10). The all-day fair's
    // start on the picked day is its midnight, at(2, 0).
    assertEquals(List.of(at(1, 10), at(2, 0)), alarmTimes());

    // a food trail two weeks ago: its time has passed
    open("tmb://event?eid=1008");
    tapTimes();
    choose("Remind me");
    // No pickTime here: the second choice follows "Remind me" directly.
    choose("At the start");
    assertEquals("This time has already passed.", shadowOf(dialog()).getMessage().toString());
    // Still two alarms, so the refused time added none.
    assertEquals(2, alarmTimes().size());
  }

  /** A calendar app that takes new events. */
  static void installCalendar() throws Exception {
    ComponentName cal = new ComponentName("com.example.calendar", "com.example.calendar.EditEvent");
    IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("content");
    // The insert intent needs to carry this scheme and authority for the filter to match it.
    filter.addDataAuthority("com.android.calendar", null);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cal);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cal, filter);
  }

  @Test
  public void aReminderCanBeCancelledAndATimeGoesToTheCalendarAppIfThereIsOne() throws Exception {
    startApp();
    open("tmb://event?eid=1002");
    tapTimes();
    choose("Remind me");
    pickTime(0);
    choose("At the start");
    tapTimes();
    assertEquals(List.of("Cancel reminder", "Add to calendar"), items());
    choose("Cancel reminder");
    tapTimes();
    assertEquals(List.of("Remind me", "Add to calendar"), items());
    // Cancelling leaves the reminder preferences file empty.
    assertEquals(0, TmbUsr.getSharedPreferences(activity, "tmb.reminder").getAll().size());

    // without a calendar app the time goes nowhere
    choose("Add to calendar");
    pickTime(0);
    // With no activity to take the insert intent, nothing is started.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    installCalendar();
    tapTimes();
    choose("Add to calendar");
    pickTime(0);
    Intent insert = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_INSERT, insert.getAction());
    assertEquals("Weekend Craft Market", insert.getStringExtra("title"));
    // The begin and end times match the market's first day, 11:00 to 19:00.
    assertEquals(at(1, 11), insert.getLongExtra("beginTime", 0));
    assertEquals(at(1, 19), insert.getLongExtra("endTime", 0));
    assertEquals("Kowloon Park Plaza", insert.getStringExtra("eventLocation"));
    assertEquals("http://prd-server.example/event/1002", insert.getStringExtra("description"));
  }
}
