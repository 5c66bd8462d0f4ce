/*
 * Three end-to-end checks on result screens, each from a fresh app start. The first is a page
 * request that fails while the test server is stopped and is then retried once it is back. The
 * second is the tabs of a day picked on the home timeline. The third is the filter panel's chips
 * adding and dropping criteria until nothing is left and the app returns to home.
 */
package com.branerex.jobs.search;

import static com.branerex.jobs.search.SearchUi.dialogView;
import static com.branerex.jobs.search.SearchUi.events;
import static com.branerex.jobs.search.SearchUi.list;
import static com.branerex.jobs.search.SearchUi.settle;
import static com.branerex.jobs.search.SearchUi.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.tab.TmbDateTabFragment;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.Test;

/** Rules of the result screens: retrying a failed page, the date screen's tabs, the filter panel. */
public class ResultRulesTest extends AppTestBase {

  @Test
  public void aPageThatFailsShowsARetryRowThatLoadsItAgain() throws Exception {
    startApp();
    open("tmb://search?m=f");
    ListView results = list(current());
    // The server stops once page one is shown, so the request for page two fails and the list ends
    // in a RETRY row with only the first five events.
    api.server.stop();
    SearchUi.scrollToEnd(results);
    settle(api);
    assertEquals("RETRY", types(results).get(types(results).size() - 1));
    assertEquals(5, events(results).size());

    // The server restarts on api.port before the retry button in the last row, the RETRY row, is
    // clicked, so the reload reaches it and appends a sixth event.
    api.server.start(api.port);
    SearchUi.show(results, types(results).size() - 1).findViewById(R.id.loadingRetry_retry).performClick();
    settle(api);
    assertEquals(6, events(results).size());
    assertEquals("Chamber Strings at City Hall", events(results).get(5));
  }

  @Test
  public void aDayFromTheTimelineListsAllEventsAndWalkInsOnTheirOwnTab() throws Exception {
    startApp();
    ListView feed = list(current());
    SearchUi.tapText(SearchUi.show(feed, types(feed).indexOf("TIMELINE")), "Tomorrow");
    settle(api);
    assertTrue(current() instanceof TmbDateTabFragment);
    // The events are compared as sets so their order does not matter, while the second tab's list
    // is compared in order.
    assertEquals(new TreeSet<>(Arrays.asList("Family Science Fair", "Harbour Jazz Night", "Weekend Craft Market")),
        new TreeSet<>(events(list(current()))));
    SearchUi.pageTab(current(), 1);
    settle(api);
    assertEquals(Arrays.asList("Family Science Fair", "Weekend Craft Market"), events(list(current())));
  }

  @Test
  public void theFilterPanelAddsAndRemovesFiltersAndLeavesWhenNoneIsLeft() throws Exception {
    startApp();
    ListView feed = list(current());
    // Picking Tomorrow from the week block's date dialog opens a result screen whose row 0 is the
    // filter panel used below.
    SearchUi.show(feed, types(feed).indexOf("WEEK")).findViewById(R.id.tmb_home_time_digestItemView).performClick();
    settle(api);
    SearchUi.tapText(dialogView(), "Tomorrow");
    settle(api);
    // add a category from the panel: the same day, music only
    View panel = SearchUi.show(list(current()), 0);
    panel.findViewById(R.id.tmb_home_cat_digestItemView).performClick();
    settle(api);
    SearchUi.tapText(dialogView(), "Music");
    settle(api);
    assertEquals(Arrays.asList("Harbour Jazz Night"), events(list(current())));

    // without the day: all coming music
    panel = SearchUi.show(list(current()), 0);
    // Row 0 is looked up again before each chip tap rather than reusing the view from the earlier
    // search.
    panel.findViewById(R.id.digest_chip_time_item).findViewById(R.id.digest_chip_unselect_view).performClick();
    settle(api);
    assertEquals(Arrays.asList("Harbour Jazz Night", "Chamber Strings at City Hall"), events(list(current())));

    // without the category nothing is left to search by: back to home
    panel = SearchUi.show(list(current()), 0);
    panel.findViewById(R.id.digest_chip_cat_item).findViewById(R.id.digest_chip_unselect_view).performClick();
    settle(api);
    assertTrue(current() instanceof TmbHomeFragment);
  }
}
