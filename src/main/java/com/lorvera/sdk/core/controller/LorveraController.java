/*
 * Drives one ad placement, either an inline banner or a full-screen popup, from fetch to display,
 * refresh and teardown. A load first resolves a device identifier through LorveraDeviceIdGetter,
 * then requests a LorveraModal from a background thread, and then, on the UI thread, either builds
 * a banner or popup web view or reports that there is no ad. Callbacks from the device id getter,
 * the web view makers and the web view clients come back into this same object through the
 * interfaces it implements. Flags such as bannerLoading, isRefreshed, popupShown and
 * autoRefreshStarted carry state between those callbacks. Banners can reload on a java.util.Timer
 * after a show, a failure or a no-ad result, and video popups report mute and click events through
 * local broadcasts.
 */
package com.lorvera.sdk.core.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.lorvera.sdk.core.activity.LorveraPopupActivity;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.core.modal.utilities.LorveraModalMaker;
import com.lorvera.sdk.core.view.LorveraBannerView;
import com.lorvera.sdk.core.view.LorveraBannerWebViewClient;
import com.lorvera.sdk.core.view.LorveraPopupWebViewClient;
import com.lorvera.sdk.core.view.LorveraView;
import com.lorvera.sdk.core.view.util.LorveraBannerWebViewMaker;
import com.lorvera.sdk.core.view.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.inapp.activity.LorveraBrowserActivity;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.manager.LorveraManagerListener;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraDeviceIdGetter;
import com.lorvera.sdk.utilities.LorveraDeviceIdGetterCallback;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.video.activity.LorveraVideoAdsActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * LorveraController控制Ad業務流程。<br>
 * It controls the ad business process.
 */
public class LorveraController implements LorveraBannerWebViewClient.LorveraBannerWebViewClientCallback, LorveraPopupWebViewClient.LorveraPopupWebViewClientCallback, LorveraPopupWebViewMaker.LorveraPopupWebViewMakerCallback, LorveraDeviceIdGetterCallback {

    /**
     * The ad modal loaded from the server.
     */
    private LorveraModal lorveraModal;

    /**
     * Whether the popup activity is currently active.
     */
    private boolean popupActivityActive = false;

    /**
     * Popup shown
     */
    private boolean popupShown = false;

    /**
     * Whether the banner should auto refresh.
     */
    public boolean mShouldAutoRefresh;

    /**
     * Whether the popup should be shown again on resume.
     */
    public boolean mShouldShowWhenResume;

    /**
     * Set to true when requestLorveraModal starts a request, and cleared by hideBanner and
     * manualRefresh. While it is true, refreshBanner(String) refuses to refresh and only logs an
     * error.
     */
    private boolean isRefreshed;

    /**
     * The Activity holding this ad.
     */
    private Activity rootActivity;

    /**
     * Store this adCode.
     * The adCode can be changed if refresh occurred.<br>
     * 若 refresh 过，它会變更這 adCode.
     */
    public String adCode;

    /**
     * Holds the same preAppId value as mBannerIdentifier. Within this class, only
     * mBannerIdentifier is read, when it is sent with the modal request.
     */
    public String appIdString;

    /**
     * Whether a loaded popup may be created and shown.
     */
    private boolean allowPopupShow;
    
    /**
     * Whether the popup still needs to be shown.
     */
    private boolean popupNeedToShow;
    /**
     * Set to LOADING when a fetch starts and to LOADED only by the no-ad path in showLoadedBanner.
     * So LOADED on its own does not mean that an ad was received.
     */
    public LorveraConstant.LorveraBannerStatus bannerStatus;
    /**
     * Every listener call in this class is guarded by a null check. Where resets of bannerLoading
     * and popupNeedToShow sit inside those checks, as in onError and webViewLoadFailed, the resets
     * also depend on a listener being set.
     */
    public LorveraControllerListener lorveraControllerListener;
    /**
     * For banners, the constructor creates this view and didLorveraBannerViewCreated replaces it
     * later. For the popup type, neither the constructor nor createLorveraView assigns it.
     */
    public LorveraView lorveraView;
    public LorveraConstant.LorveraBannerType bannerType;
    /**
     * Given to the constructor as a float and stored as a double. It is cast to int before being
     * passed to the makers and to the modal request, which truncates any fraction: 320.7 becomes
     * 320.
     */
    private double displayWidth;
    private double displayHeight;
    /**
     * Created lazily in startAutoReloadTimer and dropped on stop, because a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    private Timer autoReloadTimer;
    private TimerTask autoReloadTask;
    private boolean forceLandscape;

    /**
     * Whether the banner is currently loading.
     */
    private boolean bannerLoading;

