/*
 * Renders a laid-out view tree into a PNG file and walks the same tree to collect its visible,
 * non-blank texts. The two static methods share no state and can be called in any order once the
 * window has been laid out.
 */
package com.branerex.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Saves a window as PNG and lists the texts shown in it. */
public final class Screenshots {
  private Screenshots() {}

  /**
   * The bitmap takes root's own laid-out size, so a view with zero width or height is rejected up
   * front, since no bitmap can be made at that size. The PNG is written at quality 100 after any
   * missing parent folders are created.
   */
  public static void save(View root, File out) throws IOException {
    if (root.getWidth() == 0 || root.getHeight() == 0) {
      throw new IllegalStateException("view not laid out: " + root.getWidth() + "x" + root.getHeight());
    }
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    out.getParentFile().mkdirs();
    try (FileOutputStream fos = new FileOutputStream(out)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    System.out.println("Saved screenshot " + out.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
  }

  /** The texts of the visible TextViews below root, in layout order. */
  public static List<String> texts(View root) {
    List<String> out = new ArrayList<>();
    collect(root, out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    // A hidden or gone view stops the walk for its whole subtree, so text inside it is skipped
    // even when that child is itself visible.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      // Text is trimmed before it is kept, and blank text is dropped: "  Share " is listed as
      // "Share", and "   " is not listed at all.
      if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      // Depth-first in child-index order: a view's own text comes before its children's texts,
      // which gives layout order.
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }
  }
}
