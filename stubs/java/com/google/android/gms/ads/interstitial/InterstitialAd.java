// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * An AdMob interstitial. The stand-in has no ads: load() always ends with onAdFailedToLoad on
 * the main thread, so no instance is ever handed out.
 */
public abstract class InterstitialAd {

    public static void load(@NonNull Context context, @NonNull String adUnitId,
            @NonNull AdRequest adRequest, @NonNull final InterstitialAdLoadCallback loadCallback) {
        postNoFill(loadCallback);
    }

    /** Posts the "no ad" answer to a load callback. */
    protected static void postNoFill(@NonNull final AdLoadCallback<?> loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(noFill());
            }
        });
    }

    /** The error every load of the stand-in ends with: there is no ad to show. */
    @NonNull
    protected static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                "No ad to show: Google Mobile Ads is not available in this build.",
                MobileAds.ERROR_DOMAIN);
    }

    @NonNull
    public abstract String getAdUnitId();

    @Nullable
    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback);

    public abstract void show(@NonNull Activity activity);
}