    /**
     * bannerIsReadyToShow starts a fade-out only when both values are above zero. The default of
     * -1 leaves the fade-out off.
     */
    private int fadeOutDelay = -1;
    private int fadeOutDuration = -1;
    /**
     * Registered when a video popup is shown, and removed by popupWasClosed or destroy.
     */
    private BroadcastReceiver videoAdsPlayerReceiver;
    private BroadcastReceiver videoPlayerReceiver;
    /**
     * Measured in seconds. The value -1 means never set and 0 means disabled. Only a positive
     * value lets the show, failure and no-ad paths start the reload timer while it is stopped.
     */
    private int autoReloadDelay = -1;
    /**
     * True from the first startAutoReloadTimer call until stopAutoReload runs. stopAutoReloadTimer
     * on its own leaves it true, so the next show, failure or no-ad result schedules a reload
     * again.
     */
    private boolean autoRefreshStarted = false;
    public boolean mRootActivityIsFinished = false;
    /**
     * Set by destroy. Once it is set, the banner and popup view-created callbacks return without
     * doing anything.
     */
    private boolean destroyed = false;
    /**
     * These prompt strings are handed to the popup web view client in
     * didLorveraPopupWebViewCreated, before the popup activity starts.
     */
    private String promptTitle;
    private String promptMessage;
    private String promptPositiveText;
    private String promptNegativeText;
    private String promptNeutralText;
    /**
     * Campaign type of the current ad. It is overwritten from the banner view or the popup client,
     * and sent to the in-app browser as an extra.
     */
    private LorveraConstant.LorveraBannerCampaignType bannerCampaignType;
    /**
     * Typed as Object, so the controller depends on no fragment class. It is only stored and
     * returned.
     */
    private Object rootFragment;

    /**
     * mBannerIdentifier用來識別Banner。
     * <br>
     * mBannerIdentifier identifies the banner of this controller.
     */
    public String mBannerIdentifier;

    /**
     * Constructor.
     *
     * @param bannerSize    The type of the banner.
     * @param context       The Activity of the ad.
     * @param adCode        The ad code of this ad.
     * @param preAppId      The identifier of this banner.
     * @param displayWidth  The display width.
     * @param displayHeight The display height.
     * @param callback      The callback class.
     * @param forceLand     Is Force Landscape Or not.
     * @param loadAd        Allows to load Ad when init.
     */
    public LorveraController(final LorveraConstant.LorveraBannerType bannerSize, Activity context, String adCode, String preAppId, float displayWidth, float displayHeight, LorveraControllerListener callback, boolean forceLand, boolean loadAd) {
        // Fields are set before createLorveraView and loadAd run, because both read bannerType,
        // adCode, rootActivity and the display size. Only the banner type gets a view here; a
        // popup builds its web view after its modal arrives.
        this.bannerType = bannerSize;
        rootActivity = context;
        this.adCode = adCode;
        bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_INIT;
        lorveraControllerListener = callback;

        appIdString = preAppId;
        mBannerIdentifier = preAppId;

        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        forceLandscape = forceLand;

        // Banners fade out toward the top unless a caller reassigns this public field.
        bannerFadeoutPosition = LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToTop;

        if (bannerSize.equals(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER)) {
            createLorveraView();
        }

        if (loadAd) {
            loadAd();
        }
    }

    /**
     * Constructor of LorveraController for banners.
     *
     * @param callback          The callback.
     * @param context           The activity instance.
     * @param preAppId          The identifier of this banner.
     * @param adCode            The ad code.
     * @param displayWidth      The width of this banner.
     * @param displayHeight     The height of this banner.
     * @param shouldAutoRefresh A boolean to auto refresh this banner.
     */
    public LorveraController(LorveraControllerListener callback, Activity context, String preAppId, String adCode, float displayWidth, float displayHeight, boolean shouldAutoRefresh) {
        // Passing loadAd as false means this constructor starts no request, so the caller must
        // call loadAd itself.
        this(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER, context, adCode, preAppId, displayWidth, displayHeight, callback, false, false);
        this.mShouldAutoRefresh = shouldAutoRefresh;
    }

    /**
     * Constructor of LorveraController for PopUp.
     *
     * @param callback             The callback.
     * @param context              The Activity instance.
     * @param preAppId             The identifier of this banner.
     * @param adCode               The ad code.
     * @param shouldShowWhenResume Whether this PopUp banner should be shown again on resume.
     * @param shouldAutoRefresh    Whether this PopUp banner should auto refresh.
     */
    public LorveraController(LorveraControllerListener callback, Activity context, String preAppId, String adCode, boolean shouldShowWhenResume, boolean shouldAutoRefresh) {
        // The popup is sized to the full screen of the given activity. Only this constructor sets
        // allowPopupShow to true, and showLoadedBanner builds a popup view only when that flag is
        // set.
        this(LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP, context, adCode, preAppId, LorveraUtil.getScreenWidth(context), LorveraUtil.getScreenHeight(context), callback, false, false);
        this.mShouldShowWhenResume = shouldShowWhenResume;
        this.mShouldAutoRefresh = shouldAutoRefresh;
        this.allowPopupShow = true;
        this.popupNeedToShow = true;
    }

    public void setLorveraManagerListener(LorveraManagerListener l) {
        // The manager listener is only stored here and returned by the getter.
        managerListener = l;
    }

    public LorveraManagerListener getLorveraManagerListener() {
        return managerListener;
    }

    private LorveraManagerListener managerListener;

    public boolean isAutoRefreshStarted() {
        return autoRefreshStarted;
    }

    public boolean isBannerLoading() {
        return bannerLoading;
    }

    public Activity getRootActivity() {
        return rootActivity;
    }

    public LorveraModal getLorveraModal() {
        return lorveraModal;
    }

    /**
     * Loads the ad.
     */
    public void loadAd() {
        // If a modal is already held, loadFromServer starts no fetch and only clears
        // bannerLoading.
        this.loadFromServer();
    }

