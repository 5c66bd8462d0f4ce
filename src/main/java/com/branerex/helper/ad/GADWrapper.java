/*
 * Loads Mobile Ads SDK banners and interstitials, in either the Ad Manager or the AdMob variant,
 * and reports the results to the controller. Banners use this object as their AdListener, so
 * onAdLoaded passes the banner view on. Interstitials use load callbacks that store the ad, attach
 * a full-screen callback and show it at once. The full-screen callback forwards show and dismiss
 * events into onAdOpened and onAdClosed. The mIsBanner and mIsPopup flags, set by requestAd,
 * decide which branch these shared callbacks take.
 */
package com.branerex.helper.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.branerex.model.TmbAd;
import com.branerex.util.TmbLogger;
import com.branerex.util.TmbTimerUtil;

public class GADWrapper extends AdListener implements TmbAdWrapper {

	private final TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName());

	private Context mContext;
	private TmbAdController mAdController;

	private View mAdView;
	/**
	 * Typed as Object because it holds either an AdManagerInterstitialAd or an InterstitialAd;
	 * users check the type with instanceof before showing it.
	 */
	private Object mInterstitialAd;

	private boolean mIsBanner;
	private boolean mIsPopup;

	public GADWrapper(Context context, TmbAdController adController) {
		mContext = context;
		mAdController = adController;

		// The completion listener is empty and requestAd does not wait for initialization to
		// finish.
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
	}

	public View getAdView() {
		return mAdView;
	}

	public void setAdView(View adView) {
		mAdView = adView;
	}

	public Object getInterstitialAd() {
		return mInterstitialAd;
	}

	public void setInterstitialAd(Object interstitialAd) {
		mInterstitialAd = interstitialAd;
	}

	@Override
	public boolean requestAd(TmbAd ad) {
		mLogger.debug("requestAd()");

		if (ad.isGAD()) {
			AdSize adSize = ad.getGADAdSize();

			TmbTimerUtil.start();

			if (ad.isBanner()) {
				if (ad.isDFP()) {
					mLogger.debug("request PublisherAdView");

					AdManagerAdView adView = new AdManagerAdView(mContext);
					adView.setAdUnitId(ad.getId());
					adView.setAdSizes(adSize);
					// Load results come back to this class's AdListener overrides.
					adView.setAdListener(this);
					mAdView = adView;

					AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
					adView.loadAd(adRequest);

					mIsBanner = true;

					return true;
				} else if (ad.isAdmob()) {
					mLogger.debug("request AdView");

					AdView adView = new AdView(mContext);
					adView.setAdUnitId(ad.getId());
					adView.setAdSize(adSize);
					adView.setAdListener(this);
					mAdView = adView;

					// The AdMob banner is also loaded with an AdManagerAdRequest, which the SDK
					// accepts as an AdRequest.
					AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
					adView.loadAd(adRequest);

					mIsBanner = true;

					return true;
				}
			} else if (ad.isPopup()) {
				if (ad.isDFP()) {
					mLogger.debug("request PublisherInterstitialAd");

					AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
					// mIsPopup is set after this call returns, and the callback reads it when the
					// ad arrives, so the loaded interstitial is shown right away.
					AdManagerInterstitialAd.load(mContext, ad.getId(), adRequest,
							new AdManagerInterstitialAdLoadCallback() {
								@Override
								public void onAdFailedToLoad(LoadAdError loadAdError) {
									super.onAdFailedToLoad(loadAdError);
									mAdController.onAdFailedToLoad(GADWrapper.this);
								}

								@Override
								public void onAdLoaded(AdManagerInterstitialAd adManagerInterstitialAd) {
									super.onAdLoaded(adManagerInterstitialAd);

									mInterstitialAd = adManagerInterstitialAd;
									// Routes show and dismiss events to onAdOpened and onAdClosed,
									// which notify the controller.
									adManagerInterstitialAd.setFullScreenContentCallback(createPopupCallback());

									mLogger.debug("onAdLoaded()");

									if (mIsBanner) {
										if (mAdView != null) {
											mAdController.onBannerLoaded(GADWrapper.this, mAdView);
										}
									} else if (mIsPopup) {
										// Showing casts mContext to Activity, so popup requests
										// need the wrapper to be built with an Activity.
										if (mInterstitialAd instanceof AdManagerInterstitialAd) {
											((AdManagerInterstitialAd) mInterstitialAd).show(((Activity) mContext));
										} else if (mInterstitialAd instanceof InterstitialAd) {
											((InterstitialAd) mInterstitialAd).show(((Activity) mContext));
										}
									}
								}
							});

					mIsPopup = true;

					return true;
				} else if (ad.isAdmob()) {
					mLogger.debug("request InterstitialAd");

					AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
					// This mirrors the Ad Manager branch above, but loads a plain InterstitialAd.
					InterstitialAd.load(mContext, ad.getId(), adRequest,
							new InterstitialAdLoadCallback() {
								@Override
								public void onAdFailedToLoad(LoadAdError loadAdError) {
									super.onAdFailedToLoad(loadAdError);
									mAdController.onAdFailedToLoad(GADWrapper.this);
								}

								@Override
								public void onAdLoaded(InterstitialAd interstitialAd) {
									super.onAdLoaded(interstitialAd);

									mInterstitialAd = interstitialAd;
									interstitialAd.setFullScreenContentCallback(createPopupCallback());

									mLogger.debug("onAdLoaded()");

									if (mIsBanner) {
										if (mAdView != null) {
											mAdController.onBannerLoaded(GADWrapper.this, mAdView);
										}
									} else if (mIsPopup) {
										if (mInterstitialAd instanceof AdManagerInterstitialAd) {
											((AdManagerInterstitialAd) mInterstitialAd).show(((Activity) mContext));
										} else if (mInterstitialAd instanceof InterstitialAd) {
											((InterstitialAd) mInterstitialAd).show(((Activity) mContext));
										}
									}
								}
							});

					mIsPopup = true;

					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void refreshAd() {
		mLogger.debug("refreshAd()");

		if (mIsBanner) {

		}
	}

	@Override
	public void removeAd() {
		mLogger.debug("removeAd()");

		// Clearing the listener stops later banner events from reaching this wrapper and the
		// controller.
		if (mIsBanner) {
			if (mAdView instanceof AdView) {
				mLogger.debug("remove AdView");

				((AdView) mAdView).setAdListener(null);
			} else if (mAdView instanceof AdManagerAdView) {
				mLogger.debug("remove PublisherAdView");

				((AdManagerAdView) mAdView).setAdListener(null);
			}
		}
	}

	@Override
	public void onAdLoaded() {
		mLogger.debug("onAdLoaded()");

		if (mIsBanner) {
			if (mAdView != null) {
				mAdController.onBannerLoaded(GADWrapper.this, mAdView);
			}
		} else if (mIsPopup) {
			if (mInterstitialAd instanceof AdManagerInterstitialAd) {
				((AdManagerInterstitialAd) mInterstitialAd).show(((Activity) mContext));
			} else if (mInterstitialAd instanceof InterstitialAd) {
				((InterstitialAd) mInterstitialAd).show(((Activity) mContext));
			}
		}
	}

	@Override
	public void onAdOpened() {
		mLogger.debug("onAdOpened()");

		if (mIsPopup) {
			mAdController.onPopupShow();
		}
	}

	/**
	 * Called when an ad is closed.
	 */
	@Override
	public void onAdClosed() {
		mLogger.debug("onAdClosed()");

		// The reference to the dismissed interstitial is dropped before the controller hears about
		// the close.
		if (mIsPopup) {
			if (mInterstitialAd != null) {
				mInterstitialAd = null;
			}

			mAdController.onPopupClose();
		}
	}

	/**
	 * Called when an ad request failed.
	 */
	@Override
	public void onAdFailedToLoad(LoadAdError loadAdError) {
		// This is reached only for banners, because interstitial failures go through the load
		// callbacks.
		super.onAdFailedToLoad(loadAdError);

		mLogger.debug("onAdFailedToLoad()");

		mAdController.onAdFailedToLoad(this);
	}

	public void onAdLeftApplication() {
		mLogger.debug("onAdLeftApplication()");
	}

	private FullScreenContentCallback createPopupCallback() {
		// Adapts full-screen events to the AdListener-style methods, so interstitials report
		// through the same paths as banners.
		return new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				onAdOpened();
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				onAdClosed();
			}
		};
	}
}
