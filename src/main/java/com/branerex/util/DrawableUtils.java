/*
 * Tints a drawable: a ColorDrawable has its color replaced and the mode goes unused, while any
 * other drawable gets a color filter.
 */
package com.branerex.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    
    public static void setColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        } else {
            drawable.setColorFilter(color, mode);
        }
    }
}
