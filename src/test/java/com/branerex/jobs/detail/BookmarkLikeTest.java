/*
 * Exercises like, dislike and bookmark on an event's detail screen and checks each one twice: in
 * the action-bar row right after the tap, and again after the event is reopened, so the counts
 * come back from the server. The bookmark screen's Upcoming and Past tabs must then list the
 * bookmarked events. The action bar is the detail list's second row, read as fields separated by "
 * | ".
 */
package com.branerex.jobs.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.tab.TmbBookmarkTabFragment;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import org.junit.Test;
import org.robolectric.Shadows;

/** Job 16: bookmark, like and dislike on an event, and the bookmark tabs. */
public class BookmarkLikeTest extends AppTestBase {

  @Test
  public void likesDislikesAndBookmarksReachTheStandInAndTheBookmarkTabs() throws Exception {
    startApp();
    open("tmb://bookmark");
    assertTrue(current() instanceof TmbBookmarkTabFragment);
    assertTrue(texts().contains("No bookmarks yet."));

    open("tmb://event/1002");
    tapActionBar(R.id.tmbObj_like);
    // Like raises the first count from 31 to 32. Dislike then drops it back to 31 and raises the
    // second count to 1, so the two exclude each other.
    assertEquals("32 | 0 | 1 | Share", actionBar());
    tapActionBar(R.id.tmbObj_dislike);
    assertEquals("31 | 1 | 1 | Share", actionBar());
    // Bookmark is an options-menu item, not a view in the action-bar row, so it is clicked through
    // the activity's menu.
    Shadows.shadowOf(activity).clickMenuItem(R.id.action_bookmark);
    api.idle();
    open("tmb://event/1008");
    Shadows.shadowOf(activity).clickMenuItem(R.id.action_bookmark);
    api.idle();

    open("tmb://event/1002");
    // Reopening shows the same 31 | 1, so the like and dislike were stored by the server, not only
    // drawn on screen.
    assertEquals("31 | 1 | 1 | Share", actionBar());

    open("tmb://bookmark");
    assertEquals("Upcoming", selectedTab().getText());
    List<String> upcoming = Rows.texts(Rows.list(current()));
    // Event 1002 is listed under Upcoming and 1008 under Past, one on each tab.
    assertTrue(upcoming.get(0).startsWith("Weekend Craft Market | "));
    selectTab("Past");
    List<String> past = Rows.texts(Rows.list(current()));
    assertTrue(past.get(0).startsWith("Night Market Food Trail | "));
    // 2 upcoming rows + 2 past rows − 2 footers = 2 bookmarks.
    assertEquals(2, upcoming.size() + past.size() - 2); // each list ends with its footer row
  }

  /** A second tap takes back a like and a bookmark, on the stand-in too. */
  @Test
  public void secondTapTakesBackLikeAndBookmark() throws Exception {
    startApp();
    open("tmb://event/1002");
    tapActionBar(R.id.tmbObj_like);
    tapActionBar(R.id.tmbObj_like);
    // A second like returns the count to 31 instead of reaching 33.
    assertEquals("31 | 0 | 1 | Share", actionBar());
    Shadows.shadowOf(activity).clickMenuItem(R.id.action_bookmark);
    api.idle();
    Shadows.shadowOf(activity).clickMenuItem(R.id.action_bookmark);
    api.idle();

    open("tmb://event/1002");
    assertEquals("31 | 0 | 1 | Share", actionBar());
    open("tmb://bookmark");
    // The bookmark tapped twice is gone from the bookmark screen too.
    assertTrue(texts().contains("No bookmarks yet."));
  }

  private void tapActionBar(int item) throws InterruptedException {
    // Row 1 of the list is the action bar. The button is looked up inside that row's view, so the
    // tap acts on this event only.
    Rows.row(Rows.list(current()), 1).findViewById(item).performClick();
    api.idle();
  }

  private String actionBar() {
    return Rows.texts(Rows.list(current())).get(1);
  }

  private TabLayout tabs() {
    return current().getView().findViewById(R.id.tab_sliding_tabs);
  }

  private TabLayout.Tab selectedTab() {
    return tabs().getTabAt(tabs().getSelectedTabPosition());
  }

  private void selectTab(String name) throws InterruptedException {
    for (int i = 0; i < tabs().getTabCount(); i++) {
      if (name.contentEquals(tabs().getTabAt(i).getText())) tabs().getTabAt(i).select();
    }
    // Selecting a tab reloads its list, so idle waits before the rows are read.
    api.idle();
  }
}
