/*
 * Manages banner and popup ads for one activity, choosing between Lorvera and Google Mobile Ads
 * from the app config flags and device checks, and tracks each requested ad as a TmbAd in adArray.
 * A request adds a TmbAd and then passes it to a network-specific request, which stores a
 * LorveraWrapper or GADWrapper as the ad's object. Refresh and remove passes then dispatch on that
 * wrapper's type. Failure callbacks find the ad again by the identity of its wrapper, tear it down
 * and clear its object, and a failed Lorvera banner may be retried with Google. Static methods
 * forward activity lifecycle and back-button events to the Lorvera handler, and hold popup
 * counters and skip flags that every controller instance shares.
 */
package com.branerex.manager.ad;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorvera.sdk.handler.LorveraHandler;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.manager.LorveraManagerListener;
import com.branerex.activity.TmbActivity;
import com.branerex.common.TmbAppConfig;
import com.branerex.common.TmbApplication;
import com.branerex.common.TmbMainApplication;
import com.branerex.foundation.R;
import com.branerex.manager.TmbConfigManager;
import com.branerex.model.LocPickerModel;
import com.branerex.model.TmbAd;
import com.branerex.model.util.GPS;
import com.branerex.util.AppUtils;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.TmbListView;

import java.util.ArrayList;

public class TmbAdController {
	private final TmbLogger mLogger = TmbLogger.getInstance(this.getClass()
			.getSimpleName());

	/**
	 * Counts popups requested since the last onReset. requestPopup only starts a popup while this
	 * is below 1, so at most one popup is requested per reset across all controllers.
	 */
	private static int popupCount = 0;
	/**
	 * -1 means no popup has been requested yet, and the frequency check is skipped. Otherwise it
	 * holds epoch milliseconds set by requestPopup or updateLastPopupTime.
	 */
	private static long lastPopupTime = -1;
	/**
	 * Set true when a Lorvera popup is shown, and set back to false only by onReset.
	 */
	public static boolean shouldSkipBannerRefresh = false;
	/**
	 * Set true when a Lorvera popup shows or any Lorvera in-app browser opens. It stays set until
	 * onReset.
	 */
	public static boolean shouldSkipPopupRequest = false;

	public GPS gps;
	private Activity mActivity;
	private String appId;
	/**
	 * Holds every ad this controller has requested and not yet removed, in request order. Failure
	 * callbacks search it by wrapper identity.
	 */
	private ArrayList<TmbAd> adArray;
	private LocPickerModel locPickerModel = null;

	/**
	 * Loads the location model and the Lorvera app id string as soon as the controller is
	 * constructed, so the activity's resources must already be usable.
	 */
	public TmbAdController(Activity activity, GPS gps) {
		mActivity = activity;
		adArray = new ArrayList<TmbAd>();

		locPickerModel = LocPickerModel.modelWithMajorLocations(activity);
		appId = mActivity.getResources().getString(R.string.lorvera_app_id);

		this.gps = gps;
	}

	/**
	 * Uses GPS.NotFound as the location when the caller has none.
	 */
	public TmbAdController(Activity activity) {
		this(activity, GPS.NotFound);
	}

	// Activity Life Cycle

	public static void onReset() {
		// Lets the next requestPopup start a popup again. lastPopupTime is not cleared, so the
		// frequency gap still applies after a reset.
		popupCount = 0;
		shouldSkipBannerRefresh = false;
		shouldSkipPopupRequest = false;
	}

	public static void updateLastPopupTime() {
		// Restarts the frequency window from now. requestPopup then refuses popups for
		// popupFrequency() milliseconds, even if popupCount has been reset.
		lastPopupTime = System.currentTimeMillis();
	}

	public static void startLorveraManager(Activity activity) {
		LorveraManager.start(activity);
	}

	/**
	 * The lifecycle forwarders below each look up the LorveraHandler for the given activity and
	 * pass the event through; they keep no state of their own.
	 */
	public static void onStart(Activity activity) {
		LorveraHandler.getInstance(activity).onStart();
	}

	public static void onStop(Activity activity) {
		LorveraHandler.getInstance(activity).onStop();
	}

	public static void onResume(Activity activity) {
		LorveraHandler.getInstance(activity).onResume();
	}

	public static void onPause(Activity activity) {
		LorveraHandler.getInstance(activity).onPause();
	}

