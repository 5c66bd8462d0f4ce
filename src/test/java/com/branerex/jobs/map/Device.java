package com.branerex.jobs.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import com.branerex.app.AppTestBase;
import com.branerex.app.Screenshots;
import com.branerex.fragment.BaseFragment;
import com.branerex.manager.TmbNearbyManager;
import com.branerex.model.util.LocManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the device around the app does in these tests (location, browser), and taps on what the app shows. */
final class Device {
  private Device() {}

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * Granted on the application, so every context of the app sees them; tests grant before
   * startApp.
   */
  static void grant(String... permissions) {
    Shadows.shadowOf(app()).grantPermissions(permissions);
  }

  static void grantLocation() {
    // Fine and coarse together; granting only one would leave checks for the other failing.
    grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  /**
   * The location singletons keep the application they were made with; each test has a new one
   * (one process per app run on a device), so they are made again.
   */
  static void newLocationSingletons() throws Exception {
    // The field names are the strings here; a renamed field fails with NoSuchFieldException.
    clear(LocManager.class, "sharedManager");
    clear(TmbNearbyManager.class, "sInstance");
  }

  /**
   * Only for static fields: set(null, ...) on an instance field throws NullPointerException.
   */
  private static void clear(Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, null);
  }

  /**
   * Google Play services are installed, as on the phones the maps run on. The app asks once, when
   * it starts; it started before the test could install them, so its answer is asked again.
   */
  static void installPlayServices() throws Exception {
    // Only the package name is set; that is enough for the package manager to list the package as
    // installed.
    android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
    info.packageName = "com.google.android.gms";
    Shadows.shadowOf(app().getPackageManager()).installPackage(info);
    // Cleared to null so the app asks again; the field must hold a reference type, as null into a
    // primitive field throws IllegalArgumentException.
    Field f = com.branerex.common.TmbApplication.class.getDeclaredField("isGooglePlayServicesAvailable");
    f.setAccessible(true);
    // app() must be the app's own TmbApplication, or set throws IllegalArgumentException.
    f.set(app(), null);
  }

  static LocationManager locationManager(Context context) {
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * The device finds itself at lat,lng. Each context has its own LocationManager here (on a
   * device all talk to one service), so the fix goes to those of the application and the activity.
   */
  static void locate(android.app.Activity activity, double lat, double lng) {
    Location loc = new Location(LocationManager.GPS_PROVIDER);
    loc.setLatitude(lat);
    loc.setLongitude(lng);
    // Accuracy and both clocks make the location complete and dated now; 5 is metres.
    loc.setAccuracy(5);
    loc.setTime(System.currentTimeMillis());
    loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
    // Application first, then the activity; each manager only reaches its own listeners.
    Shadows.shadowOf(locationManager(app())).simulateLocation(loc);
    Shadows.shadowOf(locationManager(activity)).simulateLocation(loc);
  }

  /** A browser is installed: it takes http(s) links. */
  static void installBrowser() {
    // Any name serves; only the filter below decides what the browser takes.
    ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
    Shadows.shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would match
    // nothing.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    filter.addDataScheme("https");
    Shadows.shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
  }

  /** Taps a toolbar item of the screen in front. */
  static void tapMenu(Fragment screen, int itemId) {
    ((BaseFragment) screen).getTmbToolbar().getMenu().performIdentifierAction(itemId, 0);
  }

  /** The list of a screen. */
  static ListView list(Fragment screen) {
    ListView lv = AppTestBase.shownList(screen.getView());
    // Fails with the screen's name instead of a NullPointerException further on.
    if (lv == null) throw new AssertionError("no list on " + screen);
    return lv;
  }

  /** The first row of the given view class, as the list shows it once scrolled there. */
  static <T extends View> T row(Fragment screen, Class<T> type) {
    ListView lv = list(screen);
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      // A null convertView makes the adapter build a new view for each row, so off-screen rows
      // count too; the view is not the one attached to the list.
      View row = lv.getAdapter().getView(i, null, lv);
      if (type.isInstance(row)) return type.cast(row);
    }
    throw new AssertionError("no " + type.getSimpleName() + " row on " + screen);
  }

  /** How many rows are of the given view class (none when the screen shows no list). */
  static int count(Fragment screen, Class<? extends View> type) {
    ListView lv = AppTestBase.shownList(screen.getView());
    // No list counts as zero rows rather than failing.
    if (lv == null) return 0;
    int n = 0;
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      if (type.isInstance(lv.getAdapter().getView(i, null, lv))) n++;
    }
    return n;
  }

  /** The texts of each row, one string a row (its texts joined by " | "). */
  static List<String> rows(Fragment screen) {
    ListView lv = list(screen);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      // A row with no text gives an empty string.
      out.add(String.join(" | ", Screenshots.texts(lv.getAdapter().getView(i, null, lv))));
    }
    return out;
  }

  /** Taps the row whose texts include text. */
  static void tapRow(Fragment screen, String text) {
    ListView lv = list(screen);
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      View row = lv.getAdapter().getView(i, null, lv);
      // Matches a whole text of the row, not part of one; the first such row is tapped.
      if (Screenshots.texts(row).contains(text)) {
        // Goes through the list with the row built here and the adapter's id for that position, so
        // the list's item listener runs.
        lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
        return;
      }
    }
    throw new AssertionError("no row shows \"" + text + "\": " + rows(screen));
  }

  /** The alert in front, or null. */
  static AlertDialog alert() {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // Only the latest dialog counts: once it is dismissed this gives null even if an earlier one
    // still shows.
    return d != null && d.isShowing() ? d : null;
  }

  /** The texts of the alert in front (message, items, buttons); empty when none. */
  static List<String> alertTexts() {
    AlertDialog d = alert();
    // A new list each time, so callers may change it.
    return d == null ? new ArrayList<>() : Screenshots.texts(d.getWindow().getDecorView());
  }

  /** Taps an item of the list alert in front. */
  static void tapAlertItem(String item) {
    AlertDialog d = alert();
    if (d == null) throw new AssertionError("no alert");
    CharSequence[] items = Shadows.shadowOf(d).getItems();
    // A message-only alert has no items; the null check skips the loop and the error follows.
    for (int i = 0; items != null && i < items.length; i++) {
      // Whole, case-sensitive match.
      if (items[i].toString().equals(item)) {
        Shadows.shadowOf(d).clickOnItem(i);
        return;
      }
    }
    throw new AssertionError("alert has no item \"" + item + "\": " + alertTexts());
  }

  /** Taps the button of the alert in front that reads label. */
  static void tapAlertButton(String label) {
    AlertDialog d = alert();
    if (d == null) throw new AssertionError("no alert");
    // Tried positive, negative, then neutral; the first visible button with the label is tapped.
    for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
      android.widget.Button b = d.getButton(which);
      // Hidden buttons are skipped even when their label matches.
      if (b != null && b.getVisibility() == View.VISIBLE && label.contentEquals(b.getText())) {
        b.performClick();
        return;
      }
    }
    throw new AssertionError("alert has no button \"" + label + "\": " + alertTexts());
  }
}
