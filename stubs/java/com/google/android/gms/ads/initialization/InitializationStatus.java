// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads.initialization;

/** What MobileAds.initialize reports. The stand-in has no mediation adapters to report on. */
public interface InitializationStatus {
}