	public static boolean lorveraBackButtonPressed(Activity activity) {
		// The handler's answer is returned unchanged to the caller.
		return LorveraHandler.getInstance(activity).lorveraBackButtonPressed();
	}

	public static void onBackPressed(Activity activity) {
		LorveraHandler.getInstance(activity).onBackPressed();
	}

	public static void onActivityCreated(Activity activity, Fragment fragment) {
		// The fragment is registered on the manager before the handler's view-created callback
		// runs.
		LorveraManager.setCurrentFragment(fragment);
		LorveraHandler.getInstance(activity).onFragmentViewCreated();
	}

	// Banner Related

	public static void onCreateListViewWillUseBanner(final Fragment fragment,
			TmbListView listView) {
		// Lorvera keeps the banner aligned with the list, so its position is updated on every
		// scroll event.
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The activity is looked up from the fragment on each scroll rather than captured
				// when the listener is built.
				LorveraManager.updateBannerPosition(fragment.getActivity());
			}
		};
		listView.addOnScrollListener(onScrollListener);
	}

	// Private Methods
	private TmbAd adFromObject(Object object) {
		// Linear search by reference identity (==), so only the exact wrapper instance stored by a
		// request matches. Returns null once the ad is removed or its object is cleared.
		for (int i = 0; i < adArray.size(); i++) {
			TmbAd ad = adArray.get(i);
			if (ad.getObject() == object)
				return ad;
		}
		return null;
	}

	// Preconditions
	private static boolean isLorveraEnabledPrecondition() {
		// Lorvera ads are turned off on small, low-resolution screens.
		return !TmbMainApplication.getApplication()
				.isSmallScreenWithLowResolution();
	}

	private static boolean isGADEnabledPrecondition() {
		// Google ads need Google Play services on the device.
		return TmbMainApplication.getApplication()
				.isGooglePlayServicesAvailable();
	}

	private static boolean isLorveraBannerEnabled() {
		// The global TmbAdEnabled switch, the network's device precondition and the remote config
		// flag must all be true. For example, with Play services missing, isGoogleBannerEnabled is
		// false whatever the config says.
		return TmbAppConfig.TmbAdEnabled
				&& isLorveraEnabledPrecondition()
				&& TmbConfigManager.getInstance().getAdConfig().enableLorveraBanner;
	}

	private static boolean isGoogleBannerEnabled() {
		return TmbAppConfig.TmbAdEnabled
				&& isGADEnabledPrecondition()
				&& TmbConfigManager.getInstance().getAdConfig().enableGoogleBanner;
	}

	private static boolean isGoogleBannerDFPEnabled() {
		// Unlike the other checks, this reads only the config flag. It is consulted only for
		// banners inside requestGADAd, which every caller reaches after isGoogleBannerEnabled has
		// returned true.
		return TmbConfigManager.getInstance().getAdConfig().enableGoogleBannerDFP;
	}

	public static boolean isHKMovieBannerEnabled() {
		// Has no device precondition; only the global switch and the config flag count.
		return TmbAppConfig.TmbAdEnabled
				&& TmbConfigManager.getInstance().getAdConfig().enableHKMovieBanner;
	}

	private boolean isLorveraPopupEnabled() {
		return TmbAppConfig.TmbAdEnabled
				&& isLorveraEnabledPrecondition()
				&& TmbConfigManager.getInstance().getAdConfig().enableLorveraPopup;
	}

	private boolean isGooglePopupEnabled() {
		return TmbAppConfig.TmbAdEnabled
				&& isGADEnabledPrecondition()
				&& TmbConfigManager.getInstance().getAdConfig().enableGooglePopup;
	}

	private int popupFrequency() {
		// The config value is in seconds and is scaled to milliseconds to compare with
		// currentTimeMillis deltas, e.g. 300 becomes 300000. It fits in an int only up to 2147483
		// seconds.
		return TmbConfigManager.getInstance().getAdConfig().popupFrequency * 1000;
	}

	private boolean isBannerEnable() {
		// True when either network can serve, so a banner request goes ahead even when only Google
		// is on.
		return isLorveraBannerEnabled() || isGoogleBannerEnabled();
	}

	private boolean isPopupEnable() {
		return isLorveraPopupEnabled() || isGooglePopupEnabled();
	}

	// ////////////////////////////////////////////////////////////////
	// Public Methods

	// HK Movie Banner

	public String getHKMovieLink(boolean isApp) {
		if (isApp) {
			String link = "hkmovie://home";
			// A non-empty config link wins over the built-in default. A null config value would
			// throw on length().
			link = TmbConfigManager.getInstance().getAdConfig().hkmovieApp
					.length() > 0 ? TmbConfigManager.getInstance()
					.getAdConfig().hkmovieApp : link;
			return link;
		} else {
			String link = "http://hkmovie6.com/web/showing";
			link = TmbConfigManager.getInstance().getAdConfig().hkmovieWeb
					.length() > 0 ? TmbConfigManager.getInstance()
					.getAdConfig().hkmovieWeb : link;
			return link;
		}
	}

	// Request Banner / Popup

	public void requestBannerForSectionOnView(TmbAd.Section sec,
			LinearLayout superView, boolean isLarge) {
		mLogger.debug("requestBannerForSectionOnView(section: %s, isLarge: %s)",
				sec, isLarge);
		// Returns before any TmbAd is created, so nothing is tracked when ads are off or there is
		// no container.
		if (!this.isBannerEnable() || superView == null)
			return;

		TmbAd ad = TmbAd.bannerForSectionOnView(sec, superView, isLarge);
		// The ad is added before the request so requestLorveraAd can derive its unique ID from the
		// list size and failure callbacks can find it.
		adArray.add(ad);

		// Lorvera takes priority when both networks are enabled; Google is used only when Lorvera
		// banners are off, or later as a fallback on failure.
		if (isLorveraBannerEnabled()) {
			requestLorveraAd(ad);
		} else if (isGoogleBannerEnabled()) {
			requestGADAd(ad);
		}
	}

	public void requestPopup(TmbAd.Section sec) {
		mLogger.debug("requestPopup(section: %s)", sec);

		if (!isPopupEnable())
			return;

		// Hosts that are not a TmbActivity skip the per-fragment check.
		if (mActivity instanceof TmbActivity) {
			TmbActivity tmbActivity = (TmbActivity) mActivity;
			if (!tmbActivity.shouldShowPopupForCurrentFragment())
				return;
		}

		boolean isPopupAppeared = false;

		// Any popup already tracked in adArray blocks a new one until removePopupAds or
		// removeAllAds drops it.
		for (int i = 0; i < adArray.size(); i++) {
			TmbAd ad = adArray.get(i);
			if (ad.getType() == TmbAd.Type.POPUP) {
				isPopupAppeared = true;
				if (isLorveraAd(ad)) {
				}
			}
		}

		if (!isPopupAppeared) {
			if (popupCount < 1) {
				long currentTime = System.currentTimeMillis();
				boolean shouldShowPopup = true;

				// Example: with a 60 s frequency and the last popup at 1,000,000 ms, a request at
				// 1,030,000 gives a delta of 30,000 < 60,000, so no popup. A request at 1,070,000
				// goes ahead.
				if (lastPopupTime != -1) {
					long timeDelta = currentTime - lastPopupTime;
					if (timeDelta < popupFrequency()) {
						shouldShowPopup = false;
					}
				}

				if (shouldShowPopup) {
					// The time and count are updated before the network request, so a popup that
					// fails or never shows still uses the slot and starts the window.
					lastPopupTime = currentTime;

					popupCount += 1;
					TmbAd ad = TmbAd.popupForSection(sec);
					adArray.add(ad);
					// Same network priority as banners: Lorvera first, Google only when Lorvera
					// popups are off.
					if (isLorveraPopupEnabled()) {
						requestLorveraAd(ad);
					} else if (isGooglePopupEnabled()) {
						requestGADAd(ad);
					}
				}
			}
		}
	}

	// Refresh / Remove Banner / Popup

	public void autoRefreshAllAds(boolean animate) {
		// Ads whose object was cleared after a failure match neither network and are skipped.
		for (int i = 0; i < adArray.size(); i++) {
			TmbAd ad = adArray.get(i);
			if (isLorveraAd(ad)) {
				refreshLorveraAd(ad, animate);
			} else if (isGADAd(ad)) {
				refreshGADAd(ad, animate);
			}
		}
	}

	public void removeAllAds() {
		for (int i = 0; i < adArray.size(); i++) {
			TmbAd ad = adArray.get(i);
			if (isLorveraAd(ad)) {
				removeLorveraAd(ad);
			} else if (isGADAd(ad)) {
				removeGADAd(ad);
			}
		}
		// The list is replaced rather than cleared. A failure callback that arrives later finds
		// nothing through adFromObject and does nothing.
		adArray = new ArrayList<TmbAd>();
	}

	public void removeBannerAds() {
		// Removals are collected first and applied after the loop; removing inside the indexed
		// loop would shift later elements and skip them.
		ArrayList<TmbAd> removingAds = new ArrayList<TmbAd>();
		for (int i = 0; i < adArray.size(); i++) {
			TmbAd ad = adArray.get(i);
			// Both banner types are untracked whether or not they still hold a wrapper. A failed
			// ad with a null object is simply dropped.
			if (ad.getType() != TmbAd.Type.BANNER1
					&& ad.getType() != TmbAd.Type.BANNER2) {
				continue;
			} else {
				if (isLorveraAd(ad)) {
					removeLorveraAd(ad);
				} else if (isGADAd(ad)) {
					removeGADAd(ad);
				}
				removingAds.add(ad);
			}
		}
		adArray.removeAll(removingAds);
	}

	public void removePopupAds() {
		ArrayList<TmbAd> removingAds = new ArrayList<TmbAd>();
		for (int i = 0; i < adArray.size(); i++) {
			TmbAd ad = adArray.get(i);
			// Lorvera popups get no teardown in removeLorveraAd; this only untracks them, which
			// lets requestPopup's scan pass again.
			if (ad.getType() != TmbAd.Type.POPUP) {
				continue;
			} else {
				if (isLorveraAd(ad)) {
					removeLorveraAd(ad);
				} else if (isGADAd(ad)) {
					removeGADAd(ad);
				}
				removingAds.add(ad);
			}
		}
		adArray.removeAll(removingAds);
	}

	// Lorvera Implementation

	private String lorveraBannerSpaceIDForAd(TmbAd ad) {
		mLogger.debug("lorveraBannerSpaceIDForAd(ad: %s)", ad);
		// BANNER1 and any non-banner type use "general"; only BANNER2 maps to "list1", giving for
		// example "branerex_android_list1_dynamic".
		String locKey = "general";
		switch (ad.getType()) {
		case BANNER1:
			break;
		case BANNER2:
			locKey = "list1";
			break;
		default:
			break;
		}

		String type = "dynamic";
		String spaceID = String.format("branerex_android_%s_%s", locKey, type);
		mLogger.debug("spaceID: %s", spaceID);
		return spaceID;
	}

	private boolean isLorveraAd(TmbAd ad) {
		return (ad != null && ad.getObject() != null && ad.getObject() instanceof LorveraWrapper);
	}

	// Request
	private void requestLorveraAd(final TmbAd ad) {
		mLogger.debug("requestLorveraAd(ad.getType(): %s)", ad.getType());
		// The wrapper is created first so that the listener callbacks below can capture it and
		// hand it to the failure handler.
		final LorveraWrapper wrapper = new LorveraWrapper(this);

		if (ad.getType() == TmbAd.Type.BANNER1
				|| ad.getType() == TmbAd.Type.BANNER2) {
			LorveraManagerListener listener = new LorveraManagerListener() {

				@Override
				public void didShowBanner(View bannerView) {
					mLogger.debug("LorveraManagerListener.didShowBanner(): %s",
							"banner");

					// Marks the wrapper stopped once the banner has shown. Nothing in this class
					// sets it back to false.
					wrapper.isStopped = true;
				}

				@Override
				public void didHideBanner(View bannerView) {
					mLogger.debug("LorveraManagerListener.didHideBanner(): %s",
							"banner");
					// Only the view is detached; the wrapper and the adArray entry remain, so
					// later refresh and remove passes still reach this ad.
					ad.detachAdView();
				}

				@Override
				public void didShowInAppBrowser(View bannerView) {
					mLogger.debug(
							"LorveraManagerListener.didShowInAppBrowser(): %s",
							"banner");

					shouldSkipPopupRequest = true;
				}

				@Override
				public void didCloseInAppBrowser(View bannerView) {
					mLogger.debug(
							"LorveraManagerListener.didCloseInAppBrowser(): %s",
							"banner");
				}

				@Override
				public void didLoadBanner(View bannerView) {
					mLogger.debug(
							"LorveraManagerListener.didLoadBanner(): %s",
							"banner");

					// The loaded view is attached to the ad's container here. The view returned by
					// getBanner is kept separately in the wrapper for refresh and destroy.
					ad.attachAdView(bannerView);
				}

				@Override
				public void openNoAdCallback(View bannerView) {
					mLogger.debug(
							"LorveraManagerListener.openNoAdCallback(): %s",
							"banner");

					// The lookup in the failure handler succeeds only once the wrapper has been
					// stored on the ad at the end of requestLorveraAd.
					lorveraWrapperDidFailToReceiveAd(wrapper);
				}

			};
			// Example: when this is the third tracked ad, the size is 3 and the ID is
			// "banner_position_2".
			String uniqueID = "banner_position_" + (adArray.size() - 1);
			View bannerView = LorveraManager.getBanner(mActivity, listener,
					LorveraManager.getScreenWidth(mActivity), uniqueID,
					lorveraBannerSpaceIDForAd(ad));

			// Only banners get a view in the wrapper. A popup's wrapper keeps a null object.
			wrapper.setObject(bannerView);
		} else if (ad.getType() == TmbAd.Type.POPUP) {
			LorveraManagerListener listener = new LorveraManagerListener() {

				@Override
				public void didShowBanner(View bannerView) {
					mLogger.debug("LorveraManagerListener.didShowBanner(): %s",
							"popup");

					// Showing a popup marks its wrapper stopped and sets both static skip flags
					// until onReset.
					wrapper.isStopped = true;
					shouldSkipPopupRequest = true;
					shouldSkipBannerRefresh = true;
				}

				@Override
				public void didShowInAppBrowser(View bannerView) {
					mLogger.debug(
							"LorveraManagerListener.didShowInAppBrowser(): %s",
							"popup");

					shouldSkipPopupRequest = true;
				}

				@Override
				public void didCloseInAppBrowser(View bannerView) {
					mLogger.debug(
							"LorveraManagerListener.didCloseInAppBrowser(): %s",
							"popup");
				}

			};
			String spaceID = "branerex_android_popup";
			LorveraManager.getPopup(mActivity, listener, "launch_popup",
					spaceID, false, false);
		}

		if (wrapper != null) {
			// Reached for every ad type, so popups are also tracked with a LorveraWrapper even
			// though it holds no view.
			ad.setObject(wrapper);
		}
	}

	private void refreshLorveraAd(TmbAd ad, boolean animate) {
		mLogger.debug("refreshLorveraAd(ad.getType(): %s, autoRefresh: %s)",
				ad.getType(), animate);
		if (ad.getObject() instanceof LorveraWrapper) {
			LorveraWrapper wrapper = (LorveraWrapper) ad.getObject();
			if (ad.getType() == TmbAd.Type.BANNER1
					|| ad.getType() == TmbAd.Type.BANNER2) {
				// Only banners whose wrapper holds a View can be refreshed; popups and failed ads
				// fall through.
				if (wrapper.getObject() instanceof View) {
					View bannerView = (View) wrapper.getObject();

					// Only an animated refresh asks Lorvera to reload the banner; both paths mark
					// the wrapper stopped.
					if (animate) {
						if (!wrapper.isStopped) {
							wrapper.isStopped = true;
						}
						LorveraManager.refreshBanner(bannerView);
					} else {
						if (!wrapper.isStopped) {
							wrapper.isStopped = true;
						}
					}
				}
			} else if (ad.getType() == TmbAd.Type.POPUP) {
				// Ignore
			}
		}
	}

	private void removeLorveraAd(TmbAd ad) {
		mLogger.debug("removeLorveraAd(ad.getType(): %s)", ad.getType());
		if (ad.getObject() instanceof LorveraWrapper) {
			LorveraWrapper wrapper = (LorveraWrapper) ad.getObject();
			if (ad.getType() == TmbAd.Type.BANNER1
					|| ad.getType() == TmbAd.Type.BANNER2) {
				if (wrapper.getObject() instanceof View) {
					View bannerView = (View) wrapper.getObject();
					// The banner is destroyed through the manager first, then its view is detached
					// from the ad's container.
					LorveraManager.destroyBanner(bannerView);
					ad.detachAdView();
				}
			} else if (ad.getType() == TmbAd.Type.POPUP) {
				// Ignore
			}
		}
	}

	/**
	 * Reached from a Lorvera banner's no-ad callback. It does nothing when the wrapper is no
	 * longer tracked, for example after removeAllAds replaced the list.
	 */
	public void lorveraWrapperDidFailToReceiveAd(LorveraWrapper wrapper) {
		TmbAd ad = this.adFromObject(wrapper);
		if (ad != null) {
			if (ad.getType() == TmbAd.Type.POPUP) {

			} else if (ad.getType() == TmbAd.Type.BANNER1
					|| ad.getType() == TmbAd.Type.BANNER2) {
				this.removeLorveraAd(ad);
				// After a Lorvera banner fails, its container is recentred so a fallback Google
				// view of another size sits in the middle.
				ad.getSuperView()
						.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
			}
			// Clearing the object makes isLorveraAd and isGADAd false for this ad, so refresh and
			// remove passes skip it until a fallback request sets a new wrapper.
			ad.setObject(null);

			// A failed Lorvera banner falls back to Google only when the Google banner is enabled;
			// the ad stays in adArray, so the Google request reuses the same superview.
			if (isGoogleBannerEnabled()
					&& (ad.getType() == TmbAd.Type.BANNER1 || ad.getType() == TmbAd.Type.BANNER2)) {
				// requestGADAd stores a new GADWrapper as the ad's object, so a later Google
				// failure goes to gadWrapperDidFailToReceiveAd, not back here.
				this.requestGADAd(ad);
			} else if (isGooglePopupEnabled() && ad.getType() == TmbAd.Type.POPUP) {

			}
		}
	}

	// Google Implementation

	private boolean isGADAd(TmbAd ad) {
		return (ad != null && ad.getObject() != null && ad.getObject() instanceof GADWrapper);
	}

	private AdSize getGADAdSize(TmbAd ad) {
		AdSize gadSize = AdSize.FULL_BANNER;
		// Since isNativeBanner returns false, the size comes from the smallest-width checks: 728
		// dp or more gets LEADERBOARD, 600 dp or more gets FULL_BANNER, anything else gets
		// LARGE_BANNER.
		if (isNativeBanner(ad)) {
			int paddingPx = (int) mActivity.getResources().getDimension(
					R.dimen.tmb_banner_ad_padding);
			int paddingDp = AppUtils.pxToDp(paddingPx);
			int width = TmbMainApplication.getApplication().getScreenWidthDP()
					- (paddingDp * 2);
			// Example: a 360 dp screen with padding converting to 16 dp gives 360 - 32 = 328, so a
			// 328x100 ad size.
			gadSize = new AdSize(width, 100);
		} else {
			if (TmbApplication.getApplication().isSmallestWidth728()) {
				gadSize = AdSize.LEADERBOARD;
			} else if (TmbApplication.getApplication().isSmallestWidth600()) {
				gadSize = AdSize.FULL_BANNER;
			} else {
				gadSize = AdSize.LARGE_BANNER;
			}
		}
		return gadSize;
	}

	private boolean isNativeBanner(TmbAd ad) {
		// Returns false in every case, so the native size and native unit ID branches are not
		// taken.
		return false;
	}

	// Request

	private void requestGADAd(TmbAd ad) {
		GADWrapper wrapper = new GADWrapper(this);

		if (ad.getType() == TmbAd.Type.BANNER1
				|| ad.getType() == TmbAd.Type.BANNER2) {
			// With the config flag on, a PublisherAdView is built; otherwise a plain AdView. Both
			// paths wire the wrapper in the same way.
			if (isGoogleBannerDFPEnabled()) {
				PublisherAdView adView = new PublisherAdView(mActivity);
				adView.setAdUnitId("/YOUR_NETWORK_CODE/tmb_adr_m");
				adView.setAdSizes(getGADAdSize(ad));
				// The wrapper is the view's AdListener, so load failures reach onAdFailedToLoad
				// and then gadWrapperDidFailToReceiveAd.
				adView.setAdListener(wrapper);
				// The view is placed in the ad's container before loading. On failure, removeGADAd
				// detaches it again.
				ad.attachAdView(adView);

				wrapper.setObject(adView);

				// Adding the emulator test-device constant makes requests from emulators into test
				// requests.
				PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
						.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR)
						.build();
				adView.loadAd(adRequest);
			} else {
				AdView adView = new AdView(mActivity);
				adView.setAdUnitId(getAdmobUnitId(ad));
				adView.setAdSize(getGADAdSize(ad));
				adView.setAdListener(wrapper);
				ad.attachAdView(adView);

				wrapper.setObject(adView);

				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);
			}
		} else if (ad.getType() == TmbAd.Type.POPUP) {
		}

		if (wrapper != null) {
			// For popups, a wrapper with a null object is stored and no Google popup is loaded.
			ad.setObject(wrapper);
		}
	}

	private String getAdmobUnitId(TmbAd ad) {
		if (isNativeBanner(ad)) {
			return "ca-app-pub-YOUR_PUBLISHER_ID/YOUR_NATIVE_BANNER_UNIT_ID";
		} else {
			return "ca-app-pub-YOUR_PUBLISHER_ID/YOUR_BANNER_UNIT_ID";
		}
	}

	private void refreshGADAd(TmbAd ad, boolean animate) {
		mLogger.debug("refreshGADAd(autoRefresh: %s)", animate);
		if (ad.getObject() instanceof GADWrapper) {
			GADWrapper wrapper = (GADWrapper) ad.getObject();
			if (ad.getType() == TmbAd.Type.BANNER1
					|| ad.getType() == TmbAd.Type.BANNER2) {
				Object adObj = wrapper.getObject();
				if (adObj instanceof AdView || adObj instanceof PublisherAdView) {

				}
			} else if (ad.getType() == TmbAd.Type.POPUP) {

			}
		}
	}

	private void removeGADAd(TmbAd ad) {
		if (ad.getObject() instanceof GADWrapper) {
			GADWrapper wrapper = (GADWrapper) ad.getObject();
			if (ad.getType() == TmbAd.Type.BANNER1
					|| ad.getType() == TmbAd.Type.BANNER2) {
				Object adObj = wrapper.getObject();
				if (adObj instanceof AdView || adObj instanceof PublisherAdView) {
					if (adObj instanceof AdView) {
						AdView adView = (AdView) adObj;
						// The listener is cleared before detaching, so later callbacks from this
						// view no longer reach the controller.
						adView.setAdListener(null);
					} else if (adObj instanceof PublisherAdView) {
						PublisherAdView adView = (PublisherAdView) adObj;
						adView.setAdListener(null);
					}

					ad.detachAdView();
				}
			} else if (ad.getType() == TmbAd.Type.POPUP) {

			}
		}
	}

	public void gadWrapperDidFailToReceiveAd(GADWrapper wrapper) {
		// Unlike the Lorvera failure path, there is no further fallback here; the ad stays in
		// adArray with a null object until a remove pass drops it.
		TmbAd ad = this.adFromObject(wrapper);
		if (ad != null) {
			if (ad.getType() == TmbAd.Type.BANNER1 || ad.getType() == TmbAd.Type.BANNER2) {
				removeGADAd(ad);
			} else if (ad.getType() == TmbAd.Type.POPUP) {

			}
			// Cleared for every type, so this ad is skipped by refresh and remove dispatch from
			// now on.
			ad.setObject(null);
		}
	}

	// Class

	private class LorveraWrapper {
		private Object adObj;
		private TmbAdController adController;

		/**
		 * Set true by the show callbacks and by refreshLorveraAd; nothing in this class sets it
		 * back to false.
		 */
		public boolean isStopped = false;

		public LorveraWrapper(TmbAdController adController) {
			this.adController = adController;
		}

		public Object getObject() {
			return adObj;
		}

		public void setObject(Object obj) {
			this.adObj = obj;
		}
	}

	/**
	 * Acts as the Google view's AdListener and holds that view, so a load failure can be traced
	 * back to its TmbAd through adFromObject.
	 */
	private class GADWrapper extends AdListener {
		private Object adObj;
		private TmbAdController adController;

		public GADWrapper(TmbAdController adController) {
			this.adController = adController;
		}

		public Object getObject() {
			return adObj;
		}

		public void setObject(Object obj) {
			this.adObj = obj;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// The error code is not used; every load failure is handled the same way.
			this.adController.gadWrapperDidFailToReceiveAd(this);
		}
	}
}
