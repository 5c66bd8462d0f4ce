/*
 * Drives the main screen through Robolectric as a user would, then checks which fragment is in
 * front, which bottom tab is selected and which navigation icon the toolbar shows. Each test
 * starts with startApp and mixes taps on real views, links passed to open and back presses,
 * calling api.idle after tab taps before reading the result. Navigation icon taps go through
 * Taps.navIcon, which also runs frames so the drawer's slide has finished before isDrawerOpen or
 * isDrawerVisible is read. The private helpers look up the bottom bar tab, drawer and drawer menu
 * list by view id in the current activity.
 */
package com.branerex.jobs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbBookmarkedSearchFragment;
import com.branerex.fragment.TmbContactFragment;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbInterestFragment;
import com.branerex.fragment.TmbMoreFragment;
import com.branerex.fragment.TmbRegionFragment;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.TmbSettingFragment;
import com.branerex.fragment.tab.TmbFeatureTabFragment;
import com.branerex.manager.TmbMainAppManager;
import com.branerex.model.TmbConfig;
import com.branerex.model.util.TmbJSON;
import com.branerex.view.TmbToolbar;
import org.junit.Test;

/** Job 2: toolbar, drawer menu, bottom bar, back stack and up navigation of the main screen. */
public class AppShellTest extends AppTestBase {

