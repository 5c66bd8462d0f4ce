/*
 * Checks the first start: the launcher activity hands off to the welcome activity, whose screens
 * take the language, region, interests, login choice and tutorial, and then finish into the main
 * activity. Each test builds both activities by hand with Robolectric, taking the intent each one
 * started from its shadow. firstStart must run before any welcome lookup, and openMainScreen sets
 * the base class's controller and activity fields that the later current and texts checks read.
 * The chosen values are read back from user defaults and TmbCity, and the saved city statics are
 * reset by reflection after each test.
 */
package com.branerex.jobs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.branerex.activity.TmbActivity;
import com.branerex.activity.TmbWelcomeActivity;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbUsr;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the first-run welcome screens, from the app's first start. */
public class WelcomeFlowTest extends AppTestBase {

  /**
   * Set by firstStart; every lookup of a welcome view goes through it until openMainScreen takes
   * over.
   */
  private TmbWelcomeActivity welcome;

  @After
  public void forgetSavedCity() throws Exception {
    // The saved city is kept in statics, which outlive the test's preferences.
    set(TmbCity.class, "sSavedCity", null);
    set(TmbCity.class, "sNeedGetSavedCityFromUserPreferences", true);
  }

  @Test
  public void firstStartSavesLanguageRegionAndInterestsThenOpensTheMainScreen() throws Exception {
    firstStart(null);
    // The language list shows each language in its own script.
    assertTrue(texts(welcome).containsAll(Arrays.asList("English", "繁體中文", "简体中文")));

    // Choosing traditional Chinese switches the following welcome screens to it, so later taps use
    // the Chinese names.
    Taps.item(list(R.id.lang_listView), "繁體中文");
    api.idle();
    // the next screen speaks the chosen language and lists the cities the server gave
    assertTrue(texts(welcome).containsAll(Arrays.asList("你在哪裡？", "香港", "澳門", "台北")));

    Taps.item(list(R.id.region_listView), "澳門");
    api.idle();
    GridView interests = welcome.findViewById(R.id.interest_gridView);
    // Music and Festivals, picked by their Chinese names, are stored as the codes mu,fe, as the
    // end of the test checks.
    Taps.item(interests, "音樂");
    Taps.item(interests, "節慶");
    welcome.findViewById(R.id.interest_button).performClick();
    api.idle();

    welcome.findViewById(R.id.wlc_login_skip).performClick();
    api.idle();
    View buttons = welcome.findViewById(R.id.tutorial_buttonGroup);
    ViewPager pages = welcome.findViewById(R.id.pager);
    // The tutorial's button group stays gone on page 1 and becomes visible on page 2;
    // setCurrentItem alone is enough to trigger the change.
    pages.setCurrentItem(1);
    assertEquals(View.GONE, buttons.getVisibility());
    pages.setCurrentItem(2);
    assertEquals(View.VISIBLE, buttons.getVisibility());
    welcome.findViewById(R.id.tutorial_skip).performClick();

    openMainScreen();
    assertTrue(current() instanceof TmbHomeFragment);
    assertTrue(texts().contains("主頁"));
    Context app = RuntimeEnvironment.getApplication();
    assertEquals("zh-hk", TmbUsr.userDefaultsStringForKey(app, "/usr/lang"));
    assertEquals("mo", TmbCity.getCurrentCity().rg);
    assertEquals("mu,fe", TmbUsr.userDefaultsStringForKey(app, "/usr/cs"));

    // A second launch must start nothing, neither the welcome nor anything else, and show home at
    // once.
    TmbActivity again = Robolectric.buildActivity(TmbActivity.class).setup().get();
    assertNull(shadowOf(again).getNextStartedActivity());
    assertTrue(again.currentFragment() instanceof TmbHomeFragment);
  }

