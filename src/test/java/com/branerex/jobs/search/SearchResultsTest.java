package com.branerex.jobs.search;

import static com.branerex.jobs.search.SearchUi.dialogView;
import static com.branerex.jobs.search.SearchUi.events;
import static com.branerex.jobs.search.SearchUi.list;
import static com.branerex.jobs.search.SearchUi.settle;
import static com.branerex.jobs.search.SearchUi.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.result.TmbTitleResultFragment;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.Test;

/** Job 6: a result list over two pages, and a search that finds nothing. */
public class SearchResultsTest extends AppTestBase {

  @Test
  public void resultsLoadTheirSecondPageAndAnEmptySearchSaysSo() throws Exception {
    startApp();
    // home's last block: "More events"
    ListView feed = list(current());
    SearchUi.scrollToEnd(feed);
    settle(api);
    // The last BUTTON row of the fully loaded feed is "More events".
    SearchUi.tapRow(feed, types(feed).lastIndexOf("BUTTON"));
    settle(api);
    assertTrue(current() instanceof TmbTitleResultFragment);
    ListView results = list(current());
    // The count is the total over all pages, 6, while page one holds only 5.
    assertTrue(texts().contains("6 events found"));
    assertEquals(5, events(results).size());
    // A trailing LOADING row: page two is still to come.
    assertEquals("LOADING", types(results).get(types(results).size() - 1));

    SearchUi.scrollToEnd(results);
    settle(api);
    // every coming event once, the latest last (events on at the moment may come in either order)
    assertEquals(new TreeSet<>(Arrays.asList("Family Science Fair", "Harbour Jazz Night", "Weekend Craft Market",
        "Pottery Workshop for Beginners", "Midnight Film Club: Noir Classics", "Chamber Strings at City Hall")),
        new TreeSet<>(events(results)));
    assertEquals(6, events(results).size());
    // The latest event is last, so it is the one page two brings.
    assertEquals("Chamber Strings at City Hall", events(results).get(5));
    assertFalse(types(results).contains("LOADING"));

    // from the week block: people "On my own" finds nothing; the filter panel stays to change it
    activity.onBackPressed();
    settle(api);
    feed = list(current());
    SearchUi.show(feed, types(feed).indexOf("WEEK")).findViewById(R.id.tmb_home_ppl_digestItemView).performClick();
    settle(api);
    SearchUi.tapText(dialogView(), "On my own");
    settle(api);
    results = list(current());
    // Only the filter panel and the empty row remain. The panel stays so the filter can be
    // changed.
    assertEquals(Arrays.asList("DIGEST", "EMPTY"), types(results));
    assertTrue(texts().contains("Nothing matches your search."));
    assertTrue(texts().contains("On my own"));  // the panel's chip
  }
}
