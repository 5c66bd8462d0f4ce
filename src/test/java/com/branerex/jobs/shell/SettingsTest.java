package com.branerex.jobs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import com.branerex.activity.BaseActivity;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbInterestFragment;
import com.branerex.fragment.TmbRegionFragment;
import com.branerex.fragment.TmbSettingFragment;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.Lang;
import com.branerex.view.setting.TmbSearchHistorySettingRow;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 28: settings (region, language, interests, search history), from the app's start. */
public class SettingsTest extends AppTestBase {

  @Test
  public void settingsShowTheRegionAndKeepInterestsAndSearchHistory() throws Exception {
    startApp();
    Taps.navIcon(activity);
    // Settings is reached through the drawer here, so the idle lets the switch finish before the
    // front fragment is checked.
    Taps.item((ListView) activity.findViewById(R.id.menu_root), "Settings");
    api.idle();
    assertTrue(current() instanceof TmbSettingFragment);
    assertTrue(texts().containsAll(Arrays.asList("Language and region", "Region", "Hong Kong")));

    open("tmb://interest");
    // Art and Kids, once confirmed, are stored as ar,ki, and reopening interests must show both
    // tiles still checked.
    Taps.item(grid(), "Art");
    Taps.item(grid(), "Kids");
    activity.findViewById(R.id.interest_button).performClick();
    api.idle();
    assertTrue(current() instanceof TmbSettingFragment);
    assertEquals("ar,ki", interests());
    open("tmb://interest");
    assertTrue(Taps.checked(grid(), "Art"));
    assertTrue(Taps.checked(grid(), "Kids"));
    activity.onBackPressed();

    // Opens the settings page holding the search history row directly, without a link; history
    // starts enabled.
    TmbScreenManager.handleScreen(TmbUrl.Screen.SETTING_MORE, null);
    api.idle();
    TmbSearchHistorySettingRow history = historyRow();
    assertTrue(history.isChecked());
    // One tap on the checked row turns history off at once, and the page opened again must show
    // the row unchecked.
    history.performClick();
    assertFalse(TmbSearchHistorySettingRow.isSearchHistoryEnable());
    activity.onBackPressed();
    TmbScreenManager.handleScreen(TmbUrl.Screen.SETTING_MORE, null);
    api.idle();
    assertFalse(historyRow().isChecked());
  }

  @Test
  public void leavingInterestsByTheCloseIconKeepsTheEarlierChoice() throws Exception {
    startApp();
    open("tmb://interest");
    // Music is confirmed first so a stored choice exists; the second visit unpicks Music and adds
    // Food, then leaves by the navigation icon, which must discard both taps and keep mu.
    Taps.item(grid(), "Music");
    activity.findViewById(R.id.interest_button).performClick();
    api.idle();

    open("tmb://interest");
    Taps.item(grid(), "Music");
    Taps.item(grid(), "Food");
    Taps.navIcon(activity);
    assertFalse(current() instanceof TmbInterestFragment);
    assertEquals("mu", interests());
  }

  @Test
  public void historyTabAsksToTurnSearchHistoryBackOn() throws Exception {
    startApp();
    TmbScreenManager.handleScreen(TmbUrl.Screen.SETTING_MORE, null);
    api.idle();
    // History is switched off first so that the history tab has something to ask; its positive
    // answer must turn the setting back on.
    historyRow().performClick();
    activity.onBackPressed();

    // saved searches, from the search tab's toolbar
    ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
    api.idle();
    Taps.toolbar().getMenu().performIdentifierAction(R.id.action_search_fav, 0);
    api.idle();
    ((ViewGroup) activity.findViewById(R.id.bookmarkedSearch_tabBar)).getChildAt(1).performClick();
    api.idle();
    AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(ask.isShowing());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    api.idle();
    assertTrue(TmbSearchHistorySettingRow.isSearchHistoryEnable());

    TmbScreenManager.handleScreen(TmbUrl.Screen.SETTING_MORE, null);
    api.idle();
    assertTrue(historyRow().isChecked());
  }

  @Test
  public void languageAndRegionScreensChangeTheCityAndTheLanguage() throws Exception {
    startApp();
    try {
      // Picking Macau on the region screen returns to home and changes the current city's rg code
      // to mo, which the settings page then shows.
      TmbScreenManager.handleScreen(TmbUrl.Screen.REGION, "home");
      api.idle();
      assertTrue(current() instanceof TmbRegionFragment);
      Taps.item((ListView) activity.findViewById(R.id.region_listView), "Macau");
      api.idle();
      assertTrue(current() instanceof TmbHomeFragment);
      assertEquals("mo", TmbCity.getCurrentCity().rg);
      open("tmb://setting");
      assertTrue(texts().contains("Macau"));

      // The language pick recreates the activity, so the Chinese title is read from the returned
      // activity, not the test's field.
      BaseActivity rebuilt = pickLanguage("繁體中文");
      assertEquals(Lang.ZH_HK, TmbUsr.userDefaultsStringForKey(RuntimeEnvironment.getApplication(), "/usr/lang"));
      assertTrue(texts(rebuilt).contains("語言"));  // the screen's title, now in Chinese
    } finally {
      // Runs even when an assertion fails, so later tests start again in Hong Kong.
      TmbCity.setSavedCity(TmbCity.cityWith("hk", null));  // the saved city is a static of the app
    }
  }

  @Test
  public void eachLanguagePickTakesEffectBothWays() throws Exception {
    startApp();
    // Two rounds of Chinese then English show that a pick still takes effect after earlier
    // switches, in both directions.
    for (int i = 0; i < 2; i++) {
      assertTrue(texts(pickLanguage("繁體中文")).contains("主頁"));  // the bottom bar's Home
      assertTrue(texts(pickLanguage("English")).contains("Home"));
    }
  }

  /** Picks a language on the language screen; returns the activity rebuilt in it. */
  private BaseActivity pickLanguage(String name) throws Exception {
    // The list is looked up in sCurrentActivity because after an earlier pick the test's activity
    // field is stale; idling the main looper lets the recreation run before the new activity is
    // returned.
    open("tmb://lang");
    Taps.item((ListView) BaseActivity.sCurrentActivity.findViewById(R.id.lang_listView), name);
    api.idle();
    shadowOf(Looper.getMainLooper()).idle();
    return BaseActivity.sCurrentActivity;
  }

  private GridView grid() {
    return activity.findViewById(R.id.interest_gridView);
  }

  /**
   * Only direct children of the front fragment's root view are searched, so the row must sit at
   * that level; otherwise the test fails.
   */
  private TmbSearchHistorySettingRow historyRow() {
    ViewGroup root = (ViewGroup) current().getView();
    for (int i = 0; i < root.getChildCount(); i++) {
      if (root.getChildAt(i) instanceof TmbSearchHistorySettingRow) {
        return (TmbSearchHistorySettingRow) root.getChildAt(i);
      }
    }
    throw new AssertionError("no search history row");
  }

  /**
   * Interest codes as stored, joined by commas: ar,ki for Art and Kids, mu for Music alone.
   */
  private static String interests() {
    return TmbUsr.userDefaultsStringForKey(RuntimeEnvironment.getApplication(), "/usr/cs");
  }
}
