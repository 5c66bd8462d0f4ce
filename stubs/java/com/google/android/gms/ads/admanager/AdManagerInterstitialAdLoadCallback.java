// Stand-in for com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

/** Result of AdManagerInterstitialAd.load. */
public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
