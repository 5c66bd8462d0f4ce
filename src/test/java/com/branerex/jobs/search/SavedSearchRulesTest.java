package com.branerex.jobs.search;

import static com.branerex.jobs.search.SearchUi.dialog;
import static com.branerex.jobs.search.SearchUi.dialogView;
import static com.branerex.jobs.search.SearchUi.list;
import static com.branerex.jobs.search.SearchUi.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbBookmarkedSearchFragment;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.model.obj.TmbBookmark;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Rules of the saved searches (MainSQLiteOpenManager): order, editing, one entry per search. */
public class SavedSearchRulesTest extends AppTestBase {

  @Before
  public void freshDatabase() {
    // the database helper is a static of the app; this test's app gets its own file
    MainSQLiteOpenManager.closeDb();
    MainSQLiteOpenManager.openDb();
  }

  /** Opens the results of a link and taps their star. */
  private void save(String url) throws Exception {
    open(url);
    SearchUi.menu(R.id.action_favorite);
    settle(api);
    // Only some saves show an explaining dialog, so it is dismissed when present.
    if (dialog() != null && dialog().isShowing()) {
      SearchUi.tapText(dialogView(), "OK");
    }
  }

  private List<String> savedTitles() {
    List<String> out = new ArrayList<>();
    // Reads the database rather than the list, so the order checks see the stored order.
    for (TmbBookmark b : MainSQLiteOpenManager.getBookmarkFavs()) out.add(b.txt);
    return out;
  }

  /** The text of saved row i as the list shows it. */
  private static String rowText(ListView saved, int i) {
    return ((TextView) SearchUi.show(saved, i).findViewById(R.id.bookmark_text)).getText().toString();
  }

  @Test
  public void editModeMovesAndRemovesSavedSearchesAndOpensNone() throws Exception {
    startApp();
    save("tmb://search?m=f&c=mu");
    save("tmb://search?m=f&cp=fa");
    save("tmb://search?m=p");
    SearchUi.bottomTab(activity, 1);
    settle(api);
    SearchUi.menu(R.id.action_search_fav);
    settle(api);
    ListView saved = list(current());
    assertEquals(3, saved.getAdapter().getCount());
    // Rows are in the order saved, so the music search comes first.
    assertEquals("Music, Hong Kong", rowText(saved, 0));

    SearchUi.menu(R.id.action_edit);
    // Row 2 is the past search. Moving it up swaps it with the family search.
    View past = SearchUi.show(saved, 2);
    past.findViewById(R.id.bookmark_up).performClick();
    assertEquals(Arrays.asList("Music, Hong Kong", "Past, Hong Kong", "Family, Hong Kong"), savedTitles());
    SearchUi.show(saved, 0).findViewById(R.id.bookmark_down).performClick();
    assertEquals(Arrays.asList("Past, Hong Kong", "Music, Hong Kong", "Family, Hong Kong"), savedTitles());
    // The list view follows the stored order after each move.
    assertEquals("Past, Hong Kong", rowText(saved, 0));

    SearchUi.show(saved, 0).performClick();  // while editing a tap opens nothing
    settle(api);
    // Still on the saved list, not a result screen.
    assertTrue(current() instanceof TmbBookmarkedSearchFragment);
    SearchUi.show(saved, 0).findViewById(R.id.bookmark_remove).performClick();
    // Removing a row takes it out of the database and the list at once.
    assertEquals(Arrays.asList("Music, Hong Kong", "Family, Hong Kong"), savedTitles());
    assertEquals(2, saved.getAdapter().getCount());
  }

  @Test
  public void aSearchIsOneSavedSearchWhateverPageOrReferrerItWasSavedFrom() throws Exception {
    startApp();
    open("tmb://search?m=f");
    SearchUi.scrollToEnd(list(current()));
    settle(api);
    // At this point the results show page two.
    SearchUi.menu(R.id.action_favorite);  // saved while showing page two
    settle(api);
    // The same search as saved, but with a ref. Since the star takes it off, neither page nor ref
    // makes it a different saved search.
    open("tmb://search?ref=home&m=f");
    SearchUi.menu(R.id.action_favorite);  // the same search: the star takes it off again
    assertEquals(0, savedTitles().size());
  }
}
