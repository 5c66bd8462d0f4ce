package com.branerex.jobs.notif;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import com.branerex.activity.CalendarActivity;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.view.TmbObjActionBar;
import com.branerex.view.listview.itemtype.EventDetailItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbEventDetailPeriod;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps of the group's jobs: dialogs, the event screen's times row, the time picker. */
abstract class NotifJobBase extends AppTestBase {

  /** Scrolls the list of the screen in front to the first row of the type and taps it. */
  void tapRow(ItemView.Type type) throws Exception {
    ListView lv = find(current().getView(), ListView.class);
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      Object o = lv.getAdapter().getItem(i);
      if (o instanceof ItemView.Data && ((ItemView.Data) o).mViewType == type) {
        // setSelection brings the row into the window. idle lets the list lay it out, so
        // getChildAt does not return null.
        lv.setSelection(i);
        api.idle();
        // Children are indexed from the first visible row, not from the adapter's start.
        View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
        lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
        api.idle();
        return;
      }
    }
    // The test fails naming the type rather than on a null row.
    throw new AssertionError("no row " + type);
  }

  /** Taps an item of the event screen's bar (like, dislike, comment, share). */
  void tapBar(int id) throws Exception {
    find(current().getView(), TmbObjActionBar.class).findViewById(id).performClick();
    api.idle();
  }

  /** Scrolls the event screen to its row of times and taps the times. */
  void tapTimes() throws Exception {
    ListView lv = find(current().getView(), ListView.class);
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      Object o = lv.getAdapter().getItem(i);
      if (o instanceof ItemView.Data && ((ItemView.Data) o).mViewType == EventDetailItem.PERIOD) {
        lv.setSelection(i);
        api.idle();
        // This takes the first times row under the list. It is only found once setSelection has
        // laid it out.
        TmbEventDetailPeriod row = find(lv, TmbEventDetailPeriod.class);
        assertNotNull("times row on screen", row);
        row.findViewById(R.id.event_detail_period_time_text).performClick();
        api.idle();
        return;
      }
    }
    throw new AssertionError("no times row");
  }

  /** The calendar's cell of the day (the library's day view, a CheckedTextView with getDate()). */
  static View findDay(View v, CalendarDay day) throws Exception {
    // A day view is matched by its simple class name, and its date is read by reflection.
    // Recursion stops at each day view whether or not it matched.
    if (v instanceof CheckedTextView && v.getClass().getSimpleName().equals("DayView")) {
      Method getDate = v.getClass().getMethod("getDate");
      // Without this, invoke fails when the day class is not public.
      getDate.setAccessible(true);
      // Only an enabled, shown cell counts, so a grey or hidden day is never tapped.
      return day.equals(getDate.invoke(v)) && v.isEnabled() && v.isShown() ? v : null;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View r = findDay(g.getChildAt(i), day);
        if (r != null) return r;
      }
    }
    return null;
  }

  static AlertDialog dialog() {
    // This is the latest alert dialog, or null if none was shown since the last reset.
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  static List<CharSequence> items() {
    return Arrays.asList(shadowOf(dialog()).getItems());
  }

  /** Taps the item of the list dialog in front that reads text. */
  void choose(String text) throws Exception {
    // indexOf uses String.equals, so an item that is a CharSequence but not a String never
    // matches.
    int i = items().indexOf(text);
    assertTrue(text + " in " + items(), i >= 0);
    shadowOf(dialog()).clickOnItem(i);
    api.idle();
  }

  /**
   * The time picker the app asked for (resolved as Android would), with its time in row picked;
   * the answer goes back to the app. Returns the text of the picked time.
   */
  String pickTime(int row) throws Exception {
    return pickTime(null, row);
  }

  /** The same, after a tap on the day (as the picker shows it) when day is given. */
  String pickTime(CalendarDay day, int row) throws Exception {
    // This takes the start out of the queue, so a second call sees the next one. It throws if the
    // app started nothing for a result.
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    // This checks that the app's intent matches an activity the manifest declares, as the system
    // would route it.
    assertNotNull("the picker resolves", activity.getPackageManager().resolveActivity(pick, 0));
    // The main screen goes behind the picker, as it would on a device.
    controller.pause().stop();
    // The picker gets a copy, so `pick` is left as it was for receiveResult below.
    ActivityController<CalendarActivity> picker = Robolectric.buildActivity(CalendarActivity.class, new Intent(pick)).setup();
    api.idle();
    if (day != null) {
      View dv = findDay(picker.get().findViewById(R.id.calendar_view), day);
      assertNotNull("day " + day + " on the calendar", dv);
      dv.performClick();
      api.idle();
    }
    ListView list = picker.get().findViewById(R.id.calendar_list);
    // The text is read before the click, which may end the picker.
    String text = list.getAdapter().getItem(row).toString();
    shadowOf(list).performItemClick(row);
    // Code and data are read before the picker is destroyed.
    int code = shadowOf(picker.get()).getResultCode();
    Intent data = shadowOf(picker.get()).getResultIntent();
    picker.pause().stop().destroy();
    // Order as on a device: restart, then the result, then resume. The app sees the answer before
    // it is back in front.
    controller.restart();
    shadowOf(activity).receiveResult(pick, code, data);
    controller.resume();
    api.idle();
    return text;
  }
}
