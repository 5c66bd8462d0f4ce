/*
 * Turns an integer code into a PorterDuff blend mode, as used for tinting, with a fallback the
 * caller chooses. Codes 0 through 17 each map to one fixed mode, in the order of the switch, from
 * CLEAR to OVERLAY.
 */
package com.branerex.view;

import android.graphics.PorterDuff;

public class TmbDrawableCompat {
    /**
     * The mapping is by position: 3 returns SRC_OVER, 5 returns SRC_IN and 14 returns MULTIPLY.
     * The defaultMode argument is returned as it was given.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 0:
                return PorterDuff.Mode.CLEAR;
            case 1:
                return PorterDuff.Mode.SRC;
            case 2:
                return PorterDuff.Mode.DST;
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 4:
                return PorterDuff.Mode.DST_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 6:
                return PorterDuff.Mode.DST_IN;
            case 7:
                return PorterDuff.Mode.SRC_OUT;
            case 8:
                return PorterDuff.Mode.DST_OUT;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 10:
                return PorterDuff.Mode.DST_ATOP;
            case 11:
                return PorterDuff.Mode.XOR;
            case 12:
                return PorterDuff.Mode.DARKEN;
            case 13:
                return PorterDuff.Mode.LIGHTEN;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            case 17:
                return PorterDuff.Mode.OVERLAY;
            // Negative codes and any code above 17 land here, so the caller's default decides the
            // result and no exception is thrown.
            default:
                return defaultMode;
        }
    }
}