    /**
     * Sets the auto reload delay and stops the running auto reload.
     * The auto reload starts again after the next banner is shown if the delay is positive.
     *
     * @param seconds The delay passed to the auto reload timer. 0 disables auto reload.
     */
    public void setLorveraBannerAutoReload(int seconds) {
        // For example, a value of 30 gives a delay of 30000 ms once the next banner is shown,
        // fails or finds no ad. The stop also clears autoRefreshStarted, so with a value of 0 the
        // start conditions elsewhere in this class stay false.
        autoReloadDelay = seconds;
        stopAutoReload();
    }

    /**
     * Set the fragment holding this banner to LorveraController object if it is.
     * @param fragment The fragment instance.
     */
    public void setRootFragment(Object fragment){
        this.rootFragment = fragment;
    }

    /**
     * Get the fragment holding this banner if it is.
     * @return The fragment instance.
     */
    public Object getRootFragment(){
        return this.rootFragment;
    }

    /**
     * Disable the reload event and cancel the timer of reload event.
     */
    public void stopLorveraBannerAutoReload(){
        this.setLorveraBannerAutoReload(0);
    }

    /**
     * Sets whether the popup activity is active.
     *
     * @param shown A boolean to indicate whether the popup activity is active.
     */
    public void setPopupActivityActive(boolean shown) {
        // While this is true, didLorveraPopupWebViewCreated returns early. popupWasClosed resets
        // it.
        this.popupActivityActive = shown;
    }

    /**
     * Destroys the banner view and unregisters the video ads player receiver.
     */
    public void destroy() {
        // Set first, so web view callbacks that arrive during or after teardown are ignored.
        this.destroyed = true;
        stopAutoReload();
        try {
            // An exception here, for example from a null lorveraView, is logged and does not
            // skip the receiver teardown below.
            lorveraView.destroyBanner();
        } catch (Exception e) {
            LorveraLogController.debug("Error", e);
        }
        try {
            // Both receivers are removed inside one try block, so an exception from the first call
            // skips the second.
            unregisterVideoAdsPlayerReceiver();
            destroyVideoPlayerBroadcastReceiver();
        } catch (Exception e) {
            LorveraLogController.debug("Error", e);
        }
    }

