/*
 * Checks that contact links leave the app through intents, and that tel: links ask for
 * confirmation first. Fake apps are registered with Robolectric's package manager shadow so that
 * dial and web intents have a handler; without a dialer, as in the last test, a confirmed call
 * shows an error message instead of starting anything. Started intents are consumed one at a time
 * by next from the application shadow's queue, and dialogs are read back from ShadowAlertDialog's
 * latest one.
 */
package com.branerex.jobs.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.TextView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbContactFragment;
import com.branerex.fragment.TmbMoreFragment;
import com.branerex.fragment.web.WebViewFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 29: the more tab, contact, and tel: / mailto: links handed to the dialer and mail apps. */
public class MoreContactTest extends AppTestBase {

  /**
   * The application whose shadow records started activities and whose package manager receives the
   * fake apps.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void contactRowsAndCallAndMailLinksLeaveForTheirApps() throws Exception {
    // Registers handlers for ACTION_DIAL with tel and ACTION_VIEW with http so those intents
    // resolve to an outside activity.
    installApp("dialer", Intent.ACTION_DIAL, "tel");
    installApp("browser", Intent.ACTION_VIEW, "http");
    startApp();
    ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
    api.idle();
    assertTrue(current() instanceof TmbMoreFragment);

    open("tmb://contact");
    assertTrue(texts().containsAll(java.util.Arrays.asList("Contact us", "Website", "E-mail", "Facebook page")));
    // Each tap should start exactly one intent; next consumes it, so the following next call sees
    // the website's intent rather than this one.
    activity.findViewById(R.id.contact_email).performClick();
    assertMail(next(), "contact@app.example");
    activity.findViewById(R.id.contact_website).performClick();
    Intent web = next();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("http://company.example/", web.getDataString());

    // A tel: link first shows a dialog with the number in its message; only the positive button
    // should start the dial intent, read after api.idle.
    open("tel:21234567");
    AlertDialog call = latestDialog();
    assertEquals("Call: 21234567 ?", ((TextView) call.findViewById(android.R.id.message)).getText().toString());
    call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    api.idle();
    Intent dial = next();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:21234567", dial.getDataString());

    // A mailto: link goes straight to the mail chooser with no dialog, and the contact screen
    // stays in front.
    open("mailto:info@company.example");
    assertMail(next(), "info@company.example");
    assertTrue(current() instanceof TmbContactFragment);

    // The Facebook page opens inside the app, as a WebViewFragment.
    activity.findViewById(R.id.contact_facebook_page).performClick();
    api.idle();
    assertTrue(current() instanceof WebViewFragment);
  }

  @Test
  public void callNotConfirmedOrWithoutNumberDialsNothing() throws Exception {
    installApp("dialer", Intent.ACTION_DIAL, "tel");
    startApp();
    open("tel:21234567");
    latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    api.idle();
    // reset clears the dialog from the first call, so the null check below shows that an empty
    // tel: link opened no dialog at all.
    ShadowAlertDialog.reset();
    open("tel:");
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNull(next());
  }

  /**
   * No dialer is registered here, so confirming the call must start nothing and show the err_call
   * string instead.
   */
  @Test
  public void withoutADialerTheCallEndsInAMessage() throws Exception {
    startApp();
    open("tel:21234567");
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    api.idle();
    assertNull(next());
    AlertDialog error = latestDialog();
    assertEquals(app.getString(R.string.err_call),
        ((TextView) error.findViewById(android.R.id.message)).getText().toString());
  }

  /**
   * Mail goes through a chooser wrapping an ACTION_SEND with the message/rfc822 type and exactly
   * one recipient, the given address.
   */
  private void assertMail(Intent chooser, String to) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("message/rfc822", mail.getType());
    assertArrayEquals(new String[] {to}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
  }

  /**
   * Robolectric returns null once no started activity is left to read, which the negative tests
   * rely on.
   */
  private Intent next() {
    return shadowOf(app).getNextStartedActivity();
  }

  /**
   * Fails the test unless the latest alert dialog is still showing.
   */
  private static AlertDialog latestDialog() {
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  /** Another app on the device that takes the action for the scheme. */
  private void installApp(String name, String action, String scheme) {
    // The component is added first, then given a filter for the action and scheme;
    // CATEGORY_DEFAULT is needed because implicit intents passed to startActivity carry that
    // category.
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
    pm.addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(action);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme(scheme);
    pm.addIntentFilterForActivity(component, filter);
  }
}
