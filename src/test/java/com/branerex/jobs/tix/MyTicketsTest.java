/*
 * Checks the "my tickets" screens: orders listed per event with ticket counts, a ticket pager with
 * its position label, and the count badge on the navigation icon. It also checks that the window
 * brightness is raised while a ticket is shown, that a ticket is saved as a PNG file, and that
 * orders load from cache once the server stops. NATIVE graphics mode makes Robolectric draw real
 * pixels, which badgeShows needs to compare rendered bitmaps. Most tests first log in through
 * logInFromDrawer, because the tickets screen otherwise shows only the log-in prompt.
 */
package com.branerex.jobs.tix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.widget.AbsListView;
import androidx.viewpager.widget.ViewPager;
import com.branerex.app.R;
import com.branerex.fragment.TmbTixFragment;
import com.branerex.fragment.TmbTixGroupFragment;
import com.branerex.view.drawable.TmbTixCountDrawable;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 19: my tickets by order, a group's tickets, the ticket-count badge. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTicketsTest extends TixTestBase {

  /**
   * Asserts the group fragment whether or not someone is logged in; only its content differs.
   */
  private void openMyTickets() throws Exception {
    tapDrawerHeader(R.id.menu_header_tickets);
    assertTrue(current() instanceof TmbTixGroupFragment);
  }

  /**
   * Both drawables are drawn at the same 64 by 64 bounds, so sameAs can compare them pixel for
   * pixel.
   */
  private static Bitmap render(Drawable d) {
    Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    d.setBounds(0, 0, 64, 64);
    d.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** Whether the menu icon's badge looks like a badge showing count. */
  private boolean badgeShows(int count) {
    // Layer 1 of the navigation icon's LayerDrawable is taken as the badge. The expected drawable
    // uses err_red and white and the given count, so a wrong digit or colour fails the match.
    Drawable badge = ((LayerDrawable) toolbar().getNavigationIcon()).getDrawable(1);
    TmbTixCountDrawable.CountState expected = new TmbTixCountDrawable.CountState(null);
    expected.setCircleColor(activity.getResources().getColor(R.color.err_red));
    expected.setTextColor(activity.getResources().getColor(R.color.white));
    expected.setCount(count);
    return render(badge).sameAs(render(expected.newDrawable()));
  }

  /**
   * Writes into the settings that Robolectric's content resolver holds, on Android's 0 to 255
   * scale, before the app reads them.
   */
  private static void setSystemBrightness(int value) {
    Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.System.SCREEN_BRIGHTNESS, value);
  }

  /**
   * Here -1 means the window follows the system brightness, and 1 means full brightness.
   */
  private float windowBrightness() {
    return activity.getWindow().getAttributes().screenBrightness;
  }

  @Test
  public void ordersListTheirTicketsAndTheBadgeCountsTheComingOnes() throws Exception {
    startApp();
    openMyTickets();
    assertTrue(texts().contains("Please log in to see your tickets"));

    // logged in, back on my tickets: its retry asks again
    logInFromDrawer();
    assertTrue(current() instanceof TmbTixGroupFragment);
    // The retry view asks the server again, now with the session from the login.
    current().getView().findViewById(R.id.requestView_retryView).performClick();
    api.idle();
    // Each event title is followed by its ticket count: 2 for the jazz night and 1 for the
    // festival.
    assertTrue(texts().containsAll(asList("Harbour Jazz Night", "2", "Spring Theatre Festival", "1")));
    assertTrue(texts().stream().anyMatch(t -> t.startsWith("Order D5D57107C42 (")));
    // the past order's ticket is not counted
    assertTrue(badgeShows(2));

    tapRow("Harbour Jazz Night");
    assertTrue(current() instanceof TmbTixFragment);
    assertTrue(texts().contains("1 / 2"));
    ((ViewPager) current().getView().findViewById(R.id.tix_pager)).setCurrentItem(1);
    api.idle();
    assertTrue(texts().contains("2 / 2"));
  }

  @Test
  public void ticketsRaiseTheScreenBrightnessWhileShownUnlessItIsAlreadyFull() throws Exception {
    setSystemBrightness(100);
    startApp();
    logInFromDrawer();
    openMyTickets();
    tapRow("Spring Theatre Festival");
    // A system value of 100 is below the maximum of 255, so the ticket screen overrides the window
    // to full brightness; leaving the screen sets it back to -1.
    assertEquals(1f, windowBrightness(), 0f);
    activity.onBackPressed();
    api.idle();
    assertEquals(-1f, windowBrightness(), 0f);

    // At 255 the screen is already full, so no override is set and the value stays -1.
    setSystemBrightness(255);
    tapRow("Spring Theatre Festival");
    assertTrue(current() instanceof TmbTixFragment);
    assertEquals(-1f, windowBrightness(), 0f);
  }

  @Test
  public void aTicketIsSavedAsAPicture() throws Exception {
    // as on a device: the public picture folders lie under the external storage root
    ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
    startApp();
    logInFromDrawer();
    openMyTickets();
    tapRow("Harbour Jazz Night");

    tapMenu(R.id.action_tix_share);
    // Share opens a dialog whose list is found inside its decor view; row 0 must read "Save".
    AbsListView sheet = find(dialog().getWindow().getDecorView(), AbsListView.class);
    assertEquals("Save", texts(sheet.getChildAt(0)).get(0));
    sheet.performItemClick(sheet.getChildAt(0), 0, sheet.getItemIdAtPosition(0));
    api.idle();
    assertEquals("Saved.", dialogTexts().get(0));
    // The dialog's second text is the path of the saved file. A length above 0 shows that bytes
    // were written.
    File png = new File(dialogTexts().get(1));
    assertTrue(png.getName().startsWith("branerex_tix_") && png.getName().endsWith(".png"));
    assertTrue(png.length() > 0);
  }

  @Test
  public void ordersAndTicketsOpenFromTheCacheWhenTheServerIsGone() throws Exception {
    startApp();
    logInFromDrawer();
    openMyTickets();
    activity.onBackPressed();
    api.idle();
    // The first visit to the tickets screen filled the cache; with the server stopped, the second
    // visit must show the same orders and open the first ticket.
    api.server.stop();

    openMyTickets();
    assertTrue(texts().containsAll(asList("Harbour Jazz Night", "Spring Theatre Festival")));
    tapRow("Harbour Jazz Night");
    assertTrue(current() instanceof TmbTixFragment);
    assertTrue(texts().contains("1 / 2"));
  }
}
