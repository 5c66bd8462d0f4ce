/*
 * Drives the app's ad paths against the local API server, whose log of asked ad codes is the main
 * evidence: banners in list and detail rows, a served config that turns ads off per city, popups
 * limited by interval and count, fallback to a second network in a unit, and the placement of ad
 * rows by position. Ad loading runs on main-looper timers, so the waits advance virtual time as
 * well as polling for background answers. Tests that change shared app state (city, served ad
 * config, popup counters) put it back in finally blocks.
 */
package com.branerex.jobs.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import com.branerex.app.AppTestBase;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.manager.TmbMainAppManager;
import com.branerex.model.TmbConfig;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.util.TmbJSON;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.itemtype.ResultItem;
import com.branerex.view.listview.listitem.ItemView;
import com.lorvera.sdk.ad.LorveraBanner;
import com.lorvera.sdk.module.reload.LorveraReloadManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Shadows;

/** Job 25: banners of list and detail screens and popups through the bundled ad SDK and its server. */
public class AdsTest extends AppTestBase {

  /**
   * The ad codes sent to the server. Counting them in adRequests shows how many banners or popups
   * were asked for.
   */
  private static final String BANNER = "branerex_android_banner";
  private static final String POPUP = "branerex_android_popup";

  @Test
  public void listAndDetailAdRowsShowTheAdServersBanner() throws Exception {
    startApp();
    LorveraBanner home = scrollToAdRow(); // the home feed's ad row
    letAdsLoad();
    // The banner's WebView must have loaded the creative URL built from the SDK base URL and the
    // banner code.
    assertEquals(creative(BANNER), loadedUrl(home));
    open("tmb://event/1002");
    LorveraBanner detail = scrollToAdRow();
    letAdsLoad();
    assertEquals(creative(BANNER), loadedUrl(detail));
    // One banner request per screen. A second request from either screen would make this count 3.
    assertEquals(2, Collections.frequency(api.server.adRequests(), BANNER));
  }

  @Test
  public void whereTheServedConfigSwitchesAdsOffNoAdIsAsked() throws Exception {
    startApp();
    TmbCity hongKong = TmbCity.getCurrentCity();
    TmbAdController.updateLastPopupTime(); // no popup within the served interval either
    // Requests made during startApp are taken as the baseline, so only asks made after the city
    // change would break the last assertion.
    int asked = api.server.adRequests().size();
    try {
      TmbCity.setSavedCity(TmbConfig.get().mCities.get(2)); // Taipei: served without ads
      api.idle();
      // An empty confs list is how the served config turns ads off. With it, neither the feed nor
      // the detail list gets an AD row.
      assertTrue(TmbConfig.getAd().confs.isEmpty());
      assertFalse(rowTypes().contains("AD"));
      open("tmb://event/1002");
      assertFalse(rowTypes().contains("AD"));
      // Scrolling to the end and waiting through the banner timers confirms that no ad is asked
      // for anywhere, not just that no AD rows are shown.
      list().setSelection(list().getAdapter().getCount() - 1);
      letAdsLoad();
      assertEquals(asked, api.server.adRequests().size());
    } finally {
      // The original city is set back and its config awaited, so later tests do not start in the
      // no-ads city.
      TmbCity.setSavedCity(hongKong);
      api.idle();
    }
  }

  @Test
  public void popupOnAScreenChangeKeepsItsIntervalAndCount() throws Exception {
    startApp();
    try {
      LorveraReloadManager.getInstance().removeResumeInterstitial();
      // an ad unit naming no network (as served where ads are off): the popup path runs, asks nobody
      serveAdConfig("[]");
      // Each phase resets the popup count and stamps the last popup time, so the interval is
      // measured from this point.
      TmbAdController.resetPopupCount();
      TmbAdController.updateLastPopupTime();
      api.idle(); // the 1 s interval passes
      open("tmb://event/1002");
      // With no network in the unit the popup path runs but asks the server for nothing.
      assertEquals(0, popupsAsked());

      serveAdConfig("[{\"net\":\"lorvera\",\"id\":\"" + POPUP + "\"}]");
      TmbAdController.resetPopupCount();
      TmbAdController.updateLastPopupTime();
      open("tmb://event/1003"); // within the interval
      assertEquals(0, popupsAsked());
      api.idle();
      // The api.idle above slept 40 × 50 ms = 2 s of wall time, which is past the interval, so
      // this screen change asks for one popup.
      open("tmb://event/1004");
      assertEquals(1, popupsAsked());
      api.idle();
      open("tmb://event/1005"); // one popup until the count is reset
      assertEquals(1, popupsAsked());
    } finally {
      // the popup's page never finishes loading here: its load timeout ends it
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
      LorveraReloadManager.getInstance().removeResumeInterstitial();
      TmbMainAppManager.getInstance(activity).refreshApp(true);
      api.idle();
    }
  }

