package com.branerex.jobs.search;

import static com.branerex.jobs.search.SearchUi.events;
import static com.branerex.jobs.search.SearchUi.list;
import static com.branerex.jobs.search.SearchUi.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import androidx.fragment.app.Fragment;
import com.branerex.app.AppTestBase;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Job 4: the home feed, its second page, and the searches its rows start. */
public class HomeFeedTest extends AppTestBase {

  @Test
  public void homeShowsItsBlocksLoadsPageTwoAndSearchesFromItsRows() throws Exception {
    startApp();
    Fragment home = current();
    ListView feed = list(home);
    List<String> rows = types(feed);
    // category buttons, the week block with the week timeline under it, sections, the keyword box
    // (the covers before them depend on the user's A/B group)
    assertEquals(Arrays.asList("CATS", "WEEK", "TIMELINE", "SECTION"),
        rows.subList(rows.indexOf("CATS"), rows.indexOf("CATS") + 4));
    assertTrue(rows.contains("KEYWORD"));
    // A trailing LOADING row means another page is still to come.
    assertEquals("LOADING", rows.get(rows.size() - 1));

    SearchUi.scrollToEnd(feed);
    SearchUi.settle(api);
    assertEquals(Arrays.asList("Weekend Craft Market", "Pottery Workshop for Beginners",
        "Chamber Strings at City Hall", "Family Science Fair", "Midnight Film Club: Noir Classics"), events(feed));
    rows = types(feed);
    // With page two in, there is no next page, so the LOADING row is gone and "More events" is
    // last.
    assertFalse(rows.contains("LOADING"));
    assertEquals("BUTTON", rows.get(rows.size() - 1));

    // the keyword box ignores an empty search; a word opens its results
    SearchUi.submit(SearchUi.show(feed, types(feed).indexOf("KEYWORD")), "");
    SearchUi.settle(api);
    // The same fragment is still shown: an empty search opened nothing.
    assertSame(home, current());
    SearchUi.submit(SearchUi.show(feed, types(feed).indexOf("KEYWORD")), "jazz");
    SearchUi.settle(api);
    assertTrue(current() instanceof TmbTitleResultFragment);
    assertEquals(Arrays.asList("Harbour Jazz Night"), events(list(current())));

    // a category button searches its category
    activity.onBackPressed();
    SearchUi.settle(api);
    // Looked up again after back, since home's list view may have been rebuilt.
    feed = list(current());
    SearchUi.tapText(SearchUi.show(feed, types(feed).indexOf("CATS")), "Music");
    SearchUi.settle(api);
    assertEquals(Arrays.asList("Harbour Jazz Night", "Chamber Strings at City Hall"), events(list(current())));
  }
}
