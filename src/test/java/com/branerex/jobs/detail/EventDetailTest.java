/*
 * Checks the event detail screen. It reaches events either by tapping them in the home feed or by
 * opening tmb links, then reads the detail list row by row and follows its links to related
 * events, the organiser page, a blog cover and a video. Each tap is followed by api.idle() before
 * the next screen is read. cardButton looks at the bottom button outside the list, which shows or
 * hides according to the event's periods.
 */
package com.branerex.jobs.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.request.TmbBlogDetailFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.result.TmbRelatedEventResultFragment;
import com.branerex.view.listview.listitem.TmbCatButtonGroup;
import com.branerex.view.listview.listitem.TmbEventDetailCoversBlock;
import com.branerex.view.listview.listitem.TmbEventDetailPeriod;
import com.branerex.view.listview.listitem.TmbObjYouTube;
import java.util.List;
import org.junit.Test;
import org.robolectric.Shadows;

/** Job 9: event detail and related events. */
public class EventDetailTest extends AppTestBase {

  @Test
  public void eventTappedOnTheHomeFeedShowsItsDetailAndRelatedEvents() throws Exception {
    startApp();
    // Tapping the home feed row opens the event detail.
    Rows.tap(Rows.list(current()), "Weekend Craft Market");
    api.idle();

    assertTrue(current() instanceof TmbEventDetailFragment);
    List<String> rows = Rows.texts(Rows.list(current()));
    assertEquals("Weekend Craft Market", rows.get(0));
    // Row 1 joins the action row's texts in order: three counts followed by Share.
    assertEquals("31 | 0 | 1 | Share", rows.get(1));
    // Checked with contains so that only the time range and venue are fixed; on failure the row's
    // text is the message.
    assertTrue(rows.get(2), rows.get(2).contains(", 11am - 7pm | Kowloon Park Plaza"));
    assertEquals("Free", rows.get(3));
    assertEquals("By Branerex", rows.get(4));
    // The category button group must come after the five header rows checked above; the whole row
    // list is the failure message.
    assertTrue(rows.toString(), Rows.indexOf(Rows.list(current()), TmbCatButtonGroup.class) > 4);

    // The "More related events" row opens a result list, and one of its events opens a new detail.
    Rows.tap(Rows.list(current()), "More related events");
    api.idle();
    assertTrue(current() instanceof TmbRelatedEventResultFragment);
    ListView related = Rows.list(current());
    assertTrue(Rows.indexOf(related, "Family Science Fair") >= 0);
    Rows.tap(related, "Harbour Jazz Night");
    api.idle();
    assertEquals("Harbour Jazz Night", Rows.texts(Rows.list(current())).get(0));
    assertTrue(texts().contains("Buy tickets"));

    // An unknown event id shows a not-found text instead of the detail rows.
    open("tmb://event/99999");
    assertTrue(texts().contains("Event not found"));
  }

  /** Only normal periods make time-and-place rows; ticket-selling ones make the ticket button. */
  @Test
  public void periodsSplitIntoTimeRowsAndTheTicketButton() throws Exception {
    startApp();
    open("tmb://event/1002");
    // Event 1002 has an ordinary period, so a time-and-place row sits at position 2 and the card
    // button is hidden.
    assertEquals(2, Rows.indexOf(Rows.list(current()), TmbEventDetailPeriod.class));
    assertEquals(View.GONE, cardButton().getVisibility());

    // For event 1003, a ticket-selling period gives no time row and instead shows the card button
    // labelled "Buy tickets".
    open("tmb://event/1003");
    assertEquals(-1, Rows.indexOf(Rows.list(current()), TmbEventDetailPeriod.class));
    assertEquals(View.VISIBLE, cardButton().getVisibility());
    assertTrue(texts(cardButton()).contains("Buy tickets"));

    open("tmb://event/1005");
    // Event 1005's button shows "Reserve" instead.
    assertTrue(texts(cardButton()).contains("Reserve"));
  }

  /** The organiser row, a blog cover and the YouTube row open what they show. */
  @Test
  public void organiserBlogCoverAndVideoRowsOpenTheirTargets() throws Exception {
    startApp();
    // Registers a handler for the exact watch link so the package manager can resolve it when the
    // video row starts a view intent.
    Intent watch = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=dQw4w9WgXcQ"));
    Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(watch, browser());
    open("tmb://event/1003");
    Rows.tap(Rows.list(current()), TmbObjYouTube.class);
    // Takes the intent that the video row started; its data must be the watch link itself.
    Intent browse = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals("http://www.youtube.com/watch?v=dQw4w9WgXcQ", browse.getDataString());

    // The organiser row's first text is "By" followed by the organiser name, and tapping it opens
    // that organiser's page.
    Rows.tap(Rows.list(current()), "By City Box Office");
    api.idle();
    assertTrue(current() instanceof TmbPageDetailFragment);
    assertEquals("City Box Office", Rows.texts(Rows.list(current())).get(0));

    open("tmb://event/1");
    // The blog cover is a clickable view inside the covers row, so tapIn finds it by its title.
    Rows.tapIn(Rows.list(current()), TmbEventDetailCoversBlock.class, "Ten Things To Do This Weekend");
    api.idle();
    assertTrue(current() instanceof TmbBlogDetailFragment);
    assertEquals("Ten Things To Do This Weekend", Rows.texts(Rows.list(current())).get(0));
  }

  /** A browser app on the device. */
  private static ResolveInfo browser() {
    // Only the package and activity names are set, which is enough for the shadow package manager
    // to list this as a handler.
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.example.browser";
    info.activityInfo.name = "com.example.browser.Browser";
    return info;
  }

  /**
   * The card button belongs to the fragment's view, not to a list row, so it is found by id on
   * that view.
   */
  private View cardButton() {
    return current().getView().findViewById(R.id.tmbBottomCardButton);
  }
}