  @Test
  public void aNoAdAnswerHandsTheSlotToTheNextNetwork() throws Exception {
    startApp();
    // An empty vertical slot added to the activity lets the controller fill a banner outside any
    // list.
    LinearLayout slot = new LinearLayout(activity);
    slot.setOrientation(LinearLayout.VERTICAL);
    activity.addContentView(slot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // The first conf's code is asked for but gets no ad. The controller then moves on to the
    // second conf, whose text, image and link are given inline rather than fetched.
    TmbAdUnit unit = TmbAdUnit.adWithJson(TmbJSON.jsonWithJSONString("{\"confs\":["
        + "{\"net\":\"lorvera\",\"id\":\"branerex_android_unsold\"},"
        + "{\"net\":\"branerex\",\"txt\":\"Find things to do\",\"img\":\"/pic/ad/house_banner.png\",\"url\":\"tmb://search?m=f\"}]}"));
    new TmbAdController(activity, current()).requestBanner(unit, slot);
    letAdsLoad();

    // Both effects are checked: the first network was really asked, and the second conf's text
    // ended up in the slot.
    assertTrue(api.server.adRequests().contains("branerex_android_unsold"));
    assertTrue(texts(slot).contains("Find things to do"));
  }

  @Test
  public void adUnitsLandAtTheirPlacesInAPage() {
    List<ItemView.Data> rows = new ArrayList<>();
    // A page of four event rows. The offset argument below is 0, so positions count from this
    // page's first row.
    for (int i = 0; i < 4; i++) rows.add(new ItemView.Data(ResultItem.EVENT, null, null));
    List<TmbAdUnit> ads = asList(unitAt(1), unitAt(3), unitAt(9));
    // Worked trace: pos 1 goes after one served row and pos 3 after three, so the ads land at
    // indexes 1 and 4 of the six-row result. Pos 9 lies past the four rows and is dropped. The
    // call returns true because ads were placed.
    assertTrue(TmbListView.addAdToItemViews(rows, 0, ads, ResultItem.AD, null));
    List<Object> types = new ArrayList<>();
    for (ItemView.Data d : rows) types.add(d.mViewType);
    // positions count in the page as served; one beyond the page is left out
    assertEquals(asList(ResultItem.EVENT, ResultItem.AD, ResultItem.EVENT, ResultItem.EVENT, ResultItem.AD,
        ResultItem.EVENT), types);
    // An empty page takes no ads and the call reports false.
    assertFalse(TmbListView.addAdToItemViews(new ArrayList<ItemView.Data>(), 0, ads, ResultItem.AD, null));
  }

  /**
   * An ad unit at the given pos with a single banner conf.
   */
  private static TmbAdUnit unitAt(int pos) {
    return TmbAdUnit.adWithJson(TmbJSON.jsonWithJSONString(
        "{\"pos\":" + pos + ",\"confs\":[{\"net\":\"lorvera\",\"id\":\"" + BANNER + "\"}]}"));
  }

  /** The refresh answer's ad unit with a popup interval of one second. */
  private static void serveAdConfig(String confs) {
    // Only the ad element of an OK answer is given. The confs text is inserted raw, so "[]" yields
    // a popup unit that names no network.
    TmbConfig.readFromJsonAndSaveToCacheAndPref(TmbJSON.jsonWithJSONString(
        "{\"status\":\"OK\",\"elem\":{\"ad\":{\"form\":\"popup\",\"intv\":1,\"confs\":" + confs + "}}}"));
  }

  private int popupsAsked() {
    // Counts over the whole test, so each popup assertion is cumulative.
    return Collections.frequency(api.server.adRequests(), POPUP);
  }

  private static String creative(String code) {
    // The expected URL depends on the lorvera.sdk.baseUrl system property being set for the test
    // JVM.
    return System.getProperty("lorvera.sdk.baseUrl") + "creative?k=" + code;
  }

  /** The banner's visibility timer asks for the ad; the answer is rendered on the main looper. */
  private void letAdsLoad() throws InterruptedException {
    // Each round moves the main looper's clock on by one second and then polls for about two
    // seconds of real time. Three rounds give the banner's timer 3 s of virtual time to fire and
    // its answer time to render.
    for (int i = 0; i < 3; i++) {
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      api.idle();
    }
  }

  private AbsListView list() {
    // The first list in the current fragment's view, which may be a ListView or a GridView.
    return find(current().getView(), AbsListView.class);
  }

  private List<String> rowTypes() {
    List<String> types = new ArrayList<>();
    Adapter adapter = list().getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Every adapter item must be an ItemView.Data. Its view type is turned into text so rows can
      // be matched against "AD".
      types.add(String.valueOf(((ItemView.Data) adapter.getItem(i)).mViewType));
    }
    return types;
  }

  /** Scrolls the screen's list to its first ad row and returns the banner in it. */
  private LorveraBanner scrollToAdRow() throws InterruptedException {
    AbsListView list = list();
    // Precondition: the list has an AD row. With none, indexOf gives -1 and the getItem call below
    // fails.
    int row = rowTypes().indexOf("AD");
    list.setSelection(row);
    api.idle();
    // The banner is searched for in the row data's own view, not in a list child, so it is found
    // whatever child position shows the row.
    return find(((ItemView.Data) list.getAdapter().getItem(row)).mView, LorveraBanner.class);
  }

  private static String loadedUrl(LorveraBanner banner) {
    // The banner draws into a WebView, and the shadow records the last URL that WebView loaded.
    return Shadows.shadowOf(find(banner, WebView.class)).getLastLoadedUrl();
  }
}
