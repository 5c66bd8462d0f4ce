/*
 * Drives Lorvera SDK banners and popups for the controller. A banner is handed to the controller
 * before any SDK event arrives. Its listener then reports hide as removal and no-ad as failure. A
 * popup is given to the SDK's reload manager for display, and its events set mIsPopupShowed and
 * notify the controller. Deep links from either kind go to TmbScreenManager.handleUrlString.
 * refreshAd and removeAd act only on the banner field.
 */
package com.branerex.helper.ad;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lorvera.sdk.ad.LorveraAdDeepLinkListener;
import com.lorvera.sdk.ad.LorveraAdEvent;
import com.lorvera.sdk.ad.LorveraAdListener;
import com.lorvera.sdk.ad.LorveraBanner;
import com.lorvera.sdk.ad.LorveraInterstitial;
import com.lorvera.sdk.module.reload.LorveraReloadManager;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbAd;
import com.branerex.util.TmbLogger;

/**
 * Adapter for the Lorvera SDK. Banners are passed to the controller at once and fill in later;
 * popups are registered to show on resume.
 */
public class LorveraWrapper implements TmbAdWrapper {

	private final TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName());

	private Activity mActivity;
	private Fragment mFragment;
	private TmbAdController mAdController;

	private View mAdView;
	/**
	 * Only the latest requested banner is kept; refreshAd and removeAd read it.
	 */
	private LorveraBanner banner;

	private boolean mIsBanner;
	private boolean mIsPopup;
	private boolean mIsPopupShowed;
	private boolean mIsInAppBrowserShowed;

	public LorveraWrapper(Activity activity, Fragment fragment, TmbAdController adController) {
		mActivity = activity;
		mFragment = fragment;
		mAdController = adController;
	}

	@Override
	public boolean requestAd(TmbAd ad) {
		mLogger.debug("requestAd()");

		if (ad.isLorvera()) {
			if (ad.isBanner()) {
				mLogger.debug("get banner with id: " + ad.getId());

				banner = new LorveraBanner(mActivity);
				// The identifier comes from the controller's index for this ad, e.g. index 2 gives
				// "banner_position_2".
				banner.setIdentifier("banner_position_" + mAdController.indexOfBanner(ad));
				banner.setAdCode(ad.getId());
				banner.setAnimated(true);

				// This happens before the listener is attached, so the controller places the
				// banner while it is still empty.
				mAdController.onBannerLoaded(LorveraWrapper.this, banner);

				banner.setListener(new LorveraAdListener() {
					@Override
					public void onAdEvent(LorveraAdEvent event) {
						// LOADED is only logged, and any event not listed is ignored.
						switch (event) {
						case LOADED:
							mLogger.debug("Lorvera Banner Loaded");

							break;
						case HIDE:
							mLogger.debug("Lorvera Banner Hide");

							mAdController.onBannerRemoved(LorveraWrapper.this);
							break;
						case NO_AD:
							mLogger.debug("Lorvera No Ad");

							mAdController.onAdFailedToLoad(LorveraWrapper.this);
							break;
						}
					}
				});
				banner.setDeepLinkListener(new LorveraAdDeepLinkListener() {
					@Override
					public void onDeepLink(String url) {
						TmbScreenManager.handleUrlString(url, false);
					}
				});

				mIsBanner = true;

				return true;
			} else if (ad.isPopup()) {
				mLogger.debug("get popup");

				LorveraInterstitial popup = new LorveraInterstitial("launch_popup", ad.getId(), true);
				popup.setListener(new LorveraAdListener() {
					@Override
					public void onAdEvent(LorveraAdEvent lorveraAdEvent) {
						switch (lorveraAdEvent) {
						case SHOW:
							mIsPopupShowed = true;
							mAdController.onPopupShow();

							break;
						case HIDE:
							mIsPopupShowed = false;
							mAdController.onPopupClose();

							break;
						case NO_AD:
							mAdController.onAdFailedToLoad(LorveraWrapper.this);
							break;
						}
					}
				});
				popup.setDeepLinkListener(new LorveraAdDeepLinkListener() {
					@Override
					public void onDeepLink(String s) {
						TmbScreenManager.handleUrlString(s, false);
					}
				});

				// The popup is not shown here; the reload manager holds it for this Activity, and
				// requestAd returns true without waiting for an ad.
				LorveraReloadManager.getInstance().setResumeInterstitial(mActivity, popup, true);

				mIsPopup = true;

				return true;
			}
		}

		return false;
	}

	@Override
	public void refreshAd() {
		mLogger.debug("refreshAd()");

		if (mIsBanner) {
			if (banner != null) {
				mLogger.debug("refresh banner");
				// The banner is hidden before a new load is started.
				banner.hide();
				banner.loadAd();
			}
		}
	}

	@Override
	public void removeAd() {
		mLogger.debug("removeAd()");

		if (mIsBanner) {
			if (banner != null) {
				mLogger.debug("destroy banner");

				// Nulling the field makes later refresh and remove calls skip the banner, even
				// though mIsBanner stays true.
				banner.destroy();
				banner = null;
			}
		}
	}
}
