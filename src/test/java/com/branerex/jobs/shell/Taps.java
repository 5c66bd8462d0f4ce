package com.branerex.jobs.shell;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.TextView;
import com.branerex.fragment.BaseFragment;
import com.branerex.view.TmbToolbar;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;

/** What a finger does in these tests: rows, tiles, the toolbar's navigation icon. */
final class Taps {
  private Taps() {}

  /** Taps the shown row or tile whose text (or a child's) is text. */
  static void item(AbsListView list, String text) {
    // Only rows currently laid out are searched, so a row scrolled out of view is not found.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (hasText(row, text)) {
        // The child index plus the first visible position gives the adapter position. For example,
        // child 2 with first visible 5 is position 7.
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    throw new AssertionError("no row \"" + text + "\"");
  }

  /** Whether the shown row or tile with this text is checked. */
  static boolean checked(AbsListView list, String text) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (hasText(row, text)) {
        // The matched row must be Checkable, or the cast throws.
        return ((Checkable) row).isChecked();
      }
    }
    throw new AssertionError("no row \"" + text + "\"");
  }

  private static boolean hasText(View v, String text) {
    // The match is exact and case-sensitive against the whole text.
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
      return true;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        if (hasText(g.getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** The toolbar of the screen in front. */
  static TmbToolbar toolbar() {
    return BaseFragment.getTmbToolbarStatic();
  }

  /** Taps the toolbar's navigation icon (menu, back or close). */
  static void navIcon(Activity activity) {
    TmbToolbar toolbar = toolbar();
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View child = toolbar.getChildAt(i);
      // The navigation button is found by Drawable identity with the toolbar's navigation icon.
      if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
        child.performClick();
        frames(activity);
        return;
      }
    }
    throw new AssertionError("no navigation icon");
  }

  /** Lets sliding views (the drawer) finish: the clock runs on while the window is drawn. */
  static void frames(Activity activity) {
    View root = activity.getWindow().getDecorView();
    // At least 1×1, because a bitmap of zero width or height cannot be created before the window
    // has been laid out.
    Canvas canvas = new Canvas(Bitmap.createBitmap(
        Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
    // 40 steps of 20 ms gives 800 ms of clock. Drawing each step is what moves the drawer's slide
    // forward.
    for (int i = 0; i < 40; i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      root.draw(canvas);
    }
  }
}
