/*
 * Drives an event's comment wall through its screens: it opens the wall from event 1's detail,
 * reads and taps rows, pages and expands threads, logs in, posts, replies and removes, then
 * reopens the wall to see what the server kept. Every helper works on whatever fragment current()
 * returns. So openWallOfEvent1 must run first, and logIn must come before any send whose result is
 * checked, because a tap on the message box opens the login screen instead. Rows are compared
 * through shortRows, which keeps only the first two texts of each row.
 */
package com.branerex.jobs.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.TmbMessageFragment;
import com.branerex.view.listview.listitem.TmbMessageSubMore;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 15: the comment wall of an event. */
public class CommentWallTest extends AppTestBase {

  @Test
  public void wallPagesOpensRepliesAndTakesAddsRepliesAndRemovalsAfterLogin() throws Exception {
    // The wall starts with five rows: the event title, a paging row for one older comment, a
    // comment whose replies are folded, that fold's link, and a later comment.
    openWallOfEvent1();
    assertEquals(Arrays.asList("Harbour Jazz Night", "View 1 previous comment",
        "Jazzfan | Is there seating or is it standing only?", "View replies", "Mei | Great line-up this year!"),
        shortRows());

    Rows.tap(wall(), "View 1 previous comment");
    api.idle();
    // The "View replies" link is a clickable view inside a row of this class, not a row's first
    // text, so tapIn searches inside rows instead of using tap.
    Rows.tapIn(wall(), TmbMessageSubMore.class, "View replies");
    api.idle();
    // Each expansion swaps its link row for the loaded content, so the count stays at five: the
    // paging row becomes the older comment and the fold becomes its reply.
    assertEquals(Arrays.asList("Harbour Jazz Night", "Ken | Will there be food stalls?",
        "Jazzfan | Is there seating or is it standing only?", "Branerex | Both: seats at the front, standing at the back.",
        "Mei | Great line-up this year!"), shortRows());

    logIn();
    // An empty send adds no row, so the count from the expanded wall is unchanged.
    send("");
    assertEquals(5, shortRows().size());
    send("See you at the front!");
    assertEquals("demo | See you at the front!", last(shortRows()));

    // The reply button of the row whose first text is that commenter fills the input with "@name "
    // so the reply is tagged.
    Rows.row(wall(), Rows.indexOf(wall(), "Mei")).findViewById(R.id.message_message_reply).performClick();
    assertEquals("@Mei ", input().getText().toString());
    // The reply is listed directly under the comment it answers, and its second text shows the
    // message without the tag.
    send(input().getText() + "Agreed!");
    List<String> rows = shortRows();
    assertEquals("demo | Agreed!", rows.get(rows.indexOf("Mei | Great line-up this year!") + 1));

    // A tap on the user's own comment opens a confirmation dialog, and its positive button removes
    // the comment.
    tapMessage("See you at the front!");
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(texts(confirm.getWindow().getDecorView()).contains("Remove this comment?"));
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    api.idle();
    assertFalse(shortRows().contains("demo | See you at the front!"));

    // Reopening the wall loads it again. The removed comment stays gone, and the new reply is
    // folded behind a "View replies" row after its comment, which is why the last two rows are
    // checked.
    open("tmb://wall?eid=1");
    rows = shortRows();
    assertFalse(rows.contains("demo | See you at the front!"));
    assertEquals("Mei | Great line-up this year!", rows.get(rows.size() - 2));
    assertEquals("View replies", last(rows));
  }

  /** A reply whose "@name" the user took out is sent as typed, still as a reply. */
  @Test
  public void aReplyWithoutItsTagIsSentAsTyped() throws Exception {
    // Here the prefilled tag is replaced entirely by the typed text, and the result is still
    // placed under the answered comment.
    openWallOfEvent1();
    logIn();
    Rows.row(wall(), Rows.indexOf(wall(), "Mei")).findViewById(R.id.message_message_reply).performClick();
    send("Yes");
    List<String> rows = shortRows();
    assertEquals("demo | Yes", rows.get(rows.indexOf("Mei | Great line-up this year!") + 1));
  }

