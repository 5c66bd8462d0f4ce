// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** Banner ad events. Every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
