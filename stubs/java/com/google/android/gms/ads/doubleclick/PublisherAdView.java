// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView (older Google Mobile Ads SDK API, not served by any registry here).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** Older name of the Ad Manager banner view; shows nothing and reports every load as failed. */
public final class PublisherAdView extends BaseAdView {

    private AdSize[] mAdSizes;

    public PublisherAdView(@NonNull Context context) {
        super(context);
    }

    public PublisherAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public AdSize[] getAdSizes() {
        return mAdSizes == null ? null : mAdSizes.clone();
    }

    public void setAdSizes(@NonNull AdSize... adSizes) {
        mAdSizes = adSizes.clone();
    }

    public void loadAd(@NonNull PublisherAdRequest request) {
        super.loadAd(new AdRequest.Builder().build());
    }
}
