/*
 * Checks sharing. The share bar opens a bottom sheet listing installed apps that take ACTION_SEND,
 * and the chosen item starts that app with the event text or a ticket picture. install registers
 * fake apps by package, label and MIME type. sheet, sheetItems and tapSheetItem read and tap the
 * latest dialog's list when that dialog is a BottomSheet. The second test logs in, opens a ticket
 * and shares its picture, which must reach the other app as a content URI with read permission
 * granted.
 */
package com.branerex.jobs.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import com.branerex.app.R;
import com.cocosw.bottomsheet.BottomSheet;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ShareJobTest extends NotifJobBase {

  /** An installed app whose activity takes ACTION_SEND of the type. */
  static void install(String pkg, String cls, String label, String type) throws Exception {
    ComponentName c = new ComponentName(pkg, cls);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType(type);
    // The label set here is the text the sheet shows. nonLocalizedLabel is used directly, without
    // a resource lookup.
    android.content.pm.ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
    info.nonLocalizedLabel = label;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
  }

  static BottomSheet sheet() {
    Dialog d = ShadowDialog.getLatestDialog();
    // Returns null when the latest dialog is some other kind, so the assertions fail instead of a
    // cast throwing.
    return d instanceof BottomSheet ? (BottomSheet) d : null;
  }

  static List<String> sheetItems(BottomSheet sheet) {
    AbsListView list = find(sheet.getWindow().getDecorView(), AbsListView.class);
    List<String> labels = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Adapter items are menu items, and their titles give the labels in sheet order.
      labels.add(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()));
    }
    return labels;
  }

  void tapSheetItem(BottomSheet sheet, int position) throws Exception {
    AbsListView list = find(sheet.getWindow().getDecorView(), AbsListView.class);
    // The child at the same index is passed as the row view, which matches the position only while
    // the list is not scrolled.
    list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    api.idle();
  }

  @Test
  public void anEventIsSharedThroughTheAppsInTheSheet() throws Exception {
    install("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp", "text/plain");
    install("com.example.mail", "com.example.mail.Compose", "Mail", "message/rfc822");
    startApp();
    open("tmb://event?eid=1");
    tapBar(R.id.tmbObj_share);
    BottomSheet sheet = sheet();
    assertEquals(List.of("WhatsApp", "Mail"), sheetItems(sheet));
    // a second tap while the sheet is up opens no second sheet
    tapBar(R.id.tmbObj_share);
    // assertSame shows the second tap left the same dialog as the latest one, with no new sheet.
    assertSame(sheet, sheet());
    tapSheetItem(sheet, 0);
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.whatsapp", sent.getComponent().getPackageName());
    // A plain-text share carries the event title, a space, then the event link.
    assertEquals("Harbour Jazz Night http://prd-server.example/event/1", sent.getStringExtra(Intent.EXTRA_TEXT));
    sheet.dismiss();
    api.idle();

    open("tmb://event?eid=1002");
    tapBar(R.id.tmbObj_share);
    tapSheetItem(sheet(), 1);
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals("message/rfc822", mail.getType());
    assertEquals("com.example.mail", mail.getComponent().getPackageName());
    // The subject is the title followed by " - Events Guide". The body is the detail, three
    // newlines, then the link.
    assertEquals("Weekend Craft Market - Events Guide", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Local makers sell prints, ceramics and food.\n\n\nhttp://prd-server.example/event/1002",
        mail.getStringExtra(Intent.EXTRA_TEXT));
  }

  /** Taps the shown row with this text in the list of the screen in front. */
  void tapRowWithText(String text) throws Exception {
    AbsListView list = find(current().getView(), AbsListView.class);
    // Only visible children are searched, so the row must be on screen. getPositionForView maps
    // the child to its adapter position.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (texts(list.getChildAt(i)).contains(text)) {
        int position = list.getPositionForView(list.getChildAt(i));
        list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
        api.idle();
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  @Test
  public void aTicketPictureGoesToAnAppAsAContentLink() throws Exception {
    // as on a device: the public picture folders lie under the external storage root
    ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
    install("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp", "image/png");
    startApp();
    // Logs in with the demo account and closes the confirmation dialog before opening the tickets.
    activity.findViewById(R.id.menu_header_login).performClick();
    api.idle();
    View form = current().getView();
    ((EditText) form.findViewById(R.id.userNameField)).setText("demo");
    ((EditText) form.findViewById(R.id.passwordField)).setText("demo1234");
    form.findViewById(R.id.login_loginButton).performClick();
    api.idle();
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    activity.findViewById(R.id.menu_header_tickets).performClick();
    api.idle();
    tapRowWithText("Harbour Jazz Night");
    shadowOf(activity).clickMenuItem(R.id.action_tix_share);
    api.idle();
    // The sheet lists "Save" before the installed app.
    assertEquals(List.of("Save", "WhatsApp"), sheetItems(sheet()));
    tapSheetItem(sheet(), 1);
    Intent sent = shadowOf(activity).getNextStartedActivity();
    Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream is a content URI from the app's file provider, not a file path.
    assertEquals("content://com.branerex.app.fileprovider", picture.getScheme() + "://" + picture.getAuthority());
    // Masking with the flag checks only the read-grant bit among all the flags.
    assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    assertEquals("Harbour Jazz Night http://prd-server.example/event/1", sent.getStringExtra(Intent.EXTRA_TEXT));
  }
}
