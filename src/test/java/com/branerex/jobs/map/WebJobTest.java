/*
 * Checks web pages shown inside the app, the picture viewer and the video rows. tapLinkInPage
 * passes a URL to the page's WebViewClient as a tapped link would. In these tests the links to the
 * app's server and the tmb scheme are taken and open their screen, and a plain site link stays in
 * the page. Pictures are driven with raw touch events, and the main looper is advanced between
 * taps so that the viewer can tell a double tap from a single one.
 */
package com.branerex.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.BaseFragment;
import com.branerex.fragment.ImageViewerFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.view.imagezoom.ImageViewTouch;
import com.branerex.view.listview.listitem.TmbObjYouTube;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

/** Job 30: web pages in the app (their links go to the router), the picture viewer and videos. */
public class WebJobTest extends AppTestBase {

  @Before
  public void device() {
    // The browser is installed so that http(s) links started from a page or a row have an activity
    // that takes them.
    Device.installBrowser();
  }

  /** The user taps a link inside the page; true when the app took it (the page stays as it is). */
  private boolean tapLinkInPage(String url) throws Exception {
    WebView page = find(current().getView(), WebView.class);
    WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
    // shouldOverrideUrlLoading is called directly. It returns true when the app handles the link
    // itself, and false when the WebView should load it.
    boolean taken = client.shouldOverrideUrlLoading(page, url);
    api.idle();
    return taken;
  }

  /** The event's "Contact by" row, then "Browse", opens its web site in the app. */
  private void openWebSiteOfEvent(String eid) throws Exception {
    open("tmb://event/" + eid);
    // "Contact by" opens a list alert; its "Browse" item opens the site in the app rather than in
    // the browser.
    Device.tapRow(current(), "Contact by");
    Device.tapAlertItem("Browse: example.com");
    api.idle();
  }

  @Test
  public void eventWebSiteOpensInTheAppAndItsLinksOpenTheirScreens() throws Exception {
    startApp();
    openWebSiteOfEvent("1");
    assertTrue(current() instanceof WebViewFragment);
    WebView page = find(current().getView(), WebView.class);
    // The page has loaded the event's site address.
    assertEquals("http://example.com/jazz", Shadows.shadowOf(page).getLastLoadedUrl());

    assertTrue(tapLinkInPage("https://m.prd-server.example/event/1002"));
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Weekend Craft Market"));

    // Back returns from the event to the web page, so the second link is tapped in the same page.
    activity.onBackPressed();
    api.idle();
    assertTrue(tapLinkInPage("tmb://page/urbtix"));
    assertTrue(current() instanceof TmbPageDetailFragment);
  }

  @Test
  public void outsideLinkInAPageStaysInThatPageAndBackGoesBackInIt() throws Exception {
    startApp();
    openWebSiteOfEvent("1");
    BaseFragment page = (BaseFragment) current();

    // A link on the same site is not taken, and the web page stays in front.
    assertFalse(tapLinkInPage("http://example.com/jazz/line-up"));
    assertEquals(page, current());

    // The WebView loads the link it was left (its history: the site, then the link); back first
    // goes back within the page.
    WebView web = find(page.getView(), WebView.class);
    Shadows.shadowOf(web).pushEntryToHistory("http://example.com/jazz");
    Shadows.shadowOf(web).pushEntryToHistory("http://example.com/jazz/line-up");
    // The first back moves within the WebView's history, from line-up to the site; the second back
    // leaves the page for the event.
    activity.onBackPressed();
    api.idle();
    assertEquals(page, current());
    assertEquals("http://example.com/jazz", web.getUrl());
    activity.onBackPressed();
    api.idle();
    assertTrue(current() instanceof TmbEventDetailFragment);
  }

  private void tap(View v, float x, float y) {
    long t = SystemClock.uptimeMillis();
    // Both events share the down time t, and the up comes 50 ms later at the same point, so the
    // view sees one short tap.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void eventPicturesOpenInTheViewerWhichZoomsOnDoubleTapAndHidesTheToolbarOnTap() throws Exception {
    startApp();
    open("tmb://event/1003");
    Device.tapRow(current(), "Chamber Strings at City Hall");
    api.idle();
    assertTrue(current() instanceof ImageViewerFragment);
    ImageViewTouch picture = current().getView().findViewById(R.id.image);
    assertTrue(picture.getDrawable() instanceof BitmapDrawable);

    float x = picture.getWidth() / 2f;
    float y = picture.getHeight() / 2f;
    tap(picture, x, y);
    // Two taps 100 ms apart count as a double tap; a second of idling lets the zoom animation
    // finish, above a scale of 1.5.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    tap(picture, x, y);
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(picture.getScale() > 1.5f);

    tap(picture, x, y);
    // A single tap, once the looper has run past the double-tap wait, slides the toolbar up to a
    // negative translation.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View toolbar = ((BaseFragment) current()).getTmbToolbar();
    assertTrue(toolbar.getTranslationY() < 0);

    activity.onBackPressed();
    api.idle();
    open("tmb://event/1");
    Device.tapRow(current(), "Harbour Jazz Night");
    api.idle();
    picture = current().getView().findViewById(R.id.image);
    assertNotNull(picture.getDrawable());
    // A picture opened afterwards starts at scale 1, so the earlier zoom is not carried over.
    assertEquals(1f, picture.getScale(), 1e-3);
  }

  @Test
  public void eventVideoOpensItsWatchPage() throws Exception {
    startApp();
    open("tmb://event/1003");
    Device.row(current(), TmbObjYouTube.class).performClick();

    // The video row starts an activity with the video's watch URL.
    Intent watch = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals("http://www.youtube.com/watch?v=dQw4w9WgXcQ", watch.getDataString());
  }
}
