/*
 * Checks the organiser pages: the list pages two entries at a time, searches through the toolbar's
 * search view, and comes back in full when the search closes. Its rows open an organiser's detail,
 * whose "More Past" row leads on to the search tab. Reading every row makes the list's loading row
 * show, which starts the next page; api.idle() then lets that page arrive before the rows are read
 * again. search and searchItem work on the toolbar of the current fragment, so they must be called
 * while the list is on screen.
 */
package com.branerex.jobs.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import androidx.appcompat.widget.SearchView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.BaseFragment;
import com.branerex.fragment.TmbPageListFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.tab.TmbSearchTabFragment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Job 13: organiser pages, their list (search and paging) and their detail. */
public class OrganiserPageTest extends AppTestBase {

  @Test
  public void pagesListPagesSearchesAndOpensAnOrganisersEvents() throws Exception {
    startApp();
    open("tmb://page");
    assertTrue(current() instanceof TmbPageListFragment);
    // two a page: the loading row at the end of the first page brings the second
    Rows.texts(Rows.list(current()));
    api.idle();
    // After the second page arrives, the three organisers are listed in the order the server sent
    // them.
    assertEquals(Arrays.asList("Branerex", "City Box Office", "Chasing Culture"), Rows.texts(Rows.list(current())));

    // A query that matches nothing replaces the rows with a no-match text.
    search("zzz");
    assertTrue(texts().contains("No page matches your search."));
    // The lower-case query matches a capitalised name, and only that organiser is listed.
    search("box office");
    assertEquals(Arrays.asList("City Box Office"), Rows.texts(Rows.list(current())));

    Rows.tap(Rows.list(current()), "City Box Office");
    api.idle();
    assertTrue(current() instanceof TmbPageDetailFragment);
    List<String> rows = Rows.texts(Rows.list(current()));
    assertEquals("City Box Office", rows.get(0));
    // Under each section header, the first text of the following row is the event name; the rest
    // of the row is dropped by the split.
    assertEquals("Chamber Strings at City Hall", rows.get(rows.indexOf("Upcoming") + 1).split(" \\| ")[0]);
    assertEquals("Spring Theatre Festival", rows.get(rows.indexOf("Past") + 1).split(" \\| ")[0]);

    // "More Past" opens the search tab, listing that organiser's past events.
    Rows.tap(Rows.list(current()), "More Past");
    api.idle();
    assertTrue(current() instanceof TmbSearchTabFragment);
    assertEquals("Spring Theatre Festival", Rows.texts(Rows.list(current())).get(0).split(" \\| ")[0]);

    // An unknown page id shows a not-found text.
    open("tmb://page/nobody");
    assertTrue(texts().contains("Page not found"));
  }

  /** Closing the search box brings back the whole list. */
  @Test
  public void closingTheSearchBringsBackEveryOrganiser() throws Exception {
    startApp();
    open("tmb://page");
    search("culture");
    assertEquals(Arrays.asList("Chasing Culture"), Rows.texts(Rows.list(current())));
    // Collapsing the search view ends the search, and the list loads again from its first page.
    searchItem().collapseActionView();
    api.idle();
    // As on the first opening, reading every row brings in the second page before the full list is
    // compared.
    Rows.texts(Rows.list(current()));
    api.idle();
    assertEquals(Arrays.asList("Branerex", "City Box Office", "Chasing Culture"), Rows.texts(Rows.list(current())));
  }

  private MenuItem searchItem() {
    // The search item lives in the toolbar menu of the current fragment, which must be a
    // BaseFragment here.
    return ((BaseFragment) current()).getTmbToolbar().getMenu().findItem(R.id.action_page_list_search);
  }

  /** Types query into the list's search box and submits it. */
  private void search(String query) throws InterruptedException {
    MenuItem item = searchItem();
    // The item is expanded before its action view is used; setQuery with true submits at once, as
    // if the user pressed search.
    item.expandActionView();
    ((SearchView) item.getActionView()).setQuery(query, true);
    api.idle();
  }
}
