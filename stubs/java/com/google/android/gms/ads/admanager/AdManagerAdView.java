// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdView (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** An Ad Manager banner view; shows nothing and reports every load as failed (see BaseAdView). */
public final class AdManagerAdView extends BaseAdView {

    private AdSize[] mAdSizes;

    public AdManagerAdView(@NonNull Context context) {
        super(context);
    }

    public AdManagerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public AdSize[] getAdSizes() {
        return mAdSizes == null ? null : mAdSizes.clone();
    }

    public void setAdSizes(@NonNull AdSize... adSizes) {
        mAdSizes = adSizes.clone();
    }
}
