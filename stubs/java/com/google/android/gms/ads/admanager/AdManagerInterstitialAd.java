// Stand-in for com.google.android.gms.ads.admanager.AdManagerInterstitialAd (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * An Ad Manager interstitial. The stand-in has no ads: load() always ends with onAdFailedToLoad
 * on the main thread, so no instance is ever handed out.
 */
public abstract class AdManagerInterstitialAd extends InterstitialAd {

    public static void load(@NonNull Context context, @NonNull String adUnitId,
            @NonNull AdManagerAdRequest adRequest,
            @NonNull AdManagerInterstitialAdLoadCallback loadCallback) {
        postNoFill(loadCallback);
    }
}