  /** A message keeps "&", "+" and "%" as typed, on screen and on the stand-in. */
  @Test
  public void messageTextArrivesAsTyped() throws Exception {
    openWallOfEvent1();
    logIn();
    send("Fish & chips + tea, 100% yes");
    assertEquals("demo | Fish & chips + tea, 100% yes", last(shortRows()));
    // Reloading proves that the server stored the text unchanged, not only that the screen echoed
    // the input.
    open("tmb://wall?eid=1");
    assertEquals("demo | Fish & chips + tea, 100% yes", last(shortRows()));
  }

  /** Blank text goes to the stand-in, which refuses it with its reason; others' comments offer no removal. */
  @Test
  public void blankMessagesAreRefusedAndOthersCommentsCannotBeRemoved() throws Exception {
    openWallOfEvent1();
    logIn();
    // Whitespace-only text is not blocked on the screen. The refusal arrives as a dialog that
    // carries the server's reason, and no row is added.
    send("   ");
    AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(texts(refused.getWindow().getDecorView()).contains("Please write a comment"));
    // The dialog is dismissed but kept, so the later assertSame can show that no newer dialog was
    // opened.
    refused.dismiss();
    assertEquals(5, shortRows().size());

    // Another user's comment offers no removal, so tapping it leaves the dismissed refusal as the
    // latest dialog.
    tapMessage("Great line-up this year!");
    assertSame(refused, ShadowAlertDialog.getLatestAlertDialog());
  }

  /** Starts the app and opens event 1's wall with the comment button of its action bar. */
  private void openWallOfEvent1() throws Exception {
    startApp();
    open("tmb://event/1");
    // Row 1 of the event detail list holds the action buttons, including the comment button.
    Rows.row(Rows.list(current()), 1).findViewById(R.id.tmbObj_comment).performClick();
    api.idle();
    assertTrue(current() instanceof TmbMessageFragment);
  }

  /** A tap on the message box asks for a login; the demo account logs in and the wall returns. */
  private void logIn() throws Exception {
    input().performClick();
    api.idle();
    assertTrue(current() instanceof TmbLoginFragment);
    View login = current().getView();
    ((EditText) login.findViewById(R.id.userNameField)).setText("demo");
    ((EditText) login.findViewById(R.id.passwordField)).setText("demo1234");
    login.findViewById(R.id.login_loginButton).performClick();
    api.idle();
    // Logging in shows a dialog, which has to be dismissed before the wall comes back.
    ShadowAlertDialog.getLatestAlertDialog().dismiss();
    api.idle();
    assertTrue(current() instanceof TmbMessageFragment);
  }

  /**
   * Does not assert anything; callers inspect the rows or the latest dialog after it returns.
   */
  private void send(String text) throws InterruptedException {
    input().setText(text);
    current().getView().findViewById(R.id.message_send).performClick();
    api.idle();
  }

  /**
   * Scans rows in order and taps the first one that has a text exactly equal to content, at any
   * position within the row. It passes the position as the item id and fails with an
   * AssertionError when no row matches.
   */
  private void tapMessage(String content) {
    ListView wall = wall();
    for (int i = 0; i < wall.getAdapter().getCount(); i++) {
      if (texts(Rows.row(wall, i)).contains(content)) {
        wall.performItemClick(Rows.row(wall, i), i, i);
        return;
      }
    }
    throw new AssertionError("no message " + content);
  }

  private EditText input() {
    return current().getView().findViewById(R.id.message_editText);
  }

  private ListView wall() {
    return Rows.list(current());
  }

  /** Each row as name and text (or its one text), without times and reply links. */
  private List<String> shortRows() {
    // The joined row text is split on the literal " | ". For example "A | B | C | D" becomes "A |
    // B", so times and reply links drop out, and a row with one text, such as "View replies", is
    // kept whole.
    List<String> out = new java.util.ArrayList<>();
    for (String row : Rows.texts(wall())) {
      String[] parts = row.split(" \\| ");
      out.add(parts.length >= 2 ? parts[0] + " | " + parts[1] : row);
    }
    return out;
  }

  /**
   * Throws on an empty list; callers use it only on walls that have rows.
   */
  private static String last(List<String> rows) {
    return rows.get(rows.size() - 1);
  }
}
