// Stand-in for com.google.android.gms.ads.AdLoadCallback (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** Result of a full-screen ad load. Every method does nothing unless overridden. */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(@NonNull AdT ad) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
    }
}
