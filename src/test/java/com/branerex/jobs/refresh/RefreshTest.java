/*
 * Checks the refresh that runs on start and resume. It covers the config the refresh fills, that a
 * resume within the interval sends no second request, how answers are read (paging, equality,
 * error envelopes), and what happens while the server is down. refreshCalls counts refresh URLs in
 * the shared UiTestLog's API list, so the log must be in place before startApp. get sends one
 * request through TmbSyncConnection, and homePage parses its JSON into a page result.
 */
package com.branerex.jobs.refresh;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.manager.TmbMainAppManager;
import com.branerex.manager.network.TmbSyncConnection;
import com.branerex.model.TmbConfig;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbLocGroup;
import com.branerex.model.obj.TmbMenuItem;
import com.branerex.model.result.TmbEventDetailResult;
import com.branerex.model.result.TmbHomeResultPage;
import com.branerex.test.UiTestLog;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Job 23: the refresh on start and resume fills the app's config; the envelope and paging rules
 * under it, and what happens without the server.
 */
public class RefreshTest extends AppTestBase {

  @Test
  public void startRefreshFillsTheConfigAndResumeWithinTheIntervalDoesNotAskAgain() throws Exception {
    // Set before startApp; otherwise the start's refresh request would not be logged and counted.
    UiTestLog.setInstance(new UiTestLog());
    TmbConfig.readFromCacheAndSaveToPref(true); // the config as on a first start: nothing served yet
    startApp();

    TmbConfig config = TmbConfig.get();
    List<String> cities = new ArrayList<>();
    for (TmbCity c : config.mCities) cities.add(c.txt.en);
    List<String> places = new ArrayList<>();
    for (TmbLocGroup g : config.mLocGroups) places.add(g.name);
    List<String> menu = new ArrayList<>();
    // Menu titles are resolved through the activity.
    for (TmbMenuItem m : config.menus) menu.add(m.getTitle(activity));
    assertEquals(asList("Hong Kong", "Macau", "Taipei"), cities);
    assertEquals(asList("Hong Kong Island", "Kowloon", "New Territories"), places);
    assertEquals(asList("jazz", "concert", "workshop", "market", "film", "theatre"), config.mKeywords);
    assertEquals(asList("Home", "Search", "Tickets", "Pages", "Bookmarks", "Settings", "More"), menu);
    assertEquals(asList("home_cover"), config.mABTestKeys);
    assertEquals("branerex_android_popup", TmbConfig.getAd().confs.get(0).id);
    assertEquals(1, refreshCalls());

    // leaving the app and coming back within the refresh interval does not ask again
    controller.pause().stop().restart().resume();
    api.idle();
    assertEquals(1, refreshCalls());
  }

  @Test
  public void envelopeAndPagingRulesOnTheStandInsAnswers() throws Exception {
    startApp();
    TmbHomeResultPage one = homePage(1);
    TmbHomeResultPage two = homePage(2);
    assertNotEquals(one.mObjectsString, two.mObjectsString);
    // Equality compares page content, so fetching page 1 again equals the first fetch.
    assertEquals(one, homePage(1)); // the same page again counts as unchanged
    assertNotEquals(one, two);

    // an ERR answer: not ok, its message kept
    TmbSyncConnection err = get("/v1/api/event.php?eid=99999");
    assertFalse(err.mJson.isStatusOk());
    TmbEventDetailResult result = new TmbEventDetailResult.Factory()
        .fromRemote(err.mTmbConnection.absoluteURLString(), err.mJson);
    assertTrue(result.isError());
    assertEquals("Event not found", result.mErrorMessage);
  }

  @Test
  public void withoutTheServerTheConfigStaysAndAScreenOffersARetry() throws Exception {
    startApp();
    List<String> keywords = TmbConfig.get().mKeywords;

    api.server.stop();
    // true forces a refresh. With the server stopped it fails, and the earlier config must stay in
    // place.
    TmbMainAppManager.getInstance(activity).refreshApp(true);
    api.idle();
    assertEquals(keywords, TmbConfig.get().mKeywords);
    // Still seven menu items, as the served config had.
    assertEquals(7, TmbConfig.get().menus.size());
    open("tmb://event/1003");
    assertTrue(texts().contains("Tap to retry"));

    // the server is back: a tap on retry shows the screen
    api.server.start(api.port);
    current().getView().findViewById(R.id.requestView_retryView).performClick();
    api.idle();
    assertTrue(texts().contains("Chamber Strings at City Hall"));
  }

  private static int refreshCalls() {
    int n = 0;
    // contains matches each request whose URL holds the refresh path, counting each one once.
    for (String url : UiTestLog.sInstance.mApiLog) if (url.contains("/api/refresh.php")) n++;
    return n;
  }

  private TmbHomeResultPage homePage(int page) {
    TmbSyncConnection c = get("/v1/api/home.php?page=" + page);
    return new TmbHomeResultPage.Factory().fromRemote(c.mTmbConnection.absoluteURLString(), c.mJson);
  }

  private static TmbSyncConnection get(String path) {
    TmbSyncConnection c = new TmbSyncConnection();
    c.mTmbConnection.usrRequestGetPath(path);
    // Callers read mJson straight after get returns, so the answer must be in place once start
    // returns.
    c.start();
    return c;
  }
}
