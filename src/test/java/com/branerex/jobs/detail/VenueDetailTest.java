/*
 * Drives the app through venue detail screens by opening event links, tapping a venue in the
 * covers block and checking the rows of the venue list that loads. The first test follows the
 * venue's report row to the report screen, then opens a location link with an unknown id. The
 * second test checks the hours row, first collapsed to today's state and then expanded to the week
 * after a click.
 */
package com.branerex.jobs.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbReportFragment;
import com.branerex.fragment.request.TmbLocDetailFragment;
import com.branerex.view.listview.listitem.TmbEventDetailCoversBlock;
import com.branerex.view.listview.listitem.TmbLocDetailPeriod;
import com.branerex.view.listview.listitem.TmbLocDetailReport;
import java.util.List;
import org.junit.Test;

/** Job 10: venue detail. */
public class VenueDetailTest extends AppTestBase {

  @Test
  public void venueCoverOfAnEventOpensTheVenueWithAddressEventsAndReportRow() throws Exception {
    startApp();
    open("tmb://event/1");
    Rows.tapIn(Rows.list(current()), TmbEventDetailCoversBlock.class, "Harbour Arts Centre");
    // Each tap that loads a screen is followed by api.idle() before current() is checked.
    api.idle();

    assertTrue(current() instanceof TmbLocDetailFragment);
    ListView venue = Rows.list(current());
    List<String> rows = Rows.texts(venue);
    assertEquals("Harbour Arts Centre", rows.get(0));
    // The name and address share one row entry joined by a newline, while row 0 holds the name
    // alone.
    assertTrue(rows.contains("Harbour Arts Centre\n2 Harbour Road, Wan Chai"));
    assertTrue(Rows.indexOf(venue, "Harbour Jazz Night") >= 0);
    assertTrue(Rows.indexOf(venue, "Midnight Film Club: Noir Classics") >= 0);

    Rows.tapIn(venue, TmbLocDetailReport.class, "Report a mistake");
    api.idle();
    assertTrue(current() instanceof TmbReportFragment);
    assertTrue(texts().contains("Report: Harbour Arts Centre"));

    // A web link to location.php with an unknown lid still lands on the venue fragment, which
    // shows a not-found message.
    open("http://app.prd-server.example/v1/api/location.php?lid=9999");
    assertTrue(current() instanceof TmbLocDetailFragment);
    assertTrue(texts().contains("Venue not found"));
  }

  /** The hours row tells today's state in one line and opens to the week's hours on a tap. */
  @Test
  public void openingHoursShowTodayAndOpenToTheWeek() throws Exception {
    startApp();
    open("tmb://event/1002");
    Rows.tapIn(Rows.list(current()), TmbEventDetailCoversBlock.class, "Kowloon Park Plaza");
    api.idle();
    ListView allDay = Rows.list(current());
    // For an all-day venue the hours row yields exactly two strings, joined here with " | ".
    assertEquals("Open now | Open 24 hours",
        String.join(" | ", texts(Rows.row(allDay, Rows.indexOf(allDay, TmbLocDetailPeriod.class)))));

    open("tmb://event/1");
    Rows.tapIn(Rows.list(current()), TmbEventDetailCoversBlock.class, "Harbour Arts Centre");
    api.idle();
    ListView venue = Rows.list(current());
    View hours = Rows.row(venue, Rows.indexOf(venue, TmbLocDetailPeriod.class));
    // Collapsed, the row shows no day labels; performClick expands the same view in place.
    assertFalse(texts(hours).contains("Mon"));
    hours.performClick();
    List<String> week = texts(hours);
    // Labels and values alternate in the text list, so Mon's value is the entry right after it.
    assertTrue(week.toString(), week.contains("Mon") && week.get(week.indexOf("Mon") + 1).equals("Closed"));
    assertTrue(week.contains("10:00 - 22:00"));
    // each day's row holds one label and one value
    ViewGroup day = (ViewGroup) ((ViewGroup) hours.findViewById(R.id.tmb_loc_detail_item)).getChildAt(0);
    // Only the first day row under the expanded item is checked.
    assertEquals(2, day.getChildCount());
  }
}
