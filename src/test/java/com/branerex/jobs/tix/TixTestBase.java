package com.branerex.jobs.tix;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.BaseFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.view.TmbToolbar;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What a finger does in the ticket and login jobs: tabs, rows, menu items, dialogs, forms. */
abstract class TixTestBase extends AppTestBase {

  /** Taps the bottom bar's tab with this label. */
  void tapBottomTab(String label) throws Exception {
    ViewGroup bar = activity.findViewById(R.id.bottomBar);
    // The first child whose texts include the label gets the tap.
    for (int i = 0; i < bar.getChildCount(); i++) {
      if (texts(bar.getChildAt(i)).contains(label)) {
        bar.getChildAt(i).performClick();
        api.idle();
        return;
      }
    }
    throw new AssertionError("no tab " + label);
  }

  /** Taps the shown row with this text in a list of the screen in front. */
  void tapRow(String text) throws Exception {
    // The search starts at the front screen's root, so rows of screens behind it are never tapped.
    if (!tapRow(current().getView(), text)) {
      throw new AssertionError("no row " + text + " in " + texts());
    }
    api.idle();
  }

  private static boolean tapRow(View v, String text) {
    // Invisible and gone views are skipped along with everything under them.
    if (v == null || v.getVisibility() != View.VISIBLE) return false;
    if (v instanceof AbsListView) {
      AbsListView list = (AbsListView) v;
      // Only attached children are searched, so a row scrolled out of view is not found.
      for (int i = 0; i < list.getChildCount(); i++) {
        View row = list.getChildAt(i);
        if (texts(row).contains(text)) {
          // The child index differs from the adapter position once the list has scrolled. The
          // click needs the adapter position.
          int position = list.getPositionForView(row);
          return list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
      }
    }
    // A list is a ViewGroup too, so if none of its rows matched, its children are searched for
    // nested lists.
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        if (tapRow(g.getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  /** Taps the view showing this text (or the clickable view around it) on the screen in front. */
  void tapText(String text) throws Exception {
    View view = withText(current().getView(), text);
    if (view == null) throw new AssertionError("no " + text + " in " + texts());
    while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
    view.performClick();
    api.idle();
  }

  /** The toolbar of the screen in front. */
  TmbToolbar toolbar() {
    return ((BaseFragment) current()).getTmbToolbar();
  }

  /** Whether the toolbar of the screen in front shows this menu item. */
  boolean menuShows(int itemId) {
    MenuItem item = toolbar().getMenu().findItem(itemId);
    // An item missing from the menu counts as not shown.
    return item != null && item.isVisible();
  }

  /** Taps a toolbar menu item. */
  void tapMenu(int itemId) throws Exception {
    // Clicking by id does not check that the item is shown, so a hidden item fails here first.
    assertTrue("menu item not shown", menuShows(itemId));
    Shadows.shadowOf(activity).clickMenuItem(itemId);
    api.idle();
  }

  /** The dialog in front, or null. */
  static Dialog dialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    // A dialog that has been closed gives null, so a closed alert is not mistaken for the one in
    // front.
    return d != null && d.isShowing() ? d : null;
  }

  static List<String> dialogTexts() {
    Dialog d = dialog();
    // With no dialog the list is empty, so a check of get(0) throws instead of passing.
    return d == null ? Collections.<String>emptyList() : texts(d.getWindow().getDecorView());
  }

  /** Taps OK in the alert in front. */
  void okDialog() throws Exception {
    ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    api.idle();
  }

  /** Taps a drawer header entry (bookmarks, tickets, log in / the user). */
  void tapDrawerHeader(int id) throws Exception {
    activity.findViewById(id).performClick();
    api.idle();
  }

  String drawerUser() {
    return ((TextView) activity.findViewById(R.id.menu_header_login_text)).getText().toString();
  }

  /** Types into the login form and taps its button. */
  void submitLogin(String name, String password) throws Exception {
    // The fields are filled on whatever screen is in front, so that must be the login screen.
    View form = current().getView();
    ((EditText) form.findViewById(R.id.userNameField)).setText(name);
    ((EditText) form.findViewById(R.id.passwordField)).setText(password);
    form.findViewById(R.id.login_loginButton).performClick();
    api.idle();
  }

  /** From the drawer: the login screen, the demo account, and the "Logged in." alert closed. */
  void logInFromDrawer() throws Exception {
    tapDrawerHeader(R.id.menu_header_login);
    assertTrue(current() instanceof TmbLoginFragment);
    submitLogin("demo", "demo1234");
    okDialog();
  }

  /** The url a web screen was opened with. */
  String webUrl() {
    return ((BaseFragment) current()).getTmbUrl().originalUrlString;
  }

  /**
   * Submits the form of a ticket period row (its web view): the web view sends the form as a
   * POST to the action, resolved against the page's base url. Robolectric's web view runs no page,
   * so the request the browser would make is handed to the row's web view client.
   */
  void submitPeriodForm(int row) throws Exception {
    AbsListView list = current().getView().findViewById(R.id.event_detail_ticketing_list);
    ViewGroup container = list.getChildAt(row).findViewById(R.id.event_detail_ticketing_item_webView_container);
    WebView webView = (WebView) container.getChildAt(0);
    assertTrue("the period's page is not shown", webView.getVisibility() == View.VISIBLE);
    // The html the row's web view was last loaded with, as kept by Robolectric's shadow.
    org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL();
    // Only a form with method before action, both in double quotes, matches. The first such form
    // is used.
    Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page.data);
    assertTrue("the period's page has no form", form.find());
    String url = URI.create(page.baseUrl).resolve(form.group(1)).toString();
    // The client's return value is ignored. The checks look at the screen that follows.
    Shadows.shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, post(url));
    api.idle();
  }

  private static WebResourceRequest post(final String url) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      // Looks like a POST from a tap in the main frame with no headers, as a press of the form's
      // button would send.
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "POST"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }
}