    public LorveraConstant.LorveraBannerCampaignType getCampaignType() {
        if (lorveraModal != null && lorveraModal.bannerType != null && !lorveraModal.bannerType.equals("")) {
            // The server's bannerType string is 1-based: "1" maps to the first
            // LorveraBannerCampaignType constant, so 1 is subtracted before indexing. A non-numeric
            // value throws NumberFormatException, and a value of 0 or one past the last constant
            // throws ArrayIndexOutOfBoundsException. Neither exception is caught here.
            return LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(lorveraModal.bannerType) - 1];
        }
        // A missing modal or an empty bannerType string gives UNKNOWN, with no array lookup.
        return LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_UNKNOWN;
    }

    private void registerVideoAdsPlayerReceiver(){
        // One filter covers the mute, unmute and click actions. The receiver acts only on intents
        // whose "type" extra is "video_ads_popup".
        IntentFilter filter = new IntentFilter("mLorveraVideoAdsPlayerMute");
        filter.addAction("mLorveraVideoAdsPlayerUnmute");
        filter.addAction("mLorveraVideoAdsPlayerDidClick");

        // A receiver left over from an earlier show is reused rather than replaced, and it is
        // registered again with the new filter.
        if(videoAdsPlayerReceiver == null){
            videoAdsPlayerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {

                    String action = intent.getAction();

                    if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("video_ads_popup")) {
                        if (action.equals("mLorveraVideoAdsPlayerMute")) {
                            // mute
                            if (lorveraControllerListener != null)
                                lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, true);
                        } else if (action.equals("mLorveraVideoAdsPlayerUnmute")) {
                            // unmute
                            if (lorveraControllerListener != null)
                                lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, false);
                        }

                        // The click action is checked separately from mute and unmute, and it
                        // forwards the intent's "url" extra to didClick.
                        if(action.equals("mLorveraVideoAdsPlayerDidClick")){
                            String adClickUrl = intent.getStringExtra("url");
                            if (lorveraControllerListener != null)
                                lorveraControllerListener.didClick(LorveraController.this, adClickUrl);
                        }
                    }
                }
            };
        }
        // Registered through LocalBroadcastManager on the application context, so it keeps
        // receiving until it is unregistered, whatever state the activity is in.
        LocalBroadcastManager.getInstance(rootActivity.getApplicationContext()).registerReceiver(videoAdsPlayerReceiver, filter);
    }

    private void unregisterVideoAdsPlayerReceiver(){
        // Nulling the field lets the next registerVideoAdsPlayerReceiver call build a fresh
        // receiver.
        LocalBroadcastManager.getInstance(rootActivity.getApplicationContext()).unregisterReceiver(videoAdsPlayerReceiver);
        videoAdsPlayerReceiver = null;
    }

    /**
     * Unlike the video ads receiver, this one also handles a close action, and it unregisters
     * itself when that action arrives.
     */
    public void createVideoPlayerBroadcastReceiver(){
        LorveraLogController.debug("[LorveraController] createVideoPlayerBroadcastReceiver()");

        IntentFilter filter = new IntentFilter("mLorveraVideoPlayerMute");
        filter.addAction("mLorveraVideoPlayerUnmute");
        filter.addAction("mLorveraVideoPlayerClose");

        if(videoPlayerReceiver == null){
            videoPlayerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {

                    String action = intent.getAction();

                    if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("video_ads_popup")) {
                        if (action.equals("mLorveraVideoPlayerMute")) {
                            // mute
                            if (lorveraControllerListener != null)
                                lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, true);
                        } else if (action.equals("mLorveraVideoPlayerUnmute")) {
                            // unmute
                            if (lorveraControllerListener != null)
                                lorveraControllerListener.didVideoPlayerMuteStatusChanged(LorveraController.this, false);
                        } else if (action.equals("mLorveraVideoPlayerClose")) {
                            // player close, destroy the broadcast of video player
                            destroyVideoPlayerBroadcastReceiver();
                        }
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(rootActivity.getApplicationContext()).registerReceiver(videoPlayerReceiver, filter);
    }

    public void destroyVideoPlayerBroadcastReceiver(){
        LorveraLogController.debug("[LorveraController] destroyVideoPlayerBroadcastReceiver()");
        LocalBroadcastManager.getInstance(rootActivity.getApplicationContext()).unregisterReceiver(videoPlayerReceiver);
        videoPlayerReceiver = null;
    }

    /**
     * Show the popup ad.
     * Video ads are shown in LorveraVideoAdsActivity, other ads in LorveraPopupActivity.
     */
    private void showPopup() {
        // A banner-type controller does nothing here.
        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            if (this.lorveraControllerListener != null) {
                LorveraLogController.debug("[LorveraController] willShowBanner, type = PopUp");
                this.lorveraControllerListener.willShowBanner(this);
            }
            // A non-null videoUrl selects LorveraVideoAdsActivity, which gets the modal but not
            // the ad code. The receiver is registered first, so that mute and click broadcasts
            // reach the listener. Other ads go to LorveraPopupActivity with both the ad code and
            // the modal.
            if( this.lorveraModal.videoUrl != null){
                registerVideoAdsPlayerReceiver();

                Intent i = new Intent(rootActivity, LorveraVideoAdsActivity.class);
                i.putExtra("lorvera_popup_starting_mode_key", 1);
                i.putExtra("lorvera_popup_lorvera_bean_key", this.lorveraModal);
                i.putExtra("lorvera_popup_landscape", forceLandscape);

                rootActivity.startActivity(i);
            } else {
                // Start the popup activity.
                Intent i = new Intent(rootActivity, LorveraPopupActivity.class);
                i.putExtra("lorvera_popup_starting_mode_key", 1);
                i.putExtra("lorvera_popup_ad_code_key", this.adCode);
                i.putExtra("lorvera_popup_lorvera_bean_key", this.lorveraModal);
                i.putExtra("lorvera_popup_landscape", forceLandscape);

                rootActivity.startActivity(i);
            }

            // popupShown stays true until popupWasClosed. While it is true,
            // didLorveraPopupWebViewCreated shows nothing.
            this.popupShown = true;
            // Loading is marked finished as soon as the activity launch is requested.
            this.bannerLoading = false;

            if (this.lorveraControllerListener != null) {
                LorveraLogController.debug("[LorveraController] didShowBanner, type = PopUp");
                this.lorveraControllerListener.didShowBanner(this);
            }
        }
    }

    /**
     * Make sure the modal is valid.
     *
     * @param bean The modal to check. It may be null.
     * @return Whether the modal has an ID other than "0".
     */
    private boolean isModalValid(LorveraModal bean) {
        // For example, an id of " 0 " trims to "0" and is treated as no ad, an id of "12" is
        // valid, and a null modal or a null id is invalid.
        return bean != null && bean.id != null && !bean.id.trim().equals("0");
    }

    private void loadFromServer() {
        LorveraLogController.debug("[LorveraController] getLorveraBeanFromServer() lorveraModal = [" + lorveraModal + "]");

        // Shrinks the existing banner view to a height of 1 before new content is requested.
        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && lorveraView != null) {
            ((LorveraBannerView) lorveraView).setBannerHeight(1);
        }

        // A fetch starts only when no modal is held. reloadBanner and the popup refresh clear
        // lorveraModal first so that this check passes.
        bannerLoading = lorveraModal == null;

        if (bannerLoading) {
            bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADING;

            try {
                // This controller is passed as the getter's LorveraDeviceIdGetterCallback, and
                // loading continues in didDeviceIDReceived. If construction throws, auto reload is
                // stopped, but bannerLoading stays true and the status stays LOADING.
                new LorveraDeviceIdGetter(rootActivity, this);
            } catch (Exception e) {
                LorveraLogController.error("[LorveraController] getLorveraBeanFromServer()", e);
                stopAutoReload();
            }
        }
    }

    /**
     * Builds or rebuilds the ad view from the current modal. For banners, every branch makes the
     * same maker call. The branches differ only in the campaign type left in bannerCampaignType,
     * which didLorveraBannerViewCreated replaces with the view's own value whenever it runs.
     */
    private void createLorveraView() {
        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
            try {
                // This uses the same 1-based mapping as getCampaignType. From the constructor,
                // lorveraModal is still null, so this line throws and control goes to the catch
                // block. That path creates the view without a modal.
                bannerCampaignType = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(lorveraModal.bannerType) - 1];
                if (bannerCampaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE) {
                    if (lorveraView != null) {
                        // When a view already exists, the maker receives the old view and the
                        // result goes straight to didLorveraBannerViewCreated. When none exists
                        // yet, as on the constructor path, the result is only stored.
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                        this.didLorveraBannerViewCreated((LorveraBannerView) lorveraView);
                    } else {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                    }
                } else if (bannerCampaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML) {
                    if (lorveraView != null) {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                        this.didLorveraBannerViewCreated((LorveraBannerView) lorveraView);
                    } else {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                    }
                } else if (bannerCampaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO) {
                    if (lorveraView != null) {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                        this.didLorveraBannerViewCreated((LorveraBannerView) lorveraView);
                    } else {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                    }
                } else if (bannerCampaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
                    if (lorveraView != null) {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                        this.didLorveraBannerViewCreated((LorveraBannerView) lorveraView);
                    } else {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                    }
                }else {

                    if (lorveraView != null) {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                        this.didLorveraBannerViewCreated((LorveraBannerView) lorveraView);
                    } else {
                        lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                    }
                }
            } catch (Exception e) {
                // Without a usable campaign type, still create the banner view.
                if (lorveraView != null) {
                    lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                    this.didLorveraBannerViewCreated((LorveraBannerView) lorveraView);
                } else {
                    lorveraView = LorveraBannerWebViewMaker.create(lorveraView, this, rootActivity, adCode, lorveraModal, (int) displayWidth, this);
                }
            }
        } else if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            // This controller is passed for the maker's callback arguments, and nothing is stored
            // in lorveraView here. Showing continues in didLorveraPopupWebViewCreated.
            LorveraPopupWebViewMaker.createPopupWebView(this, rootActivity, adCode, lorveraModal, (int) displayWidth, (int) displayHeight, this, this, forceLandscape);
        }
    }

    private void startAutoReloadTimer() {
        // An existing timer is reused as long as it has not been stopped.
        if (autoReloadTimer == null)
            autoReloadTimer = new Timer("mAutoReloadTimer");

        // A task that is still pending blocks a second schedule, so repeated starts while one
        // reload is waiting do not stack reloads.
        if (autoReloadTask == null) {
            autoReloadTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer's own thread. The banner path of refreshBanner posts
                    // its view work to the UI thread itself, while the popup path calls
                    // loadFromServer directly on this thread.
                    if (autoRefreshStarted) {
                        refreshBanner();
                        // Clearing the task after it fires lets the next startAutoReloadTimer call
                        // schedule a new one-shot task. Otherwise the pending check above would
                        // block every later reload.
                        autoReloadTask = null;
                    }
                }
            };

            // autoReloadDelay is in seconds. Its default of -1 would make schedule throw
            // IllegalArgumentException, so callers only reach here after checking the delay or
            // the started flag.
            autoReloadTimer.schedule(autoReloadTask, autoReloadDelay * 1000L);
        }

        autoRefreshStarted = true;
    }

    private void stopAutoReloadTimer() {
        // cancel stops the task and the timer, and purge drops cancelled tasks from the timer's
        // queue. Nulling both fields forces startAutoReloadTimer to build a new Timer and a new
        // task.
        if (autoReloadTask != null) {
            autoReloadTask.cancel();
            autoReloadTask = null;
        }
        if (autoReloadTimer != null) {
            autoReloadTimer.cancel();
            autoReloadTimer.purge();
            autoReloadTimer = null;
        }

    }

    /**
     * Unlike stopAutoReloadTimer on its own, this also clears the started flag. After that,
     * nothing restarts the reload unless autoReloadDelay is positive.
     */
    private void stopAutoReload() {
        stopAutoReloadTimer();
        autoRefreshStarted = false;
    }

    private void reloadBanner() {
        LorveraLogController.debug("[LorveraController] reload() banner :" + this);
        // For a popup controller, clearing the modal is all this method does; no load follows.
        lorveraModal = null;

        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
            // The load is posted to the UI thread because the timer task reaches this method from
            // its own thread, and loadFromServer touches the banner view.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFromServer();
                }
            });
        }
    }

    private void requestLorveraModal(final String userIdentifier, final boolean trackingEnabled) {
        // Set before the request goes out. From here on, refreshBanner(String) is refused until
        // hideBanner or manualRefresh clears the flag.
        isRefreshed = true;

        LorveraLogController.debug("[LorveraController] getLorveraModal( " + userIdentifier + " , " + trackingEnabled + " ) start network request");

        // The display width is truncated to an int. The user identifier and the tracking flag come
        // from the device id getter, and the result arrives through the listener below.
        LorveraModalMaker.getLorveraModal(rootActivity, adCode, (int) displayWidth, userIdentifier, this.mBannerIdentifier, trackingEnabled, new LorveraModalMaker.LorveraModalMakerListener() {
            @Override
            public void onCreated(final LorveraModal bean) {
                // The modal is stored before it is checked. showLoadedBanner decides whether it
                // counts as an ad.
                lorveraModal = bean;
                showLoadedBanner();

                LorveraLogController.debug("[LorveraController] did load LorveraModal :  " + bean);
            }

            @Override
            public void onError() {
                // Unlike the no-ad path in showLoadedBanner, this error path neither changes
                // bannerStatus nor schedules an auto reload.
                if (lorveraControllerListener != null) {
                    LorveraLogController.debug("[LorveraController] Banner: lorveraNoAdCallback.openNoAdCallback()..." + adCode);
                    lorveraControllerListener.openNoAdCallback(LorveraController.this);
                    bannerLoading = false;
                    popupNeedToShow = false;
                }
            }
        });
    }

    private void showLoadedBanner() {
        // A null modal, or a modal whose id is missing or "0", goes to the no-ad branch.
        boolean showBanner = isModalValid(lorveraModal);
        LorveraLogController.debug("[LorveraController] getLorveraBeanFromServer() showBanner = [" + showBanner + "], activity = [" + rootActivity + "]");

        // If the modal is valid but the activity is finishing, neither branch runs: no callback
        // fires and bannerLoading stays true.
        if (showBanner && rootActivity != null) {
            LorveraLogController.info("[LorveraController] requestAd: adCode = [" + adCode + "], ID = [" + lorveraModal.id + "], activity.isFinishing() = " + rootActivity.isFinishing());

            // A finishing activity cannot show the banner.
            if (!rootActivity.isFinishing()) {
                // requestLorveraModal is started from a background thread in didDeviceIDReceived,
                // so the view work is posted to the UI thread.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lorveraControllerListener != null && bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
                            LorveraLogController.debug("[LorveraController] didLoadBanner, type = PopUp");
                            lorveraControllerListener.didLoadBanner(LorveraController.this);
                        }

                        // Banners always pass this check. A popup passes only when the popup
                        // constructor set allowPopupShow. The old view's content and any pending
                        // fade-out are cleared before the new view is built.
                        if (bannerType != LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP || allowPopupShow) {
                            if (lorveraView != null) {
                                if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
                                    lorveraView.prepareLoadCampaign();
                                }
                                lorveraView.removeAllViews();
                                lorveraView.stopFadeOutDelay();
                            }
                            createLorveraView();
                        }
                    }
                });
            }
        } else {
            // With no usable ad, the status becomes LOADED and the listener gets openNoAdCallback
            // rather than didLoadFailed.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerStatus = LorveraConstant.LorveraBannerStatus.LORVERA_STATUS_LOADED;
                    if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
                        // For a banner, this dereferences lorveraView without a null check. It
                        // relies on the banner constructor having created the view.
                        lorveraView.removeAllViews();
                        if (lorveraView.getClass().equals(LorveraBannerView.class)) {
                            ((LorveraBannerView) lorveraView).stopFadeOutDelay();
                        }
                    }
                    if (lorveraControllerListener != null) {
                        LorveraLogController.debug("[LorveraController] Banner: lorveraNoAdCallback.openNoAdCallback()..." + adCode);
                        lorveraControllerListener.openNoAdCallback(LorveraController.this);
                        bannerLoading = false;
                        popupNeedToShow = false;
                    }

                    // The condition reduces to autoReloadDelay > 0 || autoRefreshStarted. For
                    // example, with a delay of 30 and no reload started, a no-ad result schedules
                    // a retry in 30000 ms.
                    if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && ((autoReloadDelay > 0 && !autoRefreshStarted) || autoRefreshStarted)) {
                        startAutoReloadTimer();
                    }
                }
            });
        }
    }

    @Override
    public void didDeviceIDReceived(final LorveraDeviceIdGetter lorveraDeviceIdGetter) {
        LorveraLogController.debug("[LorveraController] didDeviceIDReceived");

        // The modal request runs on a new thread instead of the thread that delivers this
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A getter of the SETTINGS API type leads to no modal request, so
                    // bannerLoading stays true.
                    if (lorveraDeviceIdGetter.apiType != LorveraConstant.LorveraBannerAPIType.LORVERA_BANNER_API_SETTINGS) {
                        LorveraController.this.requestLorveraModal(lorveraDeviceIdGetter.getDeviceId(), lorveraDeviceIdGetter.getDeviceIdStatus());
                    }
                } catch (Exception e) {
                    LorveraLogController.error("[LorveraController] didDeviceIDReceived()", e);
                }
            }
        }).start();
    }

    @Override
    public void didLorveraPopupWebViewCreated() {
        // Returns early once a popup is showing, its activity is active, or the controller is
        // destroyed, so a second created web view does not open a second popup activity.
        if (destroyed || this.popupActivityActive || this.popupShown) {
            return;
        }

        // The popup client is read from a static field on LorveraPopupWebViewMaker, so it reflects
        // the most recently created popup web view.
        bannerCampaignType = LorveraPopupWebViewMaker.lorveraPopupWebViewClient.getCampaignType();
        // The prompt strings and this controller are given to the popup client before showPopup
        // starts the activity.
        LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setPromptMessage(promptTitle, promptMessage, promptPositiveText, promptNegativeText, promptNeutralText);
        LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setLorveraController(this);
        this.showPopup();

    }

    /**
     * Adopts a newly built banner view. It detaches the old view from its parent, copies the fade
     * settings and the listener onto the new view, and then starts its content load. A fade
     * direction is copied only when it is non-null, so a null field leaves the view's own setting
     * in place.
     */
    public void didLorveraBannerViewCreated(LorveraBannerView view) {

        if (this.destroyed)
            return;

        if (lorveraView != null) {
            ViewGroup group = (ViewGroup) lorveraView.getParent();

            if (group != null)
                group.removeView(lorveraView);
        }

        view.enableFadeInAnimation = enableFadeinAnimation;
        view.setLorveraControllerListener(lorveraControllerListener);
        if (bannerFadeoutPosition != null) {
            view.setBannerFadeOutDirection(bannerFadeoutPosition);
        }
        if (bannerFadeinPosition != null) {
            view.setBannerFadeInDirection(bannerFadeinPosition);
        }
        bannerCampaignType = view.bannerCampaignType;
        lorveraView = view;
        lorveraView.setLorveraController(this);

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] didLoadBanner, type = Banner");
            // For banners, didLoadBanner fires here, before the content has loaded. Popups get it
            // in showLoadedBanner instead.
            lorveraControllerListener.didLoadBanner(this);
        }

        ((LorveraBannerView) lorveraView).setBannerHeight(1);

        // The view loads its content while collapsed to a height of 1. When fade-in is off,
        // bannerWebViewDidPageFinished calls resizeBanner once the page has finished.
        lorveraView.loadContent();
    }

    /**
     * The controller and listener are handed to LorveraBrowserActivity through static setters
     * before the launch. The activity is started with the banner type, campaign type, ad code,
     * orientation flag and URL as extras. Auto reload is then fully stopped, and only a later
     * show, failure or no-ad result with a positive delay restarts it.
     */
    @Override
    public void createLorveraBrowserActivity(String url) {

        LorveraBrowserActivity.setLorveraController(this);
        LorveraBrowserActivity.setLorveraControllerListener(lorveraControllerListener);

        LorveraLogController.debug("[LorveraController] Start Create Lorvera Browser. URL = " + url);

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] call willShowInAppBrowser");
            lorveraControllerListener.willShowInAppBrowser(this, url);
        }

        Intent internalActivity = new Intent(rootActivity, LorveraBrowserActivity.class);

        internalActivity.putExtra("lorveraBannerType", bannerType);
        internalActivity.putExtra("lorveraCampaignType", bannerCampaignType);
        internalActivity.putExtra("lorvera_popup_ad_code_key", adCode);
        internalActivity.putExtra("lorvera_popup_landscape", forceLandscape);
        internalActivity.putExtra("lorveraBrowserLoadUrl", url);
        // NEW_TASK allows a launch from the stored activity reference. SINGLE_TOP reuses a browser
        // activity that is already at the top instead of stacking another one.
        internalActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        rootActivity.startActivity(internalActivity);

        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] call didStartInAppBrowser");
            lorveraControllerListener.didShowInAppBrowser(this, url);
        }

        stopAutoReload();
    }

    @Override
    public void openInternalCallBack(String url) {
        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] openInternalCallBack url : " + url);
            // Forwards the URL unchanged to the listener's openInAppCallback.
            lorveraControllerListener.openInAppCallback(this, url);
        }
    }

    @Override
    public void webViewLoadFailed() {
        // All of this depends on a listener being set. Without one, a failure hides nothing and
        // leaves bannerLoading true. hideBanner acts only on banners, so for a popup this goes
        // straight to the failure callback.
        if (lorveraControllerListener != null) {
            hideBanner();
            LorveraLogController.debug("[LorveraController] didLoadFailed");
            lorveraControllerListener.didLoadFailed(this);
            bannerLoading = false;
            popupNeedToShow = false;

            // hideBanner has just cleared autoRefreshStarted, so here the condition reduces to
            // autoReloadDelay > 0, and a failed banner retries after that many seconds.
            if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && ((autoReloadDelay > 0 && !autoRefreshStarted) || autoRefreshStarted)) {
                startAutoReloadTimer();
            }
        }
    }

    @Override
    public void webViewDidClick() {
        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] didClick");
            // This dereferences lorveraModal, which reloadBanner sets to null during a refresh.
            lorveraControllerListener.didClick(this, lorveraModal.url);
        }
    }

    @Override
    public void bannerWebViewDidPageFinished() {
        // Marks the banner as shown. It then either resizes the view and finishes at once, or
        // starts the fade-in; on the fade-in path, bannerIsReadyToShow is not called here.
        if (lorveraView != null) {
            lorveraView.setBannerShown(true);
            if (lorveraControllerListener != null) {
                LorveraLogController.debug("[LorveraController] willShowBanner, type = Banner");
                lorveraControllerListener.willShowBanner(this);
            }

            if (!enableFadeinAnimation) {
                lorveraView.resizeBanner();
                bannerIsReadyToShow();
            } else {
                lorveraView.setFadeInAnimation();
            }
        }
    }

    /**
     * Final step of a banner show. It clears the loading flag, reports didShowBanner, focuses the
     * view, starts the optional fade-out and arms the next auto reload.
     */
    public void bannerIsReadyToShow() {
        bannerLoading = false;
        if (lorveraControllerListener != null) {
            LorveraLogController.debug("[LorveraController] didShowBanner, type = Banner");
            lorveraControllerListener.didShowBanner(this);
        }

        lorveraView.requestFocus();
        lorveraView.setFocusable(true);

        // A fade-out starts only if both values were set above zero; if either is still at its
        // default of -1, it is skipped.
        if (fadeOutDelay > 0 && fadeOutDuration > 0) {
            lorveraView.setFadeOutDelay(fadeOutDelay, fadeOutDuration);
        }

        if ((autoReloadDelay > 0 && !autoRefreshStarted) || autoRefreshStarted) {
            startAutoReloadTimer();
        }
    }

    /**
     * Acts only on banners that have a view and an activity; popups are untouched. The flags are
     * reset at once on the calling thread. The listener calls and the view teardown go through
     * runOnUiThread in order, so willHideBanner comes before the view is destroyed and
     * didHideBanner comes after.
     */
    public void hideBanner() {
        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && lorveraView != null && rootActivity != null) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lorveraControllerListener != null) {
                        lorveraControllerListener.willHideBanner(LorveraController.this);
                    }
                }
            });

            stopAutoReload();
            // Clearing this flag lets refreshBanner(String) run again after a hide.
            isRefreshed = false;
            bannerLoading = false;
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lorveraView.destroyBanner();

                    ViewGroup group = (ViewGroup) lorveraView.getParent();
                    if (group != null) {
                        group.removeView(lorveraView);
                    }

                    if (lorveraControllerListener != null) {
                        lorveraControllerListener.didHideBanner(LorveraController.this);
                    }
                }
            });
        }
    }

    /**
     * 用來決定是不是要顯示popup.
     * @return shows the popup or not.
     */
    public boolean isPopupNeedToShow() {
        // True only for popup controllers whose popup has not been closed and has not hit an
        // error, a no-ad result or a load failure. refreshBanner() and setPopupNeedToShown can set
        // it again.
        return bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && this.popupNeedToShow;
    }

    /**
     * Tears down the current banner view on the UI thread and starts a new fetch, with a new ad
     * code if one is given; a null adCode keeps the current one. Refused for popups and while
     * isRefreshed is set.
     */
    public void refreshBanner(String adCode) {
        if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER && isRefreshed == false) {
            if (lorveraView != null) {
                if (adCode != null) {
                    this.adCode = adCode;
                }

                LorveraLogController.debug("[LorveraController] refreshBanner() Banner object :" + this + " Adcode :" + this.adCode);

                // The teardown is posted before reloadBanner posts its load, so on the UI thread
                // the old view is removed before loadFromServer runs.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lorveraView.destroyBanner();

                        ViewGroup group = (ViewGroup) lorveraView.getParent();
                        if (group != null) {
                            group.removeView(lorveraView);
                        }
                    }
                });
            }

            reloadBanner();
        } else {
            LorveraLogController.error("[LorveraController] refreshBanner(adCode): mIsRefreshed: " + isRefreshed);
        }
    }

    public void refreshBanner() {
        //如果activity不是当前那么cancel task
        if (autoRefreshStarted && !LorveraManager.getCurrentActivityClass().equals(rootActivity.getClass().getName())) {
            // Compares the manager's current activity class name with this activity's class name.
            // On a mismatch, only the timer is stopped and autoRefreshStarted stays true, so the
            // next show, failure or no-ad result schedules reloads again.
            LorveraLogController.debug("[LorveraController] The activity is not correct. Cancel auto reload.");
            stopAutoReloadTimer();
        } else if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
            LorveraLogController.debug("[LorveraController] refreshBanner() --> refreshBanner(null)");
            refreshBanner(null);
        } else if (bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            // 設定這個Banner需要顯示。
            this.popupNeedToShow = true;
            // Clearing the modal forces loadFromServer to fetch again. popupShown is left
            // unchanged, so a new popup web view is ignored while the previous popup is still
            // showing.
            lorveraModal = null;
            this.loadFromServer();

        } else {
            LorveraLogController.error("[LorveraController] banner type is undefined.");
        }
    }

    public void setBannerRootActivityIsFinished(Boolean finish) {
        mRootActivityIsFinished = finish;
    }

    /**
     * Resets the three popup state flags so that a later refresh can show a popup again, and
     * removes the video ads receiver. allowPopupShow is left unchanged.
     */
    public void popupWasClosed() {
        this.popupActivityActive = false;
        this.popupShown = false;
        this.popupNeedToShow = false;
        unregisterVideoAdsPlayerReceiver();
    }

    public void setPopupNeedToShown(boolean show) {
        LorveraLogController.verbose("[LorveraController] setPopupNeedToShown(" + show + ")");
        this.popupNeedToShow = show;
    }

    /**
     * Marks the banner as no longer loading.
     */
    public void bannerLoaded() {
        this.bannerLoading = false;
    }

    /**
     * Resets isRefreshed and bannerLoading so that the next refreshBanner(String) call is
     * accepted.
     */
    public void manualRefresh() {
        isRefreshed = false;
        bannerLoading = false;
    }

    /**
     * The direction of the fading out animation of the LorveraView.
     */
    public LorveraManager.LorveraBannerFadeoutDirection bannerFadeoutPosition;
    /**
     * The direction of the fading in animation of the LorveraView.
     */
    public LorveraManager.LorveraBannerFadeinDirection bannerFadeinPosition;

    /**
     * Indicate whether the banner fades in with an animation when shown.
     */
    public boolean enableFadeinAnimation;
}
