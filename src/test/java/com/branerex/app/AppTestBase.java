package com.branerex.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.branerex.activity.TmbActivity;
import com.branerex.activity.TmbWelcomeActivity;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.obj.TmbUsr;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Runs a job the way a user reaches it: the API stand-in on loopback, the app started through its
 * manifest (application and launcher activity), past the first-run flow.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
  protected LocalApi api;
  protected ActivityController<TmbActivity> controller;
  protected TmbActivity activity;
  /** Lang.setLang sets the JVM's default locale, which outlives the test's app; each test gets it back. */
  private static final Locale START_LOCALE = Locale.getDefault();

  @Before
  public void startApi() throws Exception {
    api = LocalApi.start();
  }

  @After
  public void stopApi() {
    // The controller is null when a test never called startApp, and then there is no activity to
    // tear down.
    if (controller != null) {
      try {
        // This walks the activity down from resumed in lifecycle order.
        controller.pause().stop().destroy();
      } catch (RuntimeException ignored) {
        // a test may have finished the activity itself
      }
    }
    api.close();
    // The locale is reset after the activity is gone, so nothing during teardown sets it again.
    Locale.setDefault(START_LOCALE);
  }

  /** Starts the app as a returning user (the welcome flow done) and waits for its first answers. */
  protected TmbActivity startApp() throws Exception {
    // The flag must be set before the activity is built. Without it, TmbActivity hands on to the
    // welcome flow (see StartTest), and current() is not the home feed.
    TmbUsr.setUserDefaultsBooleanForKey(RuntimeEnvironment.getApplication(), TmbWelcomeActivity.KEY_WELCOMED, true);
    controller = Robolectric.buildActivity(TmbActivity.class).setup();
    activity = controller.get();
    // In PAUSED looper mode, answers posted to the main thread land only when the looper runs.
    api.idle();
    return activity;
  }

  /** Hands a link to the app's router, as a tap on a link does, and waits for the screen. */
  protected Fragment open(String url) throws Exception {
    TmbScreenManager.handleUrlString(url, false);
    api.idle();
    return activity.currentFragment();
  }

  protected Fragment current() {
    return activity.currentFragment();
  }

  protected List<String> texts() {
    return texts(activity);
  }

  protected static List<String> texts(Activity a) {
    return Screenshots.texts(a.getWindow().getDecorView());
  }

  protected static List<String> texts(View v) {
    return Screenshots.texts(v);
  }

  /** The first visible text view below root that shows exactly this text, or null. */
  public static TextView withText(View root, String text) {
    // A hidden view hides its whole subtree, so the search does not go below it. The root itself
    // must be visible too.
    if (root.getVisibility() != View.VISIBLE) return null;
    // contentEquals compares characters, so styled text with the same characters matches.
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        TextView found = withText(g.getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The first view of the type below root (root itself included), or null. */
  public static <T extends View> T find(View root, Class<T> type) {
    // Unlike withText and shownList, this ignores visibility and can return a hidden view. The
    // search is depth-first in child order.
    if (type.isInstance(root)) return type.cast(root);
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        T found = find(g.getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The first shown list with an adapter below root, or null. */
  public static ListView shownList(View root) {
    // A null root is accepted, for a fragment that has no view.
    if (root == null || root.getVisibility() != View.VISIBLE) return null;
    // A ListView without an adapter is passed over.
    if (root instanceof ListView && ((ListView) root).getAdapter() != null) return (ListView) root;
    if (root instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        ListView found = shownList(g.getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }
}
