package com.branerex.jobs.search;

import static com.branerex.jobs.search.SearchUi.dialog;
import static com.branerex.jobs.search.SearchUi.dialogView;
import static com.branerex.jobs.search.SearchUi.events;
import static com.branerex.jobs.search.SearchUi.list;
import static com.branerex.jobs.search.SearchUi.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.BaseFragment;
import com.branerex.fragment.TmbBookmarkedSearchFragment;
import com.branerex.manager.db.MainSQLiteOpenManager;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Job 7: saving searches with the star, the saved list, and the search history. */
public class SavedSearchesTest extends AppTestBase {

  @Before
  public void freshDatabase() {
    // the database helper is a static of the app; this test's app gets its own file
    MainSQLiteOpenManager.closeDb();
    MainSQLiteOpenManager.openDb();
  }

  /** From the search form: picks a choice in a cell's dialog, saves the results with the star, goes back. */
  private void searchAndSave(int cell, String choice) throws Exception {
    current().getView().findViewById(cell).performClick();
    settle(api);
    SearchUi.tapText(dialogView(), choice);
    settle(api);
    SearchUi.menu(R.id.action_favorite);
    settle(api);
    if (dialog() != null && dialog().isShowing()) {
      SearchUi.tapText(dialogView(), "OK");  // the first save explains itself
    }
    // Back to the form, so the next search starts from there.
    activity.onBackPressed();
    settle(api);
  }

  @Test
  public void starredSearchesAreListedReopenedAndTakenOffAgainAndTheHistoryKeepsThem() throws Exception {
    startApp();
    SearchUi.bottomTab(activity, 1);
    settle(api);
    searchAndSave(R.id.search_cell_cat, "Music");
    searchAndSave(R.id.search_cell_people, "Family");

    SearchUi.menu(R.id.action_search_fav);
    settle(api);
    assertTrue(current() instanceof TmbBookmarkedSearchFragment);
    List<String> shown = texts();
    // The form's searches have no mode, so their titles start with "Now".
    int music = shown.indexOf("Now, Music, Hong Kong");
    int family = shown.indexOf("Now, Family, Hong Kong");
    assertTrue(music >= 0 && family > music);  // in the order saved

    // a saved search reopens with its star lit; a second tap on the star takes it off the list
    SearchUi.tapText(current().getView(), "Now, Family, Hong Kong");
    settle(api);
    assertEquals(Arrays.asList("Family Science Fair", "Weekend Craft Market", "Chamber Strings at City Hall"),
        events(list(current())));
    // Filters compare by value: the same color and mode. Orange means the shown search is saved.
    assertEquals(orange(), starColor());
    SearchUi.menu(R.id.action_favorite);
    // Checked without settling: the tint changes as soon as the star is tapped.
    assertEquals(gray(), starColor());
    activity.onBackPressed();
    settle(api);
    assertTrue(texts().contains("Now, Music, Hong Kong"));
    assertFalse(texts().contains("Now, Family, Hong Kong"));

    // both searches were made in the form, so the history keeps both
    SearchUi.tapText(current().getView(), "Search history");
    settle(api);
    assertTrue(texts().contains("Now, Music, Hong Kong"));
    assertTrue(texts().contains("Now, Family, Hong Kong"));
  }

  private static ColorFilter starColor() {
    // Read from the static toolbar, whose menu holds the star.
    return BaseFragment.getTmbToolbarStatic().getMenu().findItem(R.id.action_favorite).getIcon().getColorFilter();
  }

  private ColorFilter orange() {
    return new PorterDuffColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
  }

  private ColorFilter gray() {
    return new PorterDuffColorFilter(activity.getResources().getColor(R.color.icon_gray), PorterDuff.Mode.SRC_ATOP);
  }
}
