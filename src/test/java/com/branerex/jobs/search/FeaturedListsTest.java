/*
 * Walks the app from its third bottom tab through the featured page tabs, then to an organiser
 * page's recommendations, and checks each list's event titles against the test server's data.
 * Every tap, page switch or scroll is followed by settle(api) before a list is read.
 */
package com.branerex.jobs.search;

import static com.branerex.jobs.search.SearchUi.events;
import static com.branerex.jobs.search.SearchUi.list;
import static com.branerex.jobs.search.SearchUi.settle;
import static com.branerex.jobs.search.SearchUi.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.branerex.app.AppTestBase;
import com.branerex.fragment.tab.TmbFeatureTabFragment;
import com.branerex.fragment.tab.TmbPushTabFragment;
import java.util.Arrays;
import org.junit.Test;

/** Job 8: the featured tabs (recommended, popular, new) and an organiser's recommendations. */
public class FeaturedListsTest extends AppTestBase {

  @Test
  public void featuredTabsListTheirEventsAndAnOrganisersPastRecommendationsAreEmpty() throws Exception {
    startApp();
    SearchUi.bottomTab(activity, 2);
    settle(api);
    // Bottom tab index 2 must open a TmbFeatureTabFragment, whose first page tab is the
    // recommended list.
    assertTrue(current() instanceof TmbFeatureTabFragment);
    assertEquals(Arrays.asList("Harbour Jazz Night", "Pottery Workshop for Beginners", "Chamber Strings at City Hall"),
        events(list(current())));

    // popular: most viewed first, over two pages
    SearchUi.pageTab(current(), 1);
    settle(api);
    ListView popular = list(current());
    assertEquals(Arrays.asList("Harbour Jazz Night", "Weekend Craft Market", "Chamber Strings at City Hall",
        "Pottery Workshop for Beginners", "Family Science Fair"), events(popular));
    // Page one holds the five events above, so the first event of page two lands at index 5.
    SearchUi.scrollToEnd(popular);
    settle(api);
    assertEquals("Midnight Film Club: Noir Classics", events(popular).get(5));

    // new: newest first
    SearchUi.pageTab(current(), 2);
    settle(api);
    assertEquals("Family Science Fair", events(list(current())).get(0));

    // an organiser's recommendations: two coming, none past
    open("tmb://page?tid=branerex");
    ListView page = list(current());
    // lastIndexOf picks the last BUTTON row of the organiser page and passes over any earlier
    // BUTTON rows.
    SearchUi.tapRow(page, types(page).lastIndexOf("BUTTON"));  // "More Recommended"
    settle(api);
    assertTrue(current() instanceof TmbPushTabFragment);
    assertEquals(Arrays.asList("Harbour Jazz Night", "Pottery Workshop for Beginners"), events(list(current())));
    TmbPushTabFragment recommended = (TmbPushTabFragment) current();
    // Page tab 0 is checked for the empty message, and getCurrentFragment is read after the switch
    // so the text comes from the tab now shown.
    SearchUi.pageTab(recommended, 0);
    settle(api);
    assertTrue(texts(recommended.getCurrentFragment().getView()).contains("Nothing matches your search."));
  }
}