  @Test
  public void interestsTakeAtMostThreeAndMayBeLeftEmpty() throws Exception {
    firstStart(null);
    Taps.item(list(R.id.lang_listView), "English");
    api.idle();
    Taps.item(list(R.id.region_listView), "Hong Kong");
    api.idle();

    GridView interests = welcome.findViewById(R.id.interest_gridView);
    // Four taps leave only three checked: Food, the third, is checked while Kids is refused.
    // Untapping the three leaves none, which the interests button still accepts, storing an empty
    // string and moving on to the login choice.
    for (String name : new String[] {"Music", "Art", "Food", "Kids"}) {
      Taps.item(interests, name);
    }
    assertTrue(Taps.checked(interests, "Food"));
    assertFalse(Taps.checked(interests, "Kids"));

    for (String name : new String[] {"Music", "Art", "Food"}) {
      Taps.item(interests, name);
    }
    welcome.findViewById(R.id.interest_button).performClick();
    api.idle();
    assertTrue(texts(welcome).contains("Log in to keep your bookmarks and tickets"));
    assertEquals("", TmbUsr.userDefaultsStringForKey(RuntimeEnvironment.getApplication(), "/usr/cs"));
  }

  @Test
  public void logInChoiceOpensTheMainScreenOnTheLoginScreen() throws Exception {
    firstStart(null);
    walkToLoginChoice();
    welcome.findViewById(R.id.wlc_login_login).performClick();

    openMainScreen();
    assertTrue(current() instanceof TmbLoginFragment);
    // Choosing to log in still marks the welcome as done.
    assertTrue(TmbWelcomeActivity.isWelcomed(activity));
  }

  @Test
  public void linkThatStartedTheAppOpensOnceTheWelcomeIsDone() throws Exception {
    // The link given to the first start is carried through the whole welcome and opened when the
    // main screen starts; event 1 is Harbour Jazz Night.
    firstStart(new Intent(Intent.ACTION_VIEW, Uri.parse("tmb://event/1")));
    walkToLoginChoice();
    welcome.findViewById(R.id.wlc_login_skip).performClick();
    api.idle();
    ((ViewPager) welcome.findViewById(R.id.pager)).setCurrentItem(2);
    welcome.findViewById(R.id.tutorial_login).performClick();

    openMainScreen();
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Harbour Jazz Night"));
  }

  /**
   * A null launch builds the launcher with its default intent. On a first start the launcher must
   * start the welcome activity and finish; the welcome is then built from that very intent, which
   * is how a launch link reaches it.
   */
  private void firstStart(Intent launch) throws Exception {
    TmbActivity launcher = (launch == null
        ? Robolectric.buildActivity(TmbActivity.class)
        : Robolectric.buildActivity(TmbActivity.class, launch)).setup().get();
    Intent next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(TmbWelcomeActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(launcher.isFinishing());
    welcome = Robolectric.buildActivity(TmbWelcomeActivity.class, next).setup().get();
    api.idle();
  }

  /**
   * Picks English and Hong Kong and confirms with no interests, leaving the welcome on the login
   * choice.
   */
  private void walkToLoginChoice() throws Exception {
    Taps.item(list(R.id.lang_listView), "English");
    api.idle();
    Taps.item(list(R.id.region_listView), "Hong Kong");
    api.idle();
    welcome.findViewById(R.id.interest_button).performClick();
    api.idle();
  }

  /** The welcome is over: it has finished and started the main screen, which is shown. */
  private Intent openMainScreen() throws Exception {
    // Idling first lets the welcome finish and start the main activity; that activity is then
    // built from the started intent and stored in controller and activity.
    api.idle();
    assertTrue(welcome.isFinishing());
    Intent main = shadowOf(welcome).getNextStartedActivity();
    assertEquals(TmbActivity.class.getName(), main.getComponent().getClassName());
    controller = Robolectric.buildActivity(TmbActivity.class, main).setup();
    activity = controller.get();
    api.idle();
    return main;
  }

  private ListView list(int id) {
    return welcome.findViewById(id);
  }

  /**
   * Writes a static field by name, making a private one accessible first; the null target is what
   * Field.set takes for a static field.
   */
  private static void set(Class<?> c, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
