// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An AdMob banner view; shows nothing and reports every load as failed (see BaseAdView). */
public final class AdView extends BaseAdView {

    private AdSize mAdSize;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size given to setAdSize (null before). */
    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }
}
