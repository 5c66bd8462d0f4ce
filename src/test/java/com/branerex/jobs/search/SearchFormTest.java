package com.branerex.jobs.search;

import static com.branerex.jobs.search.SearchUi.dialog;
import static com.branerex.jobs.search.SearchUi.dialogView;
import static com.branerex.jobs.search.SearchUi.events;
import static com.branerex.jobs.search.SearchUi.list;
import static com.branerex.jobs.search.SearchUi.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.view.search.TmbKeywordDialog;
import java.util.Arrays;
import org.junit.Test;

/** Job 5: the search form, its dialogs, and the search it builds. */
public class SearchFormTest extends AppTestBase {

  @Test
  public void formBuildsTheSearchFromItsDialogsAndIgnoresAnEmptyKeyword() throws Exception {
    startApp();
    SearchUi.bottomTab(activity, 1);
    settle(api);
    Fragment form = current();
    assertTrue(form instanceof TmbSearchFragment);

    // an empty keyword searches nothing: the dialog stays open over the form
    form.getView().findViewById(R.id.search_cell_keyword).performClick();
    settle(api);
    // The keyword cell opens a TmbKeywordDialog.
    TmbKeywordDialog keyword = (TmbKeywordDialog) dialog();
    // "jazz" is one of the keywords the refresh serves in the config.
    assertTrue(texts(dialogView()).contains("jazz"));  // the suggested keywords
    SearchUi.submit(dialogView(), "");
    settle(api);
    // An empty submit leaves the dialog open and opens no screen.
    assertTrue(keyword.isShowing());
    assertSame(form, current());
    SearchUi.tapText(dialogView(), "Close");
    settle(api);

    // advanced search: each dialog only fills in its cell, the button runs them together
    SearchUi.tapText(form.getView(), "Advanced search");
    settle(api);
    form.getView().findViewById(R.id.search_cell_people).performClick();
    settle(api);
    SearchUi.tapText(dialogView(), "Family");
    settle(api);
    form.getView().findViewById(R.id.search_cell_week).performClick();
    settle(api);
    SearchUi.tapText(dialogView(), "Tomorrow");
    settle(api);
    // Picking a choice closes the dialog but runs no search; only the search button does.
    assertFalse(dialog().isShowing());
    assertTrue(texts().contains("Family"));
    assertFalse(texts().contains("This week"));  // the day cell shows the chosen day

    form.getView().findViewById(R.id.search_button).performClick();
    settle(api);
    assertTrue(current() instanceof TmbTitleResultFragment);
    // Only the family events on the chosen day.
    assertEquals(Arrays.asList("Family Science Fair", "Weekend Craft Market"), events(list(current())));
  }
}
