// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** The size of a banner in dp, with the SDK's standard formats as constants. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50, "320x50_mb");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "468x60_as");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "320x100_as");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "728x90_as");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "300x250_as");

    private final int mWidth;
    private final int mHeight;
    private final String mName;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height + "_as");
    }

    private AdSize(int width, int height, String name) {
        mWidth = width;
        mHeight = height;
        mName = name;
    }

    /** Width in dp. */
    public int getWidth() {
        return mWidth;
    }

    /** Height in dp. */
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdSize)) return false;
        AdSize other = (AdSize) o;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        return mWidth * 31 + mHeight;
    }

    @NonNull
    @Override
    public String toString() {
        return mName;
    }
}
