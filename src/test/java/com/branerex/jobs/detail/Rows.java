package com.branerex.jobs.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import com.branerex.app.AppTestBase;
import com.branerex.app.Screenshots;
import com.branerex.fragment.tab.TmbTabFragment;
import java.util.ArrayList;
import java.util.List;

/** Reads and taps the rows of a screen's list, as a user scrolling through it sees them. */
final class Rows {
  private Rows() {}

  /** The first shown list with an adapter on the fragment's view (on a tab screen: its open tab). */
  static ListView list(Fragment f) {
    // On a tab screen the list lives in the fragment of the open tab.
    if (f instanceof TmbTabFragment) f = ((TmbTabFragment) f).getCurrentFragment();
    ListView lv = AppTestBase.shownList(f.getView());
    if (lv == null) throw new AssertionError("no list on " + f);
    return lv;
  }

  /** The row at position as the list shows it once scrolled there (laid out at the list's width). */
  static View row(ListView lv, int position) {
    ListAdapter a = lv.getAdapter();
    // No recycled view is passed, so this builds a row for the position. Calling it for every
    // position also draws any loading row.
    View v = a.getView(position, null, lv);
    // A list that has not been laid out has width 0. 1080 px is then used so rows still measure at
    // a phone-like width.
    int width = lv.getWidth() > 0 ? lv.getWidth() : 1080;
    // The width is exact and the height unbounded, so the row takes its natural height.
    v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    return v;
  }

  /** The texts of each row, one string a row (texts joined by " | "). */
  static List<String> texts(ListView lv) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      out.add(String.join(" | ", Screenshots.texts(row(lv, i))));
    }
    return out;
  }

  /** The position of the first row whose first text is title, or -1. */
  static int indexOf(ListView lv, String title) {
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      List<String> t = Screenshots.texts(row(lv, i));
      // A row with no text never matches.
      if (!t.isEmpty() && t.get(0).equals(title)) return i;
    }
    return -1;
  }

  /** Taps the row whose first text is title. */
  static void tap(ListView lv, String title) {
    int i = indexOf(lv, title);
    if (i < 0) throw new AssertionError("no row starts with \"" + title + "\": " + texts(lv));
    tapRow(lv, i);
  }

  /** The position of the first row drawn by a view of the given class, or -1. */
  static int indexOf(ListView lv, Class<? extends View> rowClass) {
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      if (rowClass.isInstance(row(lv, i))) return i;
    }
    return -1;
  }

  /** Taps the first row drawn by a view of the given class. */
  static void tap(ListView lv, Class<? extends View> rowClass) {
    int i = indexOf(lv, rowClass);
    if (i < 0) throw new AssertionError("no " + rowClass.getSimpleName() + " row: " + texts(lv));
    tapRow(lv, i);
  }

  /** A row with its own click handling takes the tap (as a touch on it would), else the list does. */
  private static void tapRow(ListView lv, int i) {
    View v = row(lv, i);
    if (v.hasOnClickListeners()) {
      v.performClick();
    } else {
      // Passes the adapter's item id, as a real list click would.
      lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
    }
  }

  /** Taps the innermost clickable view showing text in a row of the given class (a cover in a strip). */
  static void tapIn(ListView lv, Class<? extends View> rowClass, String text) {
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      View row = row(lv, i);
      // Only rows of rowClass are searched, and the first row with a hit wins.
      View hit = rowClass.isInstance(row) ? clickableShowing(row, text) : null;
      if (hit != null) {
        hit.performClick();
        return;
      }
    }
    throw new AssertionError("nothing shows \"" + text + "\": " + texts(lv));
  }

  /** The innermost clickable view whose texts include text. */
  private static View clickableShowing(View v, String text) {
    // Hidden branches and branches without the text are skipped. Children are tried before their
    // parent, so the innermost clickable view wins.
    if (v.getVisibility() != View.VISIBLE || !Screenshots.texts(v).contains(text)) return null;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View hit = clickableShowing(g.getChildAt(i), text);
        if (hit != null) return hit;
      }
    }
    return v.hasOnClickListeners() ? v : null;
  }
}
