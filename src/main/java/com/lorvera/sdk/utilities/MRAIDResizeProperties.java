package com.lorvera.sdk.utilities;

/**
 * MRAID resize properties as the Java banner view keeps them: mutable, sizes and offsets in
 * pixels, and the close position as a number (0 top-left, 1 top-center, 2 top-right, 3 center,
 * 4 bottom-left, 5 bottom-center, 6 bottom-right). The Kotlin ads use the immutable
 * ad.webview.mraid.MRAIDResizeProperties instead.
 */
public class MRAIDResizeProperties {

    public static final int CLOSE_POSITION_TOP_LEFT = 0;
    public static final int CLOSE_POSITION_TOP_CENTER = 1;
    public static final int CLOSE_POSITION_TOP_RIGHT = 2;
    public static final int CLOSE_POSITION_CENTER = 3;
    public static final int CLOSE_POSITION_BOTTOM_LEFT = 4;
    public static final int CLOSE_POSITION_BOTTOM_CENTER = 5;
    public static final int CLOSE_POSITION_BOTTOM_RIGHT = 6;

    /**
     * Each name's index is its CLOSE_POSITION_ constant, so the order here must match the numbers
     * above.
     */
    private static final String[] CLOSE_POSITION_NAMES = {
            "top-left", "top-center", "top-right", "center", "bottom-left", "bottom-center", "bottom-right"
    };

    /**
     * Sizes and offsets stay 0 until set.
     */
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    /** MRAID default: close at the top right, and the ad may extend off screen. */
    public int customClosePosition = CLOSE_POSITION_TOP_RIGHT;
    public boolean allowOffscreen = true;

    /**
     * The MRAID name of a close position, e.g. "bottom-left" gives 4; an unknown name or null
     * gives the default, top-right.
     */
    public static int customClosePositionFromString(String name) {
        // The match is exact and case-sensitive. A null name never matches, because equals(null)
        // is false.
        for (int i = 0; i < CLOSE_POSITION_NAMES.length; i++) {
            if (CLOSE_POSITION_NAMES[i].equals(name)) {
                return i;
            }
        }
        return CLOSE_POSITION_TOP_RIGHT;
    }
}
