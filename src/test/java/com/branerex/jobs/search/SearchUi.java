package com.branerex.jobs.search;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.branerex.app.AppTestBase;
import com.branerex.app.LocalApi;
import com.branerex.app.R;
import com.branerex.fragment.BaseFragment;
import com.branerex.fragment.tab.TmbTabFragment;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.listview.listitem.ItemView;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a finger does on the search screens, and what they show: list rows, dialogs, tabs. */
final class SearchUi {
  private SearchUi() {}

  /** Waits for the answers, then lets the dialogs' closing delays pass. */
  static void settle(LocalApi api) throws InterruptedException {
    // Answers may post delayed work, such as a dialog closing on a timer. Advancing the clock by a
    // second runs that work, and the second idle waits for any answers the delayed work asked for.
    api.idle();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    api.idle();
  }

  /** The list a screen shows; for a tab screen, the list of its current tab. */
  static ListView list(Fragment f) {
    // A tab screen with no current tab yet falls back to the tab screen's own view.
    if (f instanceof TmbTabFragment && ((TmbTabFragment) f).getCurrentFragment() != null) {
      f = ((TmbTabFragment) f).getCurrentFragment();
    }
    return AppTestBase.shownList(f.getView());
  }

  /**
   * Only ItemView.Data rows are kept, so an index here can differ from the adapter position when
   * other items sit in between.
   */
  static List<ItemView.Data> rows(ListView lv) {
    List<ItemView.Data> out = new ArrayList<>();
    ListAdapter a = lv.getAdapter();
    for (int i = 0; i < a.getCount(); i++) {
      Object o = a.getItem(i);
      if (o instanceof ItemView.Data) out.add((ItemView.Data) o);
    }
    return out;
  }

  /** The kinds of the rows, in order (EVENT, LOADING, RETRY, ...). */
  static List<String> types(ListView lv) {
    List<String> out = new ArrayList<>();
    // A null view type shows as "null".
    for (ItemView.Data d : rows(lv)) out.add(String.valueOf(d.mViewType));
    return out;
  }

  /** The names of the event rows, in order. */
  static List<String> events(ListView lv) {
    List<String> out = new ArrayList<>();
    for (ItemView.Data d : rows(lv)) {
      if (d.mObject instanceof TmbEvent) out.add(((TmbEvent) d.mObject).name);
    }
    return out;
  }

  /** Scrolls row i into view and returns its view. */
  static View show(ListView lv, int i) {
    // setSelection alone creates no child views. The measure and layout at the list's current size
    // build the children for the new position.
    lv.setSelection(i);
    lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
    lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
    // The child index is the position minus the first visible one. For example, position 12 with
    // first visible 10 is child 2. A position that was not laid out gives null.
    return lv.getChildAt(i - lv.getFirstVisiblePosition());
  }

  /** Scrolls to the end of the list, where the loading row asks for the next page. */
  static void scrollToEnd(ListView lv) {
    show(lv, lv.getAdapter().getCount() - 1);
  }

  /** Taps row i: on its touch overlay when it has one, else the row itself. */
  static void tapRow(ListView lv, int i) {
    View row = show(lv, i);
    // Order matters: the overlay first, then a clickable row, and only then the list's own item
    // click with the row's adapter id.
    View overlay = row.findViewById(R.id.tmb_item_view_click_effect_overlay);
    if (overlay != null) {
      overlay.performClick();
    } else if (row.isClickable()) {
      row.performClick();
    } else {
      lv.performItemClick(row, i, lv.getItemIdAtPosition(i));
    }
  }

  /** Taps the text shown below root: the clickable view holding it, or its row in a list or grid. */
  static void tapText(View root, String text) {
    TextView t = AppTestBase.withText(root, text);
    // A text that is not shown fails at once rather than tapping nothing.
    if (t == null) throw new AssertionError("no text \"" + text + "\"");
    View v = t;
    // Walks up from the text. The clickable test comes before the AdapterView test, so a clickable
    // view inside a row is clicked directly. Reaching the top of the tree clicks that top view
    // even if it is not clickable.
    while (true) {
      ViewParent p = v.getParent();
      if (v.isClickable() || !(p instanceof View)) {
        v.performClick();
        return;
      }
      if (p instanceof AdapterView) {
        AdapterView<?> av = (AdapterView<?>) p;
        int pos = av.getPositionForView(v);
        av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
        return;
      }
      v = (View) p;
    }
  }

  /** Types into the search box below root and presses the keyboard's search key. */
  static void submit(View root, String text) {
    EditText box = root.findViewById(R.id.searchBox_editText);
    box.setText(text);
    // Runs the box's editor-action handling as the keyboard's search key would.
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
  }

  static Dialog dialog() {
    // The latest dialog created, even if it has since closed. Null if none was shown.
    return ShadowDialog.getLatestDialog();
  }

  static View dialogView() {
    return dialog().getWindow().getDecorView();
  }

  /** Taps a tab of the bottom bar (0 home, 1 search, 2 featured, ...). */
  static void bottomTab(Activity a, int i) {
    ViewGroup bar = a.findViewById(R.id.bottomBar);
    // i is a child index of the bar, so a change in the bar's children changes which tab it hits.
    bar.getChildAt(i).performClick();
  }

  /** Taps a tab of a tab screen. */
  static void pageTab(Fragment tabScreen, int i) {
    TabLayout tabs = tabScreen.getView().findViewById(R.id.tab_sliding_tabs);
    tabs.getTabAt(i).select();
  }

  /** Taps an item of the toolbar's menu. */
  static void menu(int itemId) {
    BaseFragment.getTmbToolbarStatic().getMenu().performIdentifierAction(itemId, 0);
  }
}
