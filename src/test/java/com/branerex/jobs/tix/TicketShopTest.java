package com.branerex.jobs.tix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import com.branerex.app.R;
import com.branerex.fragment.request.TmbTicketingCatFragment;
import com.branerex.fragment.tab.TmbTicketingTabFragment;
import org.junit.Test;

/** Job 17: the ticket shop's categories, its on-sale / coming-soon lists and their keyword filter. */
public class TicketShopTest extends TixTestBase {

  /** Picks an entry of the keyword filter (the toolbar's filter item). */
  private AlertDialog openFilter() throws Exception {
    tapMenu(R.id.action_filter);
    // The filter is the latest dialog shown, a list with Cancel as its last entry.
    return (AlertDialog) dialog();
  }

  /** The texts of the tab shown (the other tab's page stays laid out beside it). */
  private java.util.List<String> pageTexts() {
    return texts(((TmbTicketingTabFragment) current()).getCurrentFragment().getView());
  }

  /**
   * Positions match dialogTexts(): 0 Concerts, 1 Theatre, 2 Workshops, 3 Cancel.
   */
  private void pick(AlertDialog filter, int which) throws Exception {
    ListView list = filter.getListView();
    list.performItemClick(list.getChildAt(which), which, list.getItemIdAtPosition(which));
    api.idle();
  }

  @Test
  public void categoriesOpenAListWhoseKeywordFilterChangesIt() throws Exception {
    startApp();
    tapBottomTab("Ticket shop");
    assertTrue(current() instanceof TmbTicketingCatFragment);
    assertTrue(texts().containsAll(asList("Concerts", "Theatre", "Workshops")));

    tapRow("Concerts");
    assertTrue(current() instanceof TmbTicketingTabFragment);
    assertEquals("Concerts", toolbar().getTitle().toString());
    assertTrue(texts().containsAll(asList("On sale", "Coming soon")));
    assertTrue(pageTexts().contains("Chamber Strings at City Hall"));

    AlertDialog filter = openFilter();
    assertEquals(asList("Concerts", "Theatre", "Workshops", "Cancel"), dialogTexts());
    // the keyword already chosen: the dialog stays and nothing reloads
    pick(filter, 0);
    assertTrue(filter.isShowing());
    pick(filter, 2);
    assertFalse(filter.isShowing());
    assertEquals("Workshops", toolbar().getTitle().toString());
    assertTrue(pageTexts().contains("Pottery Workshop for Beginners"));
    assertFalse(pageTexts().contains("Chamber Strings at City Hall"));
  }

  @Test
  public void theChosenKeywordCarriesToTheOtherTabAndAKeywordWithNothingOnSaleSaysSo() throws Exception {
    startApp();
    tapBottomTab("Ticket shop");
    tapRow("Concerts");
    pick(openFilter(), 2);

    // The keyword picked on the first tab must filter the second one too.
    tapText("Coming soon");
    assertTrue(pageTexts().contains("Pottery Workshop for Beginners"));
    assertFalse(pageTexts().contains("Chamber Strings at City Hall"));

    // the theatre festival is over: nothing of it is on sale or coming
    pick(openFilter(), 1);
    assertEquals("Theatre", toolbar().getTitle().toString());
    // The empty message must be the page's only text.
    assertEquals(asList("Nothing matches your search."), pageTexts());
    assertNull(dialog());
  }
}
