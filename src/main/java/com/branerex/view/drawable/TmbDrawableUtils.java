package com.branerex.view.drawable;

import android.graphics.PorterDuff;

/**
 * Drawable helpers.
 */
public class TmbDrawableUtils {
    /**
     * No instances; the class holds static helpers only.
     */
    private TmbDrawableUtils() {
    }

    /**
     * Maps a tintMode attribute value (the framework's enum: src_over 3, src_in 5, src_atop 9,
     * multiply 14, screen 15, add 16) onto its PorterDuff mode; any other value yields defaultMode.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        // Only the six listed values map. For example, 5 gives SRC_IN, while 0 or any unlisted
        // value returns defaultMode as passed.
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }
}
