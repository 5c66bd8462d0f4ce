package com.lorvera.sdk.utilities;

/**
 * MRAID orientation properties as the Java banner and video views keep them: mutable, with the
 * forced orientation as a number (0 portrait, 1 landscape, 2 none). The Kotlin ads use the
 * immutable, string-valued ad.webview.mraid.MRAIDOrientationProperties instead.
 */
public class MRAIDOrientationProperties {

    /**
     * forceOrientationString() maps these numbers back to MRAID names; any other number reads as
     * "none".
     */
    public static final int FORCE_ORIENTATION_PORTRAIT = 0;
    public static final int FORCE_ORIENTATION_LANDSCAPE = 1;
    public static final int FORCE_ORIENTATION_NONE = 2;

    /** MRAID default: the orientation may change and none is forced. */
    public boolean allowOrientationChange = true;
    public int forceOrientation = FORCE_ORIENTATION_NONE;

    /**
     * "portrait" gives 0, "landscape" 1; anything else, null included, gives 2 (none).
     */
    public static int forceOrientationFromString(String name) {
        // The comparison is exact and case-sensitive: "Portrait" gives none. Calling equals on the
        // literal keeps a null name from throwing.
        if ("portrait".equals(name)) {
            return FORCE_ORIENTATION_PORTRAIT;
        }
        if ("landscape".equals(name)) {
            return FORCE_ORIENTATION_LANDSCAPE;
        }
        return FORCE_ORIENTATION_NONE;
    }

    public String forceOrientationString() {
        // Any stored number other than 0 or 1 gives "none". An unknown name therefore makes the
        // round trip as "none".
        switch (forceOrientation) {
            case FORCE_ORIENTATION_PORTRAIT:
                return "portrait";
            case FORCE_ORIENTATION_LANDSCAPE:
                return "landscape";
            default:
                return "none";
        }
    }
}