  @Test
  public void drawerBottomBarBackAndUpMoveBetweenScreens() throws Exception {
    startApp();
    // Start state: the root screen offers the drawer's menu icon, and tab 0 (home) is selected.
    assertEquals(TmbToolbar.Icon.MENU, Taps.toolbar().getTmbNavIcon());
    assertTrue(tab(0).isSelected());

    Taps.navIcon(activity);
    assertTrue(drawer().isDrawerOpen(Gravity.START));
    // containsAll only needs these entries to be among the drawer's texts, in any order and
    // alongside any others.
    assertTrue(texts().containsAll(java.util.Arrays.asList("Pages", "Settings", "More")));

    // Taps.item clicks only rows that are laid out, so Settings must be a visible row of the
    // drawer; frames then lets the drawer slide shut before its visibility is read.
    Taps.item(menu(), "Settings");
    Taps.frames(activity);
    assertFalse(drawer().isDrawerVisible(Gravity.START));
    assertTrue(current() instanceof TmbSettingFragment);
    // The drawer pick replaces the screen instead of stacking it, so the back stack stays empty.
    assertEquals(0, activity.getBackStackEntryCount());
    assertTrue(texts().contains("Language and region"));

    // Tab 4 is the more tab, as the TmbMoreFragment check below confirms.
    tab(4).performClick();
    api.idle();
    assertTrue(current() instanceof TmbMoreFragment);
    assertTrue(tab(4).isSelected());

    // The contact link is pushed above the more screen, so the toolbar swaps to the back icon, and
    // tapping it pops back to more.
    open("tmb://contact");
    assertEquals(TmbToolbar.Icon.BACK, Taps.toolbar().getTmbNavIcon());
    Taps.navIcon(activity);
    assertTrue(current() instanceof TmbMoreFragment);

    // Back from another tab's root lands on home with tab 0 selected; a second back from home
    // finishes the activity.
    activity.onBackPressed();
    assertTrue(current() instanceof TmbHomeFragment);
    assertTrue(tab(0).isSelected());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  /**
   * Retapping the selected tab pops its stack to the very same fragment instance (assertSame, not
   * just the same class) and empties the back stack; a further tap keeps that instance.
   */
  @Test
  public void tappingTheTabShownAgainGoesBackToItsFirstScreen() throws Exception {
    startApp();
    tab(4).performClick();
    api.idle();
    Fragment more = current();
    open("tmb://contact");
    assertTrue(current() instanceof TmbContactFragment);

    tab(4).performClick();
    api.idle();
    assertSame(more, current());
    assertEquals(0, activity.getBackStackEntryCount());
    tab(4).performClick();
    api.idle();
    assertSame(more, current());
  }

  /**
   * Event 1005 is opened above home; tapping home must bring back the original home fragment,
   * whose list still has at least one row.
   */
  @Test
  public void homeTabTappedFromAnEventDetailShowsTheHomeFeed() throws Exception {
    startApp();
    Fragment home = current();
    open("tmb://event/1005");
    tab(0).performClick();
    api.idle();
    assertSame(home, current());
    assertTrue(shownList(home.getView()).getAdapter().getCount() > 0);
  }

  /**
   * The saved config has an empty elem, so the drawer falls back to its default menu: Featured,
   * Ticket shop, Pages and More appear and Settings does not. The finally block refreshes the app
   * so the server menu, with Settings, is back for the last check whatever happened above.
   */
  @Test
  public void drawerShowsTheServerMenuOrElseTheDefaultOne() throws Exception {
    startApp();
    try {
      // a refresh answer without a menu
      TmbConfig.readFromJsonAndSaveToCacheAndPref(TmbJSON.jsonWithJSONString("{\"status\":\"OK\",\"elem\":{}}"));
      Taps.navIcon(activity);
      assertTrue(texts().containsAll(java.util.Arrays.asList("Featured", "Ticket shop", "Pages", "More")));
      assertFalse(texts().contains("Settings"));
      Taps.item(menu(), "Featured");
      api.idle();
      assertTrue(current() instanceof TmbFeatureTabFragment);
    } finally {
      TmbMainAppManager.getInstance(activity).refreshApp(true);
      api.idle();
    }
    Taps.navIcon(activity);
    assertTrue(texts().contains("Settings"));
  }

  @Test
  public void toolbarFollowsTheScreen() throws Exception {
    startApp();
    // home: logo with the city; with several cities a tap on it picks the region
    ImageView logo = logoView(Taps.toolbar());
    // With several cities the logo tap opens the region picker titled Region; back then returns to
    // home before the next step.
    logo.performClick();
    api.idle();
    assertTrue(current() instanceof TmbRegionFragment);
    assertEquals("Region", Taps.toolbar().getTitle().toString());
    activity.onBackPressed();

    // an end point (interests) closes with its close icon
    open("tmb://interest");
    assertTrue(current() instanceof TmbInterestFragment);
    assertEquals(TmbToolbar.Icon.CLOSE, Taps.toolbar().getTmbNavIcon());
    Taps.navIcon(activity);
    assertTrue(current() instanceof TmbHomeFragment);

    // the search screen's own menu: saved searches
    tab(1).performClick();
    api.idle();
    assertTrue(current() instanceof TmbSearchFragment);
    // performIdentifierAction runs the item as if picked, without the toolbar's menu having to be
    // opened first.
    Taps.toolbar().getMenu().performIdentifierAction(R.id.action_search_fav, 0);
    api.idle();
    assertTrue(current() instanceof TmbBookmarkedSearchFragment);
    assertEquals(TmbToolbar.Icon.BACK, Taps.toolbar().getTmbNavIcon());
  }

  /**
   * Scans the toolbar's direct children for the ImageView whose drawable is the very object
   * getLogo returns (== identity, not equals), and fails the test when none matches.
   */
  private ImageView logoView(TmbToolbar toolbar) {
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View child = toolbar.getChildAt(i);
      if (child instanceof ImageView && ((ImageView) child).getDrawable() == toolbar.getLogo()) {
        return (ImageView) child;
      }
    }
    throw new AssertionError("no logo");
  }

  /**
   * The position is the child index in the bottom bar: 0 home, 1 search and 4 more, as the
   * fragment checks in the tests show.
   */
  private View tab(int position) {
    return ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(position);
  }

  private DrawerLayout drawer() {
    return activity.findViewById(R.id.drawer_layout);
  }

  /**
   * The drawer's menu entries live in this list, which Taps.item searches by row text.
   */
  private ListView menu() {
    return activity.findViewById(R.id.menu_root);
  }
}
