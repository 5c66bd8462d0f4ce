/*
 * Drives ad display for one activity and fragment: banners are built from ad units, kept in a list
 * and loaded through a per-network wrapper, while a single popup is gated by enablement, the
 * current fragment, a time interval and a process-wide count. requestAd picks a wrapper from the
 * ad's network and, when the wrapper refuses the request, clears it and keeps looping while
 * ad.mediate() returns true. Wrappers report back through onBannerLoaded, onBannerRemoved,
 * onAdFailedToLoad and the popup callbacks, which find the ad by wrapper identity. Popup count,
 * last popup time, popupShowed and bannerFullScreenCount are static, so every controller in the
 * process shares them.
 */
package com.branerex.helper.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.branerex.activity.TmbActivity;
import com.branerex.app.R;
import com.branerex.common.TmbAppConfig;
import com.branerex.common.TmbMainApp;
import com.branerex.model.TmbAd;
import com.branerex.model.TmbConfig;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.util.GPS;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.List;

public class TmbAdController {
    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbAdController.class.getSimpleName());

    private static final boolean GAD_MEDIATE_BANNER = true;
    private static final boolean GAD_MEDIATE_POPUP = false;
    private static final String GAD_ADMOB_UNIT_ID_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
    private static final String GAD_DFP_UNIT_ID_BANNER = "YOUR_DFP_BANNER_UNIT_ID";
    private static final String GAD_ADMOB_UNIT_ID_NATIVE = "YOUR_ADMOB_NATIVE_UNIT_ID";
    private static final boolean REPLACE_BANNER_INSTEAD_OF_REFRESH = true;
    private static final String LORVERA_SPACE_ID_BANNER = "branerex_android_%s_%s";
    private static final String LORVERA_SPACE_ID_POPUP = "branerex_android_popup";
    private static final String LORVERA_SPACE_ID_POPUP2 = "branerex_android_popup_2x";
    private static final String LORVERA_SPACE_ID_POPUP3 = "branerex_android_popup_3x";
    private static final int LORVERA_DELAY_MS = 300;

    /**
     * Set by onPopupShow and cleared by onPopupClose; static, so it is shared by every controller
     * instance.
     */
    public static boolean popupShowed;

    /**
     * Any value above zero makes isBannerFullScreen true, which blocks requestPopup.
     */
    public static int bannerFullScreenCount = 0;

    /**
     * Only AD_POPUP_COUNT_MAX (1) popup is requested until resetPopupCount sets this back to zero.
     */
    private static int popupCount = 0;
    private static final int AD_POPUP_COUNT_MAX = 1;
    /**
     * -1 means no popup yet; afterLastPopupTime then yields roughly the current epoch in
     * milliseconds, so the first interval check passes for any realistic interval.
     */
    private static long lastPopupTime = -1L;
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Every banner this controller has requested, kept so refreshBanners and the wrapper callbacks
     * can reach them; adFromWrapper searches it before the popup.
     */
    private ArrayList<TmbAd> mBannerAds;
    /**
     * Item rows already given an ad layout, used to skip repeat requests for the same row.
     */
    private List<ItemView.Data> mItemViews;
    /**
     * The one pending or showing popup; while non-null, hasPopup is true, which blocks new popups
     * and banner replacement.
     */
    private TmbAd mPopupAd;
    private String appId;
    public GPS gps;

    public TmbAdController(Activity activity, Fragment fragment) {
        this(activity, fragment, GPS.NotFound);
    }

    public TmbAdController(Activity activity, Fragment fragment, GPS gps) {
        mActivity = activity;
        mFragment = fragment;
        mBannerAds = new ArrayList<TmbAd>();
        mItemViews = new ArrayList<ItemView.Data>();

        // Read eagerly from resources, so the activity must be non-null when the controller is
        // built.
        appId = mActivity.getResources().getString(R.string.lorvera_app_id);

        this.gps = gps;
    }

    public static void resetPopupCount() {
        sLogger.debug("resetPopupCount()");
        popupCount = 0;
    }

    //interval
    public static void updateLastPopupTime() {
        lastPopupTime = System.currentTimeMillis();
    }

    /**
     * Taken as an absolute value so a clock set backwards still gives a non-negative gap.
     */
    private static long afterLastPopupTime() {
        return Math.abs(System.currentTimeMillis() - lastPopupTime);
    }

    /**
     * Lorvera ads are turned off on small, low-resolution screens.
     */
    private static boolean isLorveraEnabledPrecondition() {
        return !TmbMainApp.get().isSmallScreenWithLowResolution();
    }

    private static boolean isGADEnabledPrecondition() {
        return TmbMainApp.get().isGooglePlayServicesAvailable();
    }

    private static boolean isLorveraBannerEnabled() {
        return TmbAppConfig.TmbAdEnabled && isLorveraEnabledPrecondition();
    }

    private static boolean isGoogleBannerEnabled() {
        return TmbAppConfig.TmbAdEnabled && isGADEnabledPrecondition();
    }

    private boolean isLorveraPopupEnabled() {
        return TmbAppConfig.TmbAdEnabled && isLorveraEnabledPrecondition();
    }

    private boolean isGooglePopupEnabled() {
        return TmbAppConfig.TmbAdEnabled && isGADEnabledPrecondition();
    }

    /**
     * For example, an intv of 30 becomes 30000 ms for the interval check in requestPopup.
     */
    private int popupInterval() {
        return TmbConfig.getAd().intv * 1000; // from sec to MS
    }

    private boolean isBannerEnable() {
        return isLorveraBannerEnabled() || isGoogleBannerEnabled();
    }

    private boolean isPopupEnable() {
        return isLorveraPopupEnabled() || isGooglePopupEnabled();
    }

    /**
     * Matches by reference, banners first and then the popup; once an ad's wrapper is cleared it
     * no longer matches, so late callbacks from that wrapper become no-ops.
     */
    public TmbAd adFromWrapper(TmbAdWrapper wrapper) {
        for (TmbAd ad : mBannerAds) {
            if (ad.getWrapper() == wrapper) {
                return ad;
            }
        }
        if (mPopupAd != null && mPopupAd.getWrapper() == wrapper) {
            return mPopupAd;
        }
        return null;
    }

    public boolean hasPopup() {
        return mPopupAd != null;
    }

    public boolean isBannerFullScreen() {
        return bannerFullScreenCount > 0;
    }

    public int indexOfBanner(TmbAd ad) {
        return mBannerAds.indexOf(ad);
    }

    public void requestBannerToItemView(ItemView.Data itemData) {
        requestBannerToItemView(itemData, 0);
    }

    public void requestBannerToItemView(ItemView.Data itemData, int paddingTop) {
        requestBannerToItemView(itemData, paddingTop, 0);
    }

    public void requestBannerToItemView(ItemView.Data itemData, int paddingTop, int paddingBottom) {
        requestBannerToItemView(itemData, paddingTop, paddingBottom, 0);
    }

    /**
     * Each row is handled once: a repeat call with equal data does nothing until removeBannerAds
     * clears the list. The layout is inflated and stored on the row at once, while the banner
     * request is posted to the UI thread (run immediately if already on it). itemData.mObject must
     * be a TmbAdUnit.
     */
    public void requestBannerToItemView(ItemView.Data itemData, final int paddingTop,
                                        final int paddingBottom, final int paddingWidth) {
        if (!mItemViews.contains(itemData)) {
            mItemViews.add(itemData);
            TmbAdUnit adUnit = (TmbAdUnit) itemData.mObject;
            final LinearLayout adLayout = (LinearLayout) ((LayoutInflater) mActivity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.tmb_ad_item, null);
            itemData.mView = adLayout;
            final TmbAdUnit unit = adUnit;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestBanner(unit, adLayout, paddingTop, paddingBottom, paddingWidth);
                }
            });
        }
    }

    public void requestBanner(TmbAdUnit adUnit, LinearLayout adLayout) {
        requestBanner(adUnit, adLayout, 0);
    }

    public void requestBanner(TmbAdUnit adUnit, LinearLayout adLayout, int paddingTop) {
        requestBanner(adUnit, adLayout, paddingTop, 0);
    }

    public void requestBanner(TmbAdUnit adUnit, LinearLayout adLayout, int paddingTop,
                              int paddingBottom) {
        requestBanner(adUnit, adLayout, paddingTop, paddingBottom, 0);
    }

    /**
     * Does nothing when both networks are disabled or no layout is given, and skips silently when
     * TmbAd.banner returns null.
     */
    public void requestBanner(TmbAdUnit adUnit, LinearLayout adLayout, int paddingTop,
                              int paddingBottom, int viewHeight) {
        if (isBannerEnable() && adLayout != null) {
            TmbAd ad = TmbAd.banner(adUnit, adLayout, paddingTop, paddingBottom, viewHeight);
            if (ad != null) {
                // Added before the request so wrapper callbacks fired during requestAd can find
                // the ad through adFromWrapper.
                mBannerAds.add(ad);
                requestAd(ad);
            }
        }
    }

    /**
     * Checks run in order: a popup network is enabled, the activity's current fragment allows
     * popups, no popup is pending, no banner is full screen, enough time has passed since the last
     * popup, and the count is below the maximum.
     */
    public void requestPopup() {
        if (!isPopupEnable()) {
            return;
        }
        // check if currently on the top of the view (tab) showed
        if (mActivity instanceof TmbActivity) {
            final TmbActivity tmbActivity = (TmbActivity) mActivity;
            if (!tmbActivity.shouldShowPopupForCurrentFragment()) {
                return;
            }
        }

        sLogger.debug("hasPopup(): %s", hasPopup());
        sLogger.debug("isBannerFullScreen(): %s", isBannerFullScreen());
        if (!hasPopup() && !isBannerFullScreen()) {
            boolean enoughInterval = afterLastPopupTime() >= popupInterval();
            sLogger.debug("enoughInterval: %s", enoughInterval);
            if (enoughInterval) {
                sLogger.debug("popupCount: %s", popupCount);
                if (popupCount < AD_POPUP_COUNT_MAX) {
                    // Time and count are updated before the ad is built, so a null from
                    // TmbAd.popup still uses up the slot and restarts the interval.
                    updateLastPopupTime();
                    popupCount += 1;
                    TmbAd ad = TmbAd.popup(TmbConfig.getAd());
                    if (ad != null) {
                        sLogger.debug("request ad: popup");
                        mPopupAd = ad;
                        requestAd(ad);
                    }
                }
            }
        }
    }

    /**
     * Replacement happens only with no popup and at least one second since the last popup; then
     * every loaded banner is torn down and re-requested. Otherwise only banners that are not ok
     * are re-requested. resetMediation runs before requestAd so mediation starts over from its
     * first step.
     */
    public void refreshBanners() {
        boolean isReplace = REPLACE_BANNER_INSTEAD_OF_REFRESH;
        if (!hasPopup()) {
            isReplace = isReplace && afterLastPopupTime() >= 1 * 1000L; // 1s
        } else {
            isReplace = false;
        }
        for (TmbAd ad : mBannerAds) {
            if (isReplace && ad.isOk()) {
                sLogger.debug("replace banner");
                // removeAd clears the wrapper, which requestAd needs before it will build a new
                // one.
                removeAd(ad);
                ad.resetMediation();
                requestAd(ad);
            } else {
                if (!ad.isOk()) {
                    sLogger.debug("recover banner");
                    ad.resetMediation();
                    requestAd(ad);
                }
            }
        }
    }

    public void removeAllAds() {
        sLogger.debug("removeAllAds()");
        removeBannerAds();
        removePopupAd();
    }

    /**
     * Detaches each banner and drops the row views and row list, so the same rows can be requested
     * again later.
     */
    public void removeBannerAds() {
        sLogger.debug("removeBannerAds()");
        for (TmbAd ad : mBannerAds) {
            removeAd(ad);
        }
        mBannerAds.clear();
        for (ItemView.Data itemData : mItemViews) {
            itemData.mView = null;
        }
        mItemViews.clear();
    }

    public void removePopupAd() {
        sLogger.debug("removePopupAds()");
        if (mPopupAd != null) {
            removeAd(mPopupAd);
            mPopupAd = null;
        }
    }

    /**
     * Does nothing when the ad already has a wrapper. Each pass picks a wrapper from the ad's
     * network; if it accepts the request it stays set, if it refuses it is cleared and the loop
     * goes on while mediate() returns true. An ad of no known network gets no wrapper but still
     * advances mediation.
     */
    private void requestAd(TmbAd ad) {
        if (ad.getWrapper() == null) {
            do {
                TmbAdWrapper wrapper = null;
                if (ad.isLorvera()) {
                    wrapper = new LorveraWrapper(mActivity, mFragment, this);
                } else if (ad.isGAD()) {
                    wrapper = new GADWrapper(mActivity, this);
                } else if (ad.isBranerex()) {
                    wrapper = new BranerexWrapper(mActivity, this);
                }
                if (wrapper != null) {
                    ad.setWrapper(wrapper);
                    if (wrapper.requestAd(ad)) {
                        break;
                    }
                    ad.setWrapper(null);
                }
            } while (ad.mediate());
        }
    }

    private void removeAd(TmbAd ad) {
        TmbAdWrapper wrapper = ad.getWrapper();
        if (wrapper != null) {
            ad.detachAdView();
            if (wrapper != null) {
                wrapper.removeAd();
            }
            ad.setWrapper(null);
        }
    }

    private void refreshAd(TmbAd ad) {
        TmbAdWrapper wrapper = ad.getWrapper();
        if (wrapper != null) {
            wrapper.refreshAd();
        }
    }

    private void performMediation(TmbAd ad) {
        sLogger.debug("performMediation()");
        if (ad.mediate()) {
            requestAd(ad);
        }
    }

    public void onPopupShow() {
        sLogger.debug("onPopupShow()");
        popupShowed = true;
    }

    /**
     * Restarting the timer here means the next popup waits popupInterval from the close, not from
     * the request.
     */
    public void onPopupClose() {
        sLogger.debug("onPopupClose()");
        popupShowed = false;
        removePopupAd();
        updateLastPopupTime();
    }

    public void onBannerLoaded(TmbAdWrapper wrapper, View view) {
        sLogger.debug("onBannerLoaded()");
        TmbAd ad = adFromWrapper(wrapper);
        if (ad != null) {
            ad.attachAdView(view);
        }
    }

    /**
     * Clearing the wrapper lets a later requestAd for this ad build a new one.
     */
    public void onBannerRemoved(TmbAdWrapper wrapper) {
        sLogger.debug("onBannerRemoved()");
        TmbAd ad = adFromWrapper(wrapper);
        if (ad != null) {
            ad.removePadding();
            ad.setWrapper(null);
        }
    }

    /**
     * The failed wrapper is removed first so requestAd, reached through performMediation when
     * mediate() returns true, can attach a fresh wrapper for the next mediation step.
     */
    public void onAdFailedToLoad(TmbAdWrapper wrapper) {
        sLogger.debug("onAdFailedToLoad()");
        TmbAd ad = adFromWrapper(wrapper);
        if (ad != null) {
            removeAd(ad);
            performMediation(ad);
        }
    }

}
