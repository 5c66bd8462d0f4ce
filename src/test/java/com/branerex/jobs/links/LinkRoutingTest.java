/*
 * Checks how links are routed to screens. open() hands a link to the router and returns the
 * fragment that is then shown. Deep links are delivered to a new or running TmbActivity, and a
 * push intent carries its URL in an extra. Links that the app handles outside itself are also
 * covered: tel asks in a dialog before dialling, and mailto opens a chooser. Malformed links leave
 * the current fragment in place. The dialer needs a registered activity first so that the dial
 * intent resolves.
 */
package com.branerex.jobs.links;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.branerex.activity.TmbActivity;
import com.branerex.activity.TmbWelcomeActivity;
import com.branerex.app.AppTestBase;
import com.branerex.common.TmbAppConfig;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.model.TmbNotif;
import com.branerex.model.obj.TmbUsr;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 3: links handed to the router, and deep links delivered to TmbActivity, open their screens. */
public class LinkRoutingTest extends AppTestBase {

  /** A site link on the app's configured domain. */
  static String site(String pathAndQuery) {
    // pathAndQuery must begin with "/"; for example "/event/1" becomes http, then the configured
    // domain, then "/event/1".
    return "http://" + TmbAppConfig.TmbServerDomain + pathAndQuery;
  }

  @Test
  public void linksOpenTheirScreensAndAMalformedOneLeavesTheScreen() throws Exception {
    startApp();
    assertTrue(open(site("/event/1")) instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Harbour Jazz Night"));
    // The category query filters the results: two events are listed and the craft market is left
    // out.
    assertTrue(open(site("/search?m=f&c=mu")) instanceof TmbTitleResultFragment);
    assertTrue(texts().containsAll(Arrays.asList("Harbour Jazz Night", "Chamber Strings at City Hall")));
    assertFalse(texts().contains("Weekend Craft Market"));
    // Page links keep working with a language prefix in the path.
    assertTrue(open(site("/en/page/urbtix")) instanceof TmbPageDetailFragment);
    assertTrue(texts().contains("City Box Office"));
    assertTrue(open("tmb://event/1002") instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Weekend Craft Market"));

    Fragment shown = current();
    // A link with nothing after the scheme, or with no host, opens nothing, so open returns the
    // same fragment.
    assertSame(shown, open("tmb:///"));
    assertSame(shown, open("http://"));
  }

  @Test
  public void telAsksBeforeDiallingAndMailtoOpensTheMailChooser() throws Exception {
    startApp();
    Fragment shown = current();
    // Registers a dialer activity whose filter accepts DIAL with a tel URI in the default
    // category, so the dial intent can resolve.
    ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
    pm.addActivityIfNotPresent(dialer);
    IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
    dial.addDataScheme("tel");
    dial.addCategory(Intent.CATEGORY_DEFAULT);
    pm.addIntentFilterForActivity(dialer, dial);

    // tel does not change the screen; it only asks, showing the number without its scheme.
    assertSame(shown, open("tel:+85221234567"));
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(ask.isShowing());
    assertEquals("Call: +85221234567 ?", Shadows.shadowOf(ask).getMessage().toString());
    // Only the positive button leads to the DIAL intent, which keeps the whole tel URI as its
    // data.
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    api.idle();
    Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals(Uri.parse("tel:+85221234567"), call.getData());

    // mailto also leaves the screen as it was; it starts a chooser that wraps a mail intent with
    // the address as the single entry of EXTRA_EMAIL.
    assertSame(shown, open("mailto:info@example.com"));
    Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertArrayEquals(new String[] {"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
  }

  @Test
  public void deepLinkAndPushIntentsOpenTheirScreens() throws Exception {
    // The welcomed flag is stored before the activity is built, so the launch itself handles the
    // deep link.
    TmbUsr.setUserDefaultsBooleanForKey(RuntimeEnvironment.getApplication(), TmbWelcomeActivity.KEY_WELCOMED, true);
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tmb://event/1003"));
    // The controller and activity fields from AppTestBase are replaced, so current() and texts()
    // read this activity.
    controller = Robolectric.buildActivity(TmbActivity.class, view).setup();
    activity = controller.get();
    api.idle();
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Chamber Strings at City Hall"));

    // newIntent delivers the link to the running activity, which switches to the page detail.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tmb://page/chasing.culture")));
    api.idle();
    assertTrue(current() instanceof TmbPageDetailFragment);
    assertTrue(texts().contains("Chasing Culture"));

    // A push intent has no action and no data; only its URL extra, a site link, decides the
    // screen.
    Intent push = new Intent().putExtra(TmbNotif.EXTRA_URL, site("/event/1007"));
    controller.newIntent(push);
    api.idle();
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Spring Theatre Festival"));
  }
}
