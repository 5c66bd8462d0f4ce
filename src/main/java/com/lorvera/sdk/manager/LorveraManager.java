/*
 * Coordinates ad banners and popups for an Android app through one lazily created singleton. The
 * app calls start() with its activity, then getBanner() or getPopup() to get views, and passes
 * lifecycle events in through the notify* methods or through local broadcasts. A LorveraController
 * drives each banner or popup and sits in one of two lists. The manager uses shared flags (app
 * active, popup pending, in-app browser, video player, overlay) to decide whether a controller may
 * load now or must wait. Settings come from SharedPreferences at start, and are refreshed once a
 * device-id callback starts a settings request whose JSON is flattened, stored as ints and read
 * back. Controller events return through controllerListener, which updates popup state and passes
 * each event on to the app's LorveraManagerListener.
 */
package com.lorvera.sdk.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.view.LorveraBannerView;
import com.lorvera.sdk.core.view.LorveraView;
import com.lorvera.sdk.inapp.activity.LorveraBrowserActivity;
import com.lorvera.sdk.utilities.Helper.LorveraHTTPManager;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraDeviceIdGetter;
import com.lorvera.sdk.utilities.LorveraDeviceIdGetterCallback;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the device-id callback so that fetchDeviceId() can hand its result back to
 * didDeviceIDReceived(), which starts the settings request.
 */
public class LorveraManager implements LorveraDeviceIdGetterCallback {


    public enum LorveraBannerFadeinDirection {
        LorveraBannerFadeinDirectionNone,
        LorveraBannerFadeinDirectionFromTop,
        LorveraBannerFadeinDirectionFromBottom
    }

    public enum LorveraBannerFadeoutDirection {
        LorveraBannerFadeoutDirectionNone,
        LorveraBannerFadeoutDirectionToTop,
        LorveraBannerFadeoutDirectionToBottom

    }

    /**
     * Created on the first getInstance() call and reused after that; every static entry point
     * works on this one object, so all banner and popup state is process-wide.
     */
    private static LorveraManager sharedInstance;

    /**
     * Set only from the DebugMode setting in loadSettings(); once true it forces debug on through
     * setDebug().
     */
    private static boolean debugMode;
    /**
     * Gates most of the extra logging in this class and is written by setDebug().
     */
    public static boolean debug;

    /**
     * Static, so it outlives each getInstance() call; registerReceivers() returns early while it
     * is true, and the constructor and reset() clear it so the next start() registers again.
     */
    private static boolean receiversRegistered = false;
    /**
     * Holds the one receiver currently registered with LocalBroadcastManager, so a later
     * registration can unregister it first.
     */
    private static BroadcastReceiver receiver;

    /**
     * Delegates to LorveraUtil; the result depends only on the given activity, not on manager
     * state.
     */
    public static int getScreenWidth(Activity rootActivity){
        return LorveraUtil.getScreenWidth(rootActivity);
    }

    private Context appContext;
    private Activity rootActivity;

    /**
     * The DebugMode setting wins over the argument. Example: with debugMode true, setDebug(false)
     * still leaves debug true; with debugMode false, debug simply takes enableDebug.
     */
    public static void setDebug(boolean enableDebug){
        debug = debugMode ? debugMode : enableDebug;
    }

    /**
     * Must run before getBanner() or getPopup(), because it sets the contexts that loadSettings(),
     * registerReceivers() and getCurrentActivityClass() read. Calling it again tears down every
     * existing controller through reset().
     */
    public static void start(Activity activity) {
        // SharedPreferences, LocalBroadcastManager and the ActivityManager lookup all use this
        // application context.
        getInstance().appContext = activity.getApplicationContext();
        getInstance().rootActivity = activity;
        // reset() runs first so controllers tied to an earlier activity are hidden and destroyed
        // before new ones can be made, and so receiversRegistered is cleared for the registration
        // below.
        getInstance().reset();

        // The device-id getter reports back through didDeviceIDReceived(), which fetches fresh
        // settings; loadSettings() below only reads what an earlier save left in
        // SharedPreferences, or defaults of 0.
        getInstance().fetchDeviceId();
        getInstance().loadSettings();

        registerReceivers();

        getInstance().onActivityUpdated(activity);
    }

    /**
     * Counts updateBannerPosition() calls and wraps back to 0 on every tenth call.
     */
    private int bannerPositionCounter = 0;
    /**
     * The fragment the app reports as visible, either platform or androidx; createBanner(),
     * reloadBanners() and updateVideoBanners() compare each controller's root fragment to it with
     * equals().
     */
    private Object currentFragment;
    /**
     * When non-null, getCurrentActivityClass() reports this activity's class instead of querying
     * ActivityManager; createBanner() sets it back to null.
     */
    private Activity currentActivity;
    /**
     * Set by the show video player broadcast and cleared by the close broadcast or on
     * resign-active; while true, new banners wait and reloadBanners() refreshes nothing.
     */
    private boolean isShowingVideoPlayer;

    /**
     * Same as the six-argument form with autoRefresh false.
     */
    public static View getBanner(Object rootElement, LorveraManagerListener externalListener, int bannerWidth, String bannerIdentifier, String bannerAdCode) {
        return getBanner(rootElement, externalListener, bannerWidth, bannerIdentifier, bannerAdCode, false);
    }

    /**
     * rootElement must be an Activity, a platform Fragment or an androidx Fragment; anything else
     * yields null. For the same identifier on the current screen, an existing controller's view is
     * returned instead of a new one.
     */
    public static View getBanner(Object rootElement, LorveraManagerListener externalListener, int bannerWidth, String bannerIdentifier, String bannerAdCode, boolean autoRefresh) {
        return getInstance().createBanner(rootElement, externalListener, bannerWidth, bannerIdentifier, bannerAdCode, autoRefresh);
    }

    /**
     * Nothing is returned; createPopup() and later events show or hold back the popup, and results
     * arrive through externalListener.
     */
    public static void getPopup(Activity rootActivity, LorveraManagerListener externalListener, String bannerIdentifier, String bannerAdCode, boolean isAutoLaunchedOnResume, boolean autoRefresh) {
        getInstance().createPopup(rootActivity, externalListener, bannerIdentifier, bannerAdCode, isAutoLaunchedOnResume, autoRefresh);
    }

    /**
     * A refresh happens only for an exact LorveraBannerView, because subclasses fail the getClass()
     * check. It also needs the app to be active with no in-app browser showing, and either no
     * popup or affiliate-driven refresh. The first controller whose view equals the argument is
     * refreshed.
     */
    public static void refreshBanner(View bannerView) {
        LorveraLogController.debug("[LorveraManager] refreshBanner()");
        if (bannerView != null && bannerView.getClass().equals(LorveraBannerView.class)) {
            if ((!getInstance().isPopupShowing() || getInstance().isAffiliateHandleRefreshBanner) && getInstance().isAppActive && !getInstance().isShowingInAppBrowser) {
                for (LorveraController controller : getInstance().bannerControllers) {
                    LorveraLogController.debug("[LorveraManager] refreshBanner() - searching controller...");
                    // Views are matched with equals(), so only a view that getBanner() returned
                    // and that is still in the list is found.
                    if (controller.lorveraView.equals(bannerView)) {
                        LorveraLogController.debug("[LorveraManager] refreshBanner() - controller found: " + controller.toString());
                        controller.manualRefresh();
                        controller.refreshBanner();
                        break;
                    }
                }
            } else {
                if (getInstance().isPopupShowing()) {
                    LorveraLogController.error("[LorveraManager] refreshBanner() - Popup is loading or showing now.");
                }

                if (!getInstance().isAppActive) {
                    LorveraLogController.error("[LorveraManager] refreshBanner() - App is not active");
                }

                if (getInstance().isShowingInAppBrowser) {
                    LorveraLogController.error("[LorveraManager] refreshBanner() - In-app browser is showing now.");
                }
            }
        } else {
            LorveraLogController.debug("[LorveraManager] banner is not the class of LorveraBannerView!");
        }
    }

    /**
     * Only the first controller whose view equals the argument is destroyed and dropped; a null
     * view, or one of any class other than exactly LorveraBannerView, is only logged.
     */
    public static void destroyBanner(View bannerView) {
        LorveraLogController.debug("[LorveraManager] destroyBanner()");
        LorveraLogController.debug("[LorveraManager] destroyBanner() - mBannerControllersArray before remove count: " + getInstance().bannerControllers.size());
        if (bannerView != null && bannerView.getClass().equals(LorveraBannerView.class)) {
            for (LorveraController controller : getInstance().bannerControllers) {
                LorveraLogController.debug("[LorveraManager] destroyBanner() - searching controller...");
                // Matching uses the view's equals(), as in refreshBanner().
                if (controller.lorveraView.equals(bannerView)) {
                    LorveraLogController.debug("[LorveraManager] destroyBanner() - controller found: " + controller.toString());
                    controller.destroy();
                    // Removing from the list inside the for-each works here only because the break
                    // right after it ends the iteration before the iterator is used again.
                    getInstance().bannerControllers.remove(controller);
                    break;
                }
            }
            LorveraLogController.debug("[LorveraManager] destroyBanner() - mBannerControllersArray after remove count: " + getInstance().bannerControllers.size());
        } else {
            LorveraLogController.debug("[LorveraManager] banner is not the class of LorveraBannerView!");
        }
    }

    /**
     * True while any of the in-app browser, video player or full-screen overlay flags is set;
     * onBackButtonPressed() acts only on the last of these.
     */
    public static boolean isLorveraNeedOverrideBackPress() {
        LorveraLogController.debug("[LorveraManager] isLorveraNeedOverrideBackPress() -\n mIsShowingInAppBrowser : " + getInstance().isShowingInAppBrowser + "\n mIsShowingVideoPlayer : "
                + getInstance().isShowingVideoPlayer + "\n mIsShowingOverlayView : " + getInstance().isShowingOverlayView);
        return getInstance().isShowingInAppBrowser || getInstance().isShowingVideoPlayer || getInstance().isShowingOverlayView;
    }

    /**
     * Stored as Object so both fragment types fit, and no type check is made. While it is null,
     * reloadBanners() marks every fragment-rooted banner as finished and removes it.
     */
    public static void setCurrentFragment(Object currentFragment) {
        getInstance().currentFragment = currentFragment;
    }

    /**
     * Throttles video position updates. Calls 1 to 9 only count, and the tenth resets the counter
     * to 0 and runs updateVideoBanners(activity), so a caller that calls this on every scroll
     * event updates videos once per ten events.
     */
    public static void updateBannerPosition(Activity activity) {
        getInstance().bannerPositionCounter ++;

        if(getInstance().bannerPositionCounter >= 10) {
            getInstance().bannerPositionCounter = 0;
            getInstance().updateVideoBanners(activity);
        }
    }

    /**
     * The Context argument is not used; the manager acts on its own banner list.
     */
    public static void notifyBackButtonDidPress(Context activity) {
        getInstance().onBackButtonPressed();
    }

    /**
     * Same effect as the kLorveraResumeAppNotification broadcast, with a null intent; the Context
     * is ignored.
     */
    public static void notifyApplicationBecomeActive(Context activity){
        getInstance().applicationDidBecomeActive(null);
    }

    /**
     * Same effect as the kLorveraResignActiveNotification broadcast: every banner is hidden and
     * the browser, overlay and video flags are cleared.
     */
    public static void notifyApplicationResignActive(Context activity){
        getInstance().applicationWillResignActive(null);
    }

    /**
     * Reaches the same handler as the kLorveraActivityFocusDidChange broadcast, which only logs.
     */
    public static void notifyActivityFocusChanged(Context activity){
        getInstance().handleActivityChangeNotification(null);
    }

    /**
     * Same path as the kLorveraReloadBanner broadcast; reloadBanners() decides for each controller
     * whether to refresh, keep or drop it.
     */
    public static void notifyBannerReload(Context activity){
        getInstance().handleReloadBannerNotification(null);
    }


    /**
     * Read from the EnableLocation setting in loadSettings() and true only when the stored int is
     * 1.
     */
    private boolean isLocationEnabled;

    /**
     * Private, so instances come only from getInstance().
     */
    private LorveraManager() {
        super();
        receiversRegistered = false;

        isShowingOverlayView = false;
    }

    /**
     * Creates the singleton on first use and returns the same object afterwards.
     */
    private static LorveraManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LorveraManager();
        }

        return sharedInstance;
    }

    /**
     * Separate from isAppActive. This flag gates the resume popup reload in
     * applicationDidBecomeActive() and starts false, so the first become-active after launch
     * reloads that popup; reset() does not touch it.
     */
    private boolean appIsActive = false;
    /**
     * True while a popup flagged to show on resume is on screen, as controllerListener reports;
     * createPopup() will not reuse that controller while it is set.
     */
    private boolean launchPopupShown = false;
    /**
     * Comes from the isAffiliateHandleRefreshBanner setting. createBanner() then refreshes a
     * banner no matter the popup, app and browser state. refreshBanner() drops only its popup
     * check, and reloadBanners() refreshes nothing.
     */
    private boolean isAffiliateHandleRefreshBanner;
    /**
     * Comes from the LaunchAppPopup setting; while true, createBanner() stores new banner
     * controllers without loading them.
     */
    private boolean isNeedToWaitPopup;
    // Track down how many banners are associated with the root layout.
    private ArrayList<LorveraController> bannerControllers = new ArrayList<LorveraController>();
    /**
     * Popup controllers in creation order. isPopupShowing() and hasOtherPopupReady() scan every
     * entry, and besides reset() only removeNonActivePopups() takes entries out.
     */
    private ArrayList<LorveraController> popupControllers = new ArrayList<LorveraController>();

    /**
     * Marks every banner and popup controller finished and lets the sweep methods hide and destroy
     * all of them, so no controller from an earlier start() survives. Fresh lists replace the old
     * ones and the state flags go back to their start values.
     */
    private void reset() {
        LorveraLogController.debug("[LorveraManager] resetManager()");
        if (bannerControllers != null) {
            for (LorveraController controller : bannerControllers) {
                // The controllers are marked here and swept afterwards, so this loop never changes
                // the list it is iterating.
                controller.setBannerRootActivityIsFinished(true);
            }

            removeNonActiveBanners();
        }
        bannerControllers.clear();
        bannerControllers = null;

        if (popupControllers != null) {
            for (LorveraController controller : popupControllers) {
                controller.setBannerRootActivityIsFinished(true);
            }

            removeNonActivePopups();
        }
        popupControllers.clear();
        popupControllers = null;

        this.bannerControllers = new ArrayList<LorveraController>();
        this.popupControllers = new ArrayList<LorveraController>();

        // isAppActive is reset here, but appIsActive and launchPopupShown keep their values.
        this.isAppActive = true;
        this.isShowingInAppBrowser = false;
        this.isReadyToLoad = true;
        // Cleared so the registerReceivers() call that follows in start() replaces the receiver
        // instead of returning early.
        this.receiversRegistered = false;
        this.isShowingOverlayView = false;
    }


    private void onActivityUpdated(Activity activity) {
    }

    /**
     * Walks every existing banner controller once and gives each one of four outcomes against the
     * caller's screen: destroy, reuse, leave alone or hide. If nothing is reused, a new controller
     * is built and put at the front of the list. Controllers destroyed in the loop are removed
     * only after it, through waitingRemoveControllers, because removing during the for-each would
     * make the iterator throw ConcurrentModificationException.
     */
    private View createBanner(Object rootElement, LorveraManagerListener externalListener, int bannerWidth, String bannerIdentifier, String bannerAdCode, boolean autoRefresh) {
        LorveraView newLorveraView = null;

        // Any other rootElement type skips all work and returns null.
        if (rootElement instanceof Activity || rootElement instanceof Fragment || rootElement instanceof androidx.fragment.app.Fragment) {
            if (this.bannerControllers == null) {
                this.bannerControllers = new ArrayList<LorveraController>();
            }
            ArrayList<LorveraController> waitingRemoveControllers = new ArrayList<LorveraController>();
            LorveraController tartgetController = null;
            Activity bannerRootActivity = null;

            // A fragment supplies its host activity, which becomes a new controller's root and the
            // value compared in the leave-alone case.
            if (rootElement instanceof Activity) {
                bannerRootActivity = (Activity) rootElement;
            } else if (rootElement instanceof Fragment) {
                bannerRootActivity = ((Fragment) rootElement).getActivity();
            } else if (rootElement instanceof androidx.fragment.app.Fragment) {
                bannerRootActivity = ((androidx.fragment.app.Fragment) rootElement).getActivity();
            }

            for (LorveraController controller : this.bannerControllers) {
                // Each controller's root activity is checked for finishing before the branches
                // decide what to do with it.
                Boolean isFinishing = controller.getRootActivity().isFinishing();

                if (rootElement instanceof Activity) {
                    LorveraLogController.debug("[LorveraManager] (Activity) createBanner() Track\n rootActivity: "
                            + controller.getRootActivity() + "\n controller.getRootActivity().getClass().getName(): " + controller.getRootActivity().getClass().getName()
                            + "\n LorveraManager.getCurrentActivityClass(): " + LorveraManager.getCurrentActivityClass() + "\n isFinishing: " + isFinishing + "\n bRootActivity: "
                            + bannerRootActivity);
                    // The current screen is found by class name only, so any instance of the same
                    // activity class counts; a finishing one is hidden and destroyed.
                    if (controller.getRootActivity() != null && controller.getRootActivity().getClass().getName().equals(LorveraManager.getCurrentActivityClass()) && isFinishing) {
                        LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - Banner root activity is finished. prepare to destroy banner object.");
                        waitingRemoveControllers.add(controller);
                        controller.hideBanner();
                        controller.destroy();
                    } else if (controller.getRootActivity() != null && controller.getRootActivity().getClass().getName().equals(LorveraManager.getCurrentActivityClass()) && !isFinishing) {
                        LorveraLogController.error("[LorveraManager] (Activity) " + LorveraManager.getCurrentActivityClass());
                        if (controller.getLorveraModal() != null && controller.getLorveraModal().identifier != null && controller.getLorveraModal().identifier.equals(bannerIdentifier)) {
                            LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - Corresponding controller found in the array.");
                            tartgetController = controller;
                            // With affiliate-driven refresh the banner reloads at once with
                            // bannerAdCode; otherwise it reloads only when no popup is pending,
                            // the app is active and no in-app browser is showing.
                            if (isAffiliateHandleRefreshBanner) {
                                LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - Is Affiliate Handle RefreshBanner, refresh now!");
                                tartgetController.setLorveraManagerListener(externalListener);
                                tartgetController.manualRefresh();
                                tartgetController.refreshBanner(bannerAdCode);
                            } else if (!isPopupShowing() && isAppActive) {
                                LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - No popup is showing now. Checking in-app browser status.");
                                if (isShowingInAppBrowser) {
                                    LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - Showing in-app browser. No refreshing banner.");
                                } else {
                                    LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - No popup & in-app browser is showing. Refresh the banner.");
                                    tartgetController.setLorveraManagerListener(externalListener);
                                    tartgetController.manualRefresh();
                                    tartgetController.refreshBanner(bannerAdCode);
                                }
                            }
                        }
                    } else if (controller.getRootActivity().equals(bannerRootActivity)) {
                        LorveraLogController.debug("[LorveraManager] (Activity) - createBanner() - This controller cannot be identified.");
                    } else {
                        // Belongs to some other screen: hidden but kept in the list, so it can be
                        // reused when that screen is current again.
                        LorveraLogController.debug("[LorveraManager] (Activity) - createBanner() - This banner controller is not in the root fragment / activity. Hide the banner");
                        controller.hideBanner();
                    }
                } else if (rootElement instanceof Fragment || rootElement instanceof androidx.fragment.app.Fragment) {
                    LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() Track: \n rootActivity: " + controller.getRootActivity() + "\n controller.getRootActivity().getClass().getName(): "
                            + controller.getRootActivity().getClass().getName() + "\n LorveraManager.getCurrentActivityClass(): " + LorveraManager.getCurrentActivityClass()
                            + "\n controller.getRootFragment(): " + controller.getRootFragment() + "\n mCurrentFragment: " + this.currentFragment + "\n aRootElement: " + rootElement
                            + "\n isFinishing: " + isFinishing + "\n bRootActivity: " + bannerRootActivity);
                    // Mirrors the activity case, but reuse also needs the controller's root
                    // fragment to equal currentFragment, so setCurrentFragment() must name the
                    // visible fragment before getBanner() is called.
                    if (controller.getRootActivity() != null && controller.getRootActivity().getClass().getName().equals(LorveraManager.getCurrentActivityClass()) && isFinishing) {
                        LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - Banner root activity is finished. prepare to destroy banner object.");
                        waitingRemoveControllers.add(controller);
                        controller.hideBanner();
                        controller.destroy();
                    } else if (controller.getRootActivity() != null && controller.getRootActivity().getClass().getName().equals(LorveraManager.getCurrentActivityClass())
                            && controller.getRootFragment() != null && controller.getRootFragment().equals(this.currentFragment) && !isFinishing) {
                        LorveraLogController.error("[LorveraManager] (Fragment) " + LorveraManager.getCurrentActivityClass());
                        if (controller.getLorveraModal() != null && controller.getLorveraModal().identifier != null && controller.getLorveraModal().identifier.equals(bannerIdentifier)) {
                            LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - Corresponding controller found in the array.");
                            tartgetController = controller;
                            if (isAffiliateHandleRefreshBanner) {
                                LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - Is Affiliate Handle RefreshBanner, refresh now!");
                                tartgetController.setLorveraManagerListener(externalListener);
                                tartgetController.manualRefresh();
                                tartgetController.refreshBanner(bannerAdCode);
                            } else if (!isPopupShowing() && isAppActive) {
                                LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - No popup is showing now. Checking in-app browser status.");
                                if (isShowingInAppBrowser) {
                                    LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - Showing in-app browser. No refreshing banner.");
                                } else {
                                    LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - No popup & in-app browser is showing now. Refresh the banner.");
                                    tartgetController.setLorveraManagerListener(externalListener);
                                    tartgetController.manualRefresh();
                                    tartgetController.refreshBanner(bannerAdCode);
                                }
                            }
                        }
                    } else if (controller.getRootActivity().equals(bannerRootActivity) && controller.getRootFragment() != null && controller.getRootFragment().equals(rootElement)) {
                        LorveraLogController.debug("[LorveraManager] (Fragment) - createBanner() - This controller cannot be identified.");
                    } else {
                        LorveraLogController.debug("[LorveraManager] (Fragment) - createBanner() - This banner controller is not in the root fragment / activity. Hide the banner");
                        controller.hideBanner();
                    }
                }

            }

            // No reusable controller: a new one is built with the given width and the activity's
            // screen height, and it is always inserted at index 0.
            if (tartgetController == null) {
                if(rootElement instanceof Activity){
                    LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - No controller found in the array. Create a new controller.");
                    tartgetController = new LorveraController(this.controllerListener, (Activity) rootElement, bannerIdentifier, bannerAdCode, bannerWidth, LorveraUtil.getScreenHeight((Activity) rootElement), autoRefresh);
                    tartgetController.setLorveraManagerListener(externalListener);

                    // A new controller has three outcomes. Affiliate-driven refresh loads it at
                    // once. Any blocking state (popup pending, app inactive, waiting for the
                    // launch popup, in-app browser, video player) stores it unloaded for a later
                    // reloadBanners(). Otherwise it loads now.
                    if (isAffiliateHandleRefreshBanner) {
                        LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - Is Affiliate Handle RefreshBanner, refresh now!");
                        tartgetController.refreshBanner();
                        this.bannerControllers.add(0, tartgetController);
                    } else if (isPopupShowing() || !isAppActive || isNeedToWaitPopup || isShowingInAppBrowser || isShowingVideoPlayer) {
                        LorveraLogController.error("[LorveraManager] (Activity) isPopupReadyToShown(): " + isPopupShowing() + "\n mIsAppActive: " + isAppActive + "\n mIsNeedToWaitPopup: "
                                + isNeedToWaitPopup
                                + "\n mIsShowingInAppBrowser: " + isShowingInAppBrowser
                                + "\n mIsShowingVideoPlayer: "
                                + isShowingVideoPlayer);
                        LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - Popup is showing. Banner loading is pending now.");
                        // For a freshly built controller the remove finds nothing; the add stores
                        // it without starting a load.
                        this.bannerControllers.remove(tartgetController);
                        this.bannerControllers.add(0, tartgetController);
                    } else {
                        LorveraLogController.debug("[LorveraManager] (Activity) createBanner() - No popup is showing now. Refresh the banner.");
                        tartgetController.refreshBanner();
                        this.bannerControllers.add(0, tartgetController);
                    }
                }else if (rootElement instanceof Fragment || rootElement instanceof androidx.fragment.app.Fragment) {
                    LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - No controller found in the array. Create a new controller.");
                    // Built on the fragment's host activity, which getActivity() returns only
                    // while the fragment is attached.
                    tartgetController = new LorveraController(this.controllerListener, bannerRootActivity, bannerIdentifier, bannerAdCode, bannerWidth,
                            LorveraUtil.getScreenHeight(bannerRootActivity), autoRefresh);
                    // reloadBanners() and updateVideoBanners() later compare this root fragment
                    // with currentFragment.
                    tartgetController.setRootFragment(rootElement);
                    tartgetController.setLorveraManagerListener(externalListener);

                    if (isAffiliateHandleRefreshBanner) {
                        LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - Is Affiliate Handle RefreshBanner, refresh now!");
                        tartgetController.refreshBanner();
                        this.bannerControllers.add(0, tartgetController);
                    } else if (isPopupShowing() || !isAppActive || isNeedToWaitPopup || isShowingInAppBrowser || isShowingVideoPlayer) {
                        LorveraLogController.error("[LorveraManager] (Fragment) isPopupReadyToShown(): " + isPopupShowing() + "\n mIsAppActive: " + isAppActive + "\n mIsNeedToWaitPopup: "
                                + isNeedToWaitPopup
                                + "\n mIsShowingInAppBrowser: " + isShowingInAppBrowser
                                + "\n mIsShowingVideoPlayer: " + isShowingVideoPlayer);
                        LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - Popup is showing. Banner loading is pending now.");
                        this.bannerControllers.remove(tartgetController);
                        this.bannerControllers.add(0, tartgetController);
                    } else {
                        LorveraLogController.debug("[LorveraManager] (Fragment) createBanner() - No popup is showing now. Refresh the banner.");
                        tartgetController.refreshBanner();
                        this.bannerControllers.add(0, tartgetController);
                    }
                }


            }

            // Cleared so that getCurrentActivityClass() falls back to ActivityManager from here
            // on.
            this.currentActivity = null;

            // tartgetController is non-null here for all three accepted root types, since the loop
            // either found one or a new one was created.
            newLorveraView = tartgetController.lorveraView;

            LorveraLogController.debug("[LorveraManager] createBanner() - getBanner: before" + this.bannerControllers);
            // Drops the controllers destroyed in the loop; none of them can be the target, because
            // only the reuse branch picks targets.
            this.bannerControllers.removeAll(waitingRemoveControllers);
            LorveraLogController.debug("[LorveraManager] createBanner() - getBanner: after" + this.bannerControllers);
        }

        return newLorveraView;
    }

    /**
     * Does nothing while any popup controller reports it needs to show. Otherwise it looks for a
     * controller to reuse, creates one if none fits, and shows it only when no other popup is
     * ready.
     */
    private void createPopup(Activity rootActivity, LorveraManagerListener externalListener, String bannerIdentifier, String bannerAdCode, boolean isAutoLaunchedOnResume, boolean autoRefresh) {
        LorveraController tartgetController = null;

        if (hasOtherPopupReady(null)) {
            LorveraLogController.debug("[LorveraManager] Other popup is loading....");
        } else {
            if (popupControllers == null) {
                popupControllers = new ArrayList<LorveraController>();
            }

            boolean bannerControllerFound = false;

            // Two kinds of match on identifier. A resume popup (mShouldShowWhenResume) matches
            // from any activity, while any other popup must share the same root activity. The scan
            // runs to the end, so a later match overrides an earlier one, and a plain match resets
            // bannerControllerFound to false.
            for (LorveraController controller : popupControllers) {
                if (controller != null && controller.mShouldShowWhenResume && controller.getLorveraModal().identifier != null && controller.getLorveraModal().identifier.equals(bannerIdentifier)) {
                    bannerControllerFound = true;
                    LorveraLogController.debug("[LorveraManager] Launch popup controller found in the array!");
                    // While launchPopupShown is true the resume controller is not taken, but
                    // bannerControllerFound stays true, so no duplicate is created.
                    if (launchPopupShown == false) {
                        LorveraLogController.debug(
                                "[LorveraManager] Launch popup is not showing on the screen. Get the launch popup controller.");
                        tartgetController = controller;
                        // The new ad code goes into both the modal and the controller before any
                        // refresh.
                        tartgetController.getLorveraModal().adCode = bannerAdCode;
                        tartgetController.adCode = bannerAdCode;
                    } else {
                        LorveraLogController.debug("[LorveraManager] Launch popup is showing on the screen.");
                    }
                } else if (controller != null && controller.getRootActivity() != null && controller.getRootActivity().equals(rootActivity) && controller.getLorveraModal() != null
                        && controller.getLorveraModal().identifier != null && controller.getLorveraModal().identifier.equals(bannerIdentifier)) {
                    bannerControllerFound = false;
                    LorveraLogController.debug("[LorveraManager] A popup controller found in the array!");
                    tartgetController = controller;
                    tartgetController.getLorveraModal().adCode = bannerAdCode;
                    tartgetController.adCode = bannerAdCode;
                }
            }

            if (tartgetController == null) {
                // A new controller is created only when nothing matched; a resume popup that is on
                // screen blocks creation.
                if (!bannerControllerFound) {
                    LorveraLogController.debug("[LorveraManager] No popup controller found in the array. Create a new popup controller.");
                    tartgetController = new LorveraController(this.controllerListener, rootActivity, bannerIdentifier, bannerAdCode, isAutoLaunchedOnResume, autoRefresh);
                    tartgetController.setLorveraManagerListener(externalListener);
                    popupControllers.add(tartgetController);
                }
            } else {
                tartgetController.setLorveraManagerListener(externalListener);
            }

            // A matched resume popup is not shown from here, since bannerControllerFound stays
            // true for it; reloadResumePopup() is what refreshes it. Other targets are shown
            // unless a different popup is already waiting.
            if (bannerControllerFound || hasOtherPopupReady(tartgetController)) {
                LorveraLogController.debug("[LorveraManager] There is another popup ready to show. This popup will not be called.");
            } else {
                LorveraLogController.debug("[LorveraManager] No popup is showing now. Call the popup now!");
                showPopup(tartgetController);
            }
        }
    }

    /**
     * Only popup-type controllers are refreshed; a controller of any other bannerType is left as
     * it is.
     */
    private void showPopup(LorveraController controller) {
        if (controller.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
            controller.refreshBanner();
        }
    }

    /**
     * Skips the given controller by equals(). With null, every entry is checked, which makes this
     * the same test as isPopupShowing().
     */
    private boolean hasOtherPopupReady(LorveraController popup) {
        boolean hasOtherPopupReady = false;

        for (LorveraController controller : this.popupControllers) {
            if (!controller.equals(popup)) {
                if (controller.isPopupNeedToShow()) {
                    hasOtherPopupReady = true;
                    break;
                }
            }
        }

        return hasOtherPopupReady;
    }

    /**
     * True as soon as any popup controller reports isPopupNeedToShow(), so a popup that is still
     * waiting or loading also counts as showing.
     */
    private boolean isPopupShowing() {
        boolean popupIsShowing = false;

        for (LorveraController controller : this.popupControllers) {
            if (controller.isPopupNeedToShow()) {
                popupIsShowing = true;
                break;
            }
        }

        return popupIsShowing;
    }

    /**
     * Collects flattened settings across responses and is never cleared, so saveSettings() writes
     * earlier keys again along with new ones.
     */
    private Map<String, Object> settingsMap;

    /**
     * Only the "setting" object of the response is used; other top-level keys are ignored. If
     * reading it throws JSONException, the error is logged and nothing new is saved.
     */
    private void applySettings(JSONObject json) {
        SharedPreferences preferences = this.appContext.getSharedPreferences("LorveraSettings", 0);
        SharedPreferences.Editor preferencesEditor = null;
        if (preferences != null) {
            preferencesEditor = preferences.edit();
        }

        if (preferences != null && preferencesEditor != null) {
            try {
                if (json.has("setting")) {
                    JSONObject settingsJSONObject = json.getJSONObject("setting");
                    flattenSettings(settingsJSONObject, null);
                    saveSettings();
                }
            } catch (JSONException e) {
                LorveraLogController.error("JSONException Error", e);
            } finally {
                preferencesEditor.apply();
            }
        }
    }

    /**
     * Creates the map on first use.
     */
    private void putSetting(String key, Object value) {
        if (settingsMap == null) {
            settingsMap = new HashMap<>();
        }
        settingsMap.put(key, value);
    }

    /**
     * Every value must be integer text, because each one is parsed with Integer.parseInt and
     * stored with putInt. "1" becomes 1, while a value such as true or 1.5 makes parseInt throw
     * NumberFormatException, which applySettings() does not catch. After apply(), loadSettings()
     * reads the values back into the fields.
     */
    private void saveSettings() {
        SharedPreferences preferences = this.appContext.getSharedPreferences("LorveraSettings", 0);
        SharedPreferences.Editor preferencesEditor = null;
        if (preferences != null) {
            preferencesEditor = preferences.edit();
        }

        if (preferences != null && preferencesEditor != null) {
            for (Map.Entry<String, Object> entry : this.settingsMap.entrySet()) {
                preferencesEditor.putInt(entry.getKey().toString(), Integer.parseInt(entry.getValue().toString()));
            }

            preferencesEditor.apply();

            loadSettings();
        }
    }

    /**
     * Flattens recursively: a nested object adds its key and an underscore to the prefix, and
     * leaves are stored as strings. Example: {"a":{"b":2},"c":1} gives "a_b" with "2" and "c" with
     * "1". Arrays and JSON null are stored by their string form.
     */
    private void flattenSettings(JSONObject jsonObject, String prefix) {
        Iterator<String> keysItr = jsonObject.keys();
        if (prefix == null) {
            prefix = "";
        }
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            try {
                // A key that fails here is logged and skipped, and the loop goes on with the next
                // key.
                if (jsonObject.has(key)) {
                    Object value = jsonObject.get(key);
                    if (value.getClass().equals(JSONObject.class)) {
                        LorveraLogController.debug("[LorveraManager] extractJson(): extracting json: " + value.toString());
                        flattenSettings((JSONObject) value, prefix + key + "_");
                    } else {
                        LorveraLogController.debug("[LorveraManager] extractJson(): updating json: key: " + prefix + key + ", value: " + value.toString());
                        putSetting(prefix + key, value.toString());
                    }
                }
            } catch (JSONException e) {
                LorveraLogController.error("JSONException Error", e);
            }
        }
    }

    /**
     * Each flag is true only when its stored int is exactly 1, and a missing key reads as 0.
     * Example: {"setting":{"LaunchAppPopup":1}} flattens to "LaunchAppPopup" with "1", is saved as
     * 1 and read here as isNeedToWaitPopup true. The same key nested one level deeper would carry
     * a prefix and not match.
     */
    private void loadSettings() {
        SharedPreferences preferences = this.appContext.getSharedPreferences("LorveraSettings", 0);
        if (preferences != null) {
            this.isNeedToWaitPopup = preferences.getInt("LaunchAppPopup", 0) == 1;
            this.isAffiliateHandleRefreshBanner = preferences.getInt("isAffiliateHandleRefreshBanner", 0) == 1;
            this.isLocationEnabled = preferences.getInt("EnableLocation", 0) == 1;

            onActivityUpdated(this.rootActivity);

            // debugMode is read after the other flags; setDebug(debug) then leaves debug as it was
            // unless debugMode forces it on.
            debugMode = preferences.getInt("DebugMode", 0) == 1;
            setDebug(debug);
        } else {
            this.isNeedToWaitPopup = false;
            this.isAffiliateHandleRefreshBanner = false;
        }
    }


    /**
     * Set by the show in-app browser broadcast and cleared by the close broadcast,
     * handleCloseInAppBrowser(), reset() and resign-active; while true, banners are not refreshed.
     */
    private boolean isShowingInAppBrowser;


    /**
     * The static flag guards against registering the receiver twice. start() clears it through
     * reset(), so the receiver of an earlier start() is unregistered before the new one is
     * registered.
     */
    private static void registerReceivers() {
        if (receiversRegistered) {
            return;
        }

        receiversRegistered = true;

        if (debug) {
            LorveraLogController.debug("[LorveraManager] createBroadcastReceiver()");
        }

        // Every SDK action shares one filter and one receiver, which dispatches by action name.
        IntentFilter filter = new IntentFilter("kLorveraCloseInAppBrowserNotification");//provide the action name
        filter.addAction("kLorveraShowInAppbrowserNotification");
        filter.addAction("kLorveraClosePopupNotification");
        filter.addAction("kLorveraHandleSettings");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("kLorveraShowVideoPlayerNotification");
        filter.addAction("kLorveraCloseVideoPlayerNotification");
        filter.addAction("kLorveraResumeAppNotification");
        filter.addAction("kLorveraResignActiveNotification");
        filter.addAction("kLorveraActivityFocusDidChange");
        filter.addAction("kLorveraReloadBanner");
        // Replacing the receiver instead of adding one keeps a single receiver registered.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getInstance().appContext).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {  //The code is in this method will execute once broadcast was done under your action
                // The screen on/off and close-popup branches below only log.
                String notificationName = intent.getAction();
                if (notificationName.equals("kLorveraCloseInAppBrowserNotification")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_CLOSE_INAPPBROWSER ");
                    }
                    getInstance().handleCloseInAppBrowserNotification(intent);
                } else if (notificationName.equals("kLorveraShowInAppbrowserNotification")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_SHOW_INAPPBROWSER ");
                    }
                    getInstance().handleShowInAppBrowserNotification(intent);
                } else if (notificationName.equals("kLorveraClosePopupNotification")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_CLOSE_POPUP");
                    }
                } else if (notificationName.equals("kLorveraHandleSettings")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_HANDLE_SETTINGS");
                    }
                    // A settings broadcast re-reads SharedPreferences without making a network
                    // request.
                    getInstance().loadSettings();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : Intent.ACTION_SCREEN_ON");
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : Intent.ACTION_SCREEN_OFF");
                    }
                } else if (notificationName.equals("kLorveraShowVideoPlayerNotification")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_SHOW_VideoPlayer ");
                    }
                    getInstance().handleShowVideoPlayerNotification(intent);
                } else if (notificationName.equals("kLorveraCloseVideoPlayerNotification")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_CLOSE_VideoPlayer ");
                    }
                    getInstance().handleCloseVideoPlayerNotification(intent);
                } else if (notificationName.equals("kLorveraResumeAppNotification")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : applicationDidBecomeActive ");
                    }
                    getInstance().applicationDidBecomeActive(intent);
                } else if (notificationName.equals("kLorveraResignActiveNotification")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : applicationWillResignActive ");
                    }
                    getInstance().applicationWillResignActive(intent);
                } else if (notificationName.equals("kLorveraActivityFocusDidChange")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_ACTIVITY_CHANGE ");
                    }
                    getInstance().handleActivityChangeNotification(intent);
                } else if (notificationName.equals("kLorveraReloadBanner")) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : LORVERA_NOTIFICATION_REFRESH_BANNER ");
                    }
                    LorveraLogController.debug("[LorveraManager] BroadcastReceiver onReceive() : " + LorveraManager.getCurrentActivityClass());
                    getInstance().handleReloadBannerNotification(intent);
                }
            }
        };
        // LocalBroadcastManager delivers only intents sent through it inside this app's process.
        LocalBroadcastManager.getInstance(getInstance().appContext).registerReceiver(receiver, filter);
    }

    /**
     * Only an activity whose exact class is LorveraBrowserActivity counts; any other activity,
     * subclasses included, is ignored.
     */
    public static void handleCloseInAppBrowser(Activity activity) {
        if (activity != null && activity.getClass().equals(LorveraBrowserActivity.class)) {
            getInstance().handleCloseInAppBrowserNotification(null);
        }
    }
    /**
     * Only clears the flag; it does not show or reload any banner.
     */
    private void handleCloseInAppBrowserNotification(Intent intent) {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleCloseInAppBrowserNotification()");
        }
        if (getInstance().isShowingInAppBrowser) {
            getInstance().isShowingInAppBrowser = false;

        }
    }

    /**
     * Banners are hidden unless a popup is pending and affiliate-driven refresh is on; with both
     * true they stay visible. Thanks to the flag check, a repeated notification does nothing.
     */
    private void handleShowInAppBrowserNotification(Intent intent) {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleShowInAppBrowserNotification()");
        }
        if (!getInstance().isShowingInAppBrowser) {
            getInstance().isShowingInAppBrowser = true;


            if (!isPopupShowing() || !getInstance().isAffiliateHandleRefreshBanner) {
                hideBanners();
            }
        }

    }

    private void handleActivityChangeNotification(Intent intent) {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleActivtyChangeNotification()");
        }
    }

    /**
     * Runs the full reload pass, which also drops controllers whose screen is gone.
     */
    private void handleReloadBannerNotification(Intent intent) {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleReloadBannerNotification()");
        }
        reloadBanners();
    }

    /**
     * Clears the browser, overlay and video flags along with both active flags, so after resuming
     * nothing is assumed to be on screen. Clearing launchPopupShown lets the next become-active
     * reload the resume popup.
     */
    private void applicationWillResignActive(Intent intent) {
        LorveraLogController.debug("[LorveraManager] applicationWillResignActive()");
        appIsActive = false;
        isAppActive = false;
        launchPopupShown = false;
        isShowingInAppBrowser = false;
        isShowingOverlayView = false;
        isShowingVideoPlayer = false;

        LorveraLogController.debug("[LorveraManager] hide all banner & popup");
        hideBanners();
    }

    /**
     * The resume popup reloads only on a real change to active: appIsActive must be false and no
     * launch popup on screen. Example: after start(), the first become-active finds appIsActive
     * false and reloads; a second become-active with no resign in between does nothing.
     */
    private void applicationDidBecomeActive(Intent intent) {
        LorveraLogController.debug("[LorveraManager] applicationDidBecomeActive(): mAppIsActive: " + appIsActive + ", mLaunchPopupShown: " + launchPopupShown);
        if (appIsActive == false && launchPopupShown == false) {
            LorveraLogController.debug("[LorveraManager] start reload Popup");
            reloadResumePopup();
        }

        appIsActive = true;
        isAppActive = true;
    }

    /**
     * Only clears the flag; banners hidden when the player opened are not shown again here.
     */
    private void handleCloseVideoPlayerNotification(Intent intent) {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleCloseVideoPlayerNotification()");
        }
        if (getInstance().isShowingVideoPlayer) {
            getInstance().isShowingVideoPlayer = false;
        }
    }

    /**
     * The flag check ignores repeated show notifications; only the first one hides every banner.
     */
    private void handleShowVideoPlayerNotification(Intent intent) {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleShowVideoPlayerNotification()");
        }
        if (!getInstance().isShowingVideoPlayer) {
            getInstance().isShowingVideoPlayer = true;
            hideBanners();
        }
    }

    /**
     * Hides without destroying, so the controllers stay in the list and can be reused or reloaded.
     */
    private void hideBanners() {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] hideBanner() - hide banner " + this.bannerControllers);
        }
        for (LorveraController controller : this.bannerControllers) {
            controller.hideBanner();
        }
    }

    /**
     * Refreshes at most one resume popup per call: the loop stops at the first one it finds while
     * no popup is pending. Popup controllers marked finished are then hidden, destroyed and
     * dropped.
     */
    private void reloadResumePopup() {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] reloadResumePopup() - reload Popup " + this.popupControllers);
        }
        for (LorveraController controller : this.popupControllers) {
            if (debug) {
                LorveraLogController.debug("[LorveraManager] reloadResumePopup() - find Popup in PopupControllersArray : " + controller);
            }

            if(controller.mShouldShowWhenResume) {
                if (!isPopupShowing()) {
                    if (debug) {
                        LorveraLogController.debug("[LorveraManager] reloadResumePopup() - reload Popup " + controller);
                    }
                    controller.refreshBanner();

                    break;
                }
            }
        }

        removeNonActivePopups();
    }

    /**
     * Refreshes nothing when affiliate-driven refresh is on or any popup is pending. Otherwise,
     * each banner whose screen is current is refreshed if it is neither auto-refreshing nor
     * loading. Each banner whose screen is gone is marked finished and removed at the end.
     */
    private void reloadBanners() {
        if (debug) {
            LorveraLogController.debug("[LorveraManager] reloadBanner() - reload Banner " + this.bannerControllers);
        }

        if (isAffiliateHandleRefreshBanner || !hasOtherPopupReady(null)) {
            if (isAffiliateHandleRefreshBanner){
                LorveraLogController.debug("[LorveraManager] reloadBanner() - is affiliate handle the refresh banner");
            } else {
                // Read once for the whole pass; null means the top activity could not be
                // determined.
                String currentActivityString = LorveraManager.getCurrentActivityClass();

                for (LorveraController controller : this.bannerControllers) {
                    Boolean isFinishing = false;
                    Boolean isRemoving = false;

                    // A controller without a root fragment belongs directly to an activity.
                    if (controller.getRootFragment() == null) {
                        LorveraLogController.debug("[LorveraManager] (Activity) reloadBanner() - find banner in BannerControllersArray : " + controller);
                        isFinishing = controller.getRootActivity().isFinishing();

                        // If the top activity is unknown or the root activity is finishing, the
                        // banner is marked finished. A null from getCurrentActivityClass()
                        // therefore drops every activity-rooted banner.
                        if (currentActivityString != null && !isFinishing) {
                            if (controller.getRootActivity() != null && controller.getRootActivity().getClass().getName().equals(currentActivityString) && !isFinishing) {

                                // Same gate as for new banners in createBanner(), minus the
                                // launch-popup wait: no pending popup, app active, no in-app
                                // browser and no video player.
                                if (!isPopupShowing() && isAppActive && !isShowingInAppBrowser && !isShowingVideoPlayer) {
                                    LorveraLogController.debug("[LorveraManager] (Activity) reloadBanner() - checked the banner is showing on screen start to reload " + controller);
                                    // A banner that refreshes itself or is already loading is
                                    // skipped, so a second load is never started on top of a
                                    // running one.
                                    if (!controller.isAutoRefreshStarted() && !controller.isBannerLoading()) {
                                        controller.refreshBanner();
                                    } else {
                                        LorveraLogController.debug("[LorveraManager] (Activity) reloadBanner() - banner  " + controller + " can not be reload since isAutoRefreshStarted : "
                                                + controller.isAutoRefreshStarted() + " isBannerLoading " + controller.isBannerLoading());
                                    }
                                } else {
                                    LorveraLogController.debug("[LorveraManager] (Activity) reloadBanner() - Popup is showing or App is non-active");
                                }
                            } else {
                                LorveraLogController.error("[LorveraManager] (Activity) reloadBanner() - fail during the condition. \n isPopupReadyToShown : " + isPopupShowing() + "\n mIsAppActive : "
                                        + isAppActive
                                        + "\n RootActivity : " + controller.getRootActivity().getClass().getName() + "\n currentActivity : " + currentActivityString + "\n isFinishing : "
                                        + isFinishing);
                            }
                        } else {
                            LorveraLogController.debug("[LorveraManager] (Activity) reloadBanner() - checked the banner is finished " + controller);
                            controller.setBannerRootActivityIsFinished(true);
                        }
                    } else {
                        LorveraLogController.debug("[LorveraManager] (Fragment) reloadBanner() - find banner in BannerControllersArray : " + controller);
                        isFinishing = controller.getRootActivity().isFinishing();

                        isRemoving = false;
                        if (controller.getRootFragment() instanceof Fragment) {
                            isRemoving = ((Fragment) controller.getRootFragment()).isRemoving();
                        } else if (controller.getRootFragment() instanceof androidx.fragment.app.Fragment) {
                            isRemoving = ((androidx.fragment.app.Fragment) controller.getRootFragment()).isRemoving();
                        }

                        // Comes down to three conditions: top activity known, currentFragment set
                        // and root activity not finishing. Any other case marks the banner
                        // finished.
                        if (currentActivityString != null && (currentActivityString == null || this.currentFragment != null) && !isFinishing) {
                            // Also requires the controller's fragment to equal currentFragment;
                            // banners of other fragments in the same activity fall through to the
                            // logging branch and are kept.
                            if (controller.getRootActivity() != null && controller.getRootActivity().getClass().getName().equals(LorveraManager.getCurrentActivityClass())
                                    && controller.getRootFragment().equals(this.currentFragment) && !isFinishing) {

                                if (!isPopupShowing() && isAppActive && !isShowingInAppBrowser && !isShowingVideoPlayer) {
                                    LorveraLogController.debug("[LorveraManager] (Fragment) reloadBanner() - checked the banner is showing on screen start to reload " + controller);
                                    if ((!controller.isAutoRefreshStarted() && !controller.isBannerLoading())) {
                                        LorveraLogController.debug("[LorveraManager] (Fragment) reloadBanner() start reload banner!");
                                        controller.refreshBanner();
                                    } else {
                                        LorveraLogController.debug("[LorveraManager] (Fragment) reloadBanner() - banner  " + controller
                                                + " can not be reload since isAutoRefreshStarted : " + controller.isAutoRefreshStarted() + " isBannerLoading " + controller.isBannerLoading());
                                    }
                                } else {
                                    LorveraLogController.debug("[LorveraManager] (Fragment) reloadBanner() - Popup is showing or App is non-active");
                                }
                            } else {
                                LorveraLogController.error("[LorveraManager] (Fragment) reloadBanner() - fail during the condition. \n isPopupReadyToShown : " + isPopupShowing()
                                        + "\n mIsAppActive : " + isAppActive + "\n RootActivity : " + controller.getRootActivity().getClass().getName() + "\n currentActivity : " + currentActivityString
                                        + "\n controller fragment: " + controller.getRootFragment().toString() + "\n currentFragment: " + this.currentFragment.toString()
                                        + "\n isFinishing : " + isFinishing);
                            }
                        } else {
                            LorveraLogController.debug("[LorveraManager] (Fragment) reloadBanner() - checked the banner is finished " + controller);
                            controller.setBannerRootActivityIsFinished(true);
                        }

                    }

                }
                // Sweeps after the loop, as in createBanner(), so the list is not changed while it
                // is being iterated.
                removeNonActiveBanners();
            }

        } else {
            if (debug) {
                LorveraLogController.debug("[LorveraManager] Popup is loading. Banner will not reload at this moment.");
            }
        }

    }

    /**
     * Every controller marked finished is hidden, destroyed and then removed; removal waits until
     * after the loop.
     */
    private void removeNonActiveBanners() {

        ArrayList<LorveraController> arrayToBeRemoved = new ArrayList<LorveraController>();
        for (LorveraController controller : this.bannerControllers) {
            if (controller.mRootActivityIsFinished) {
                arrayToBeRemoved.add(controller);
                controller.hideBanner();
                controller.destroy();
            }
        }

        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleNonActiveBanner() - remove non-active Banner form banner array : " + arrayToBeRemoved);
        }
        this.bannerControllers.removeAll(arrayToBeRemoved);
    }

    /**
     * The same sweep as removeNonActiveBanners(), over popup controllers.
     */
    private void removeNonActivePopups() {

        ArrayList<LorveraController> arrayToBeRemoved = new ArrayList<LorveraController>();
        for (LorveraController controller : this.popupControllers) {

            if (controller.mRootActivityIsFinished) {
                arrayToBeRemoved.add(controller);
                controller.hideBanner();
                controller.destroy();
            }
        }

        if (debug) {
            LorveraLogController.debug("[LorveraManager] handleNonActivePopup() - remove non-active Popup form banner array : " + arrayToBeRemoved);
        }
        this.popupControllers.removeAll(arrayToBeRemoved);
    }

    // Get the current activity name
    public static String getCurrentActivityClass() {
        // Returns a fully qualified class name, which callers compare with getClass().getName() of
        // root activities, or null when none can be found.
        String currentActivity = null;
        LorveraLogController.debug("[LorveraManager] getTopActivity() - get top activity");

        //Check the current view controller which is on the top
        if (getInstance().currentActivity != null) {
            LorveraLogController.debug("[LorveraManager] getTopActivity() - Use currentViewController provided by user.");
            currentActivity = getInstance().currentActivity.getClass().getName();
        } else {
            //Check the current Activity from Activity Manager
            try {
                // Asks for the single most recent task and reads its top activity. An empty list,
                // a missing service or a null appContext before start() throws, and the empty
                // catch turns that into a null result.
                ActivityManager am = (ActivityManager) LorveraManager.getInstance().appContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
                LorveraLogController.debug("[LorveraManager] getTopActivity() - current activity :" + runningTaskInfo.get(0).topActivity.getClassName());
                currentActivity = runningTaskInfo.get(0).topActivity.getClassName();
            } catch (Exception e) {
            }
        }
        return currentActivity;
    }

    /**
     * Passes this manager to the getter as its callback; the result comes back through
     * didDeviceIDReceived().
     */
    private void fetchDeviceId() {
        new LorveraDeviceIdGetter(rootActivity, this);
    }

    /**
     * Acts only while a full-screen overlay is up, asking every banner view to resume its overlay
     * view. Nothing here consumes the back press; the app uses isLorveraNeedOverrideBackPress()
     * for that.
     */
    private void onBackButtonPressed() {
        LorveraLogController.debug("[LorveraManager] backButtonDidPress()");
        if (isShowingOverlayView) {
            for (LorveraController controller : this.bannerControllers) {
                controller.lorveraView.resumeTheOverlayView();
            }
        }
    }

    /**
     * Shared by every controller the manager creates. Each callback calls the base implementation
     * first, then forwards the event with the controller's view to that controller's own
     * LorveraManagerListener, which createBanner() and createPopup() set on every controller they
     * build.
     */
    private LorveraControllerListener controllerListener = new LorveraControllerListener() {

        @Override
        public void didLoadBanner(LorveraController controller) {
            super.didLoadBanner(controller);
            controller.getLorveraManagerListener().didLoadBanner(controller.lorveraView);
        }

        @Override
        public void willShowBanner(LorveraController controller) {
            super.willShowBanner(controller);
            controller.getLorveraManagerListener().willShowBanner(controller.lorveraView);
        }

        @Override
        public void didShowBanner(LorveraController controller) {
            super.didShowBanner(controller);
            // Only resume popups change launchPopupShown; it stays true until didHideBanner, a
            // no-ad result or a failed load clears it.
            if (controller.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && controller.mShouldShowWhenResume) {
                launchPopupShown = true;
            }
            controller.getLorveraManagerListener().didShowBanner(controller.lorveraView);
        }

        @Override
        public void willHideBanner(LorveraController controller) {
            super.willHideBanner(controller);
            controller.getLorveraManagerListener().willHideBanner(controller.lorveraView);
        }

        @Override
        public void didHideBanner(LorveraController controller) {
            super.didHideBanner(controller);
            if (controller.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && controller.mShouldShowWhenResume) {
                // Clearing launchPopupShown lets createPopup() reuse the resume controller and
                // applicationDidBecomeActive() reload it.
                launchPopupShown = false;
            }
            controller.getLorveraManagerListener().didHideBanner(controller.lorveraView);
        }

        @Override
        public void openNoAdCallback(LorveraController controller) {
            super.openNoAdCallback(controller);
            // A resume popup with no ad must stop counting as pending before reloadBanners() runs,
            // because reloadBanners() does nothing while any popup reports it needs to show;
            // banners held back for the popup can then load.
            if(controller.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && controller.mShouldShowWhenResume) {
                launchPopupShown = false;
                controller.setPopupNeedToShown(false);

                reloadBanners();
            }
            controller.getLorveraManagerListener().openNoAdCallback(controller.lorveraView);
        }

        @Override
        public void didLoadFailed(LorveraController controller) {
            super.didLoadFailed(controller);
            // A failed load gets the same handling as the no-ad case.
            if(controller.bannerType == LorveraConstant.LorveraBannerType.LORVERA_BANNER_TYPE_POPUP && controller.mShouldShowWhenResume) {
                launchPopupShown = false;
                controller.setPopupNeedToShown(false);

                reloadBanners();
            }
            controller.getLorveraManagerListener().didLoadFailed(controller.lorveraView);
        }

        @Override
        public void didClick(LorveraController controller, String adCode) {
            super.didClick(controller, adCode);
            controller.getLorveraManagerListener().didClick(controller.lorveraView);
        }

        @Override
        public void willShowInAppBrowser(LorveraController controller, String adCode) {
            super.willShowInAppBrowser(controller, adCode);
            controller.getLorveraManagerListener().willShowInAppBrowser(controller.lorveraView);
        }

        @Override
        public void didShowInAppBrowser(LorveraController controller, String adCode) {
            super.didShowInAppBrowser(controller, adCode);
            controller.getLorveraManagerListener().didShowInAppBrowser(controller.lorveraView);
        }

        @Override
        public void willCloseInAppBrowser(LorveraController controller, String adCode) {
            super.willCloseInAppBrowser(controller, adCode);
            // Calls the method under the name spelled on LorveraManagerListener.
            controller.getLorveraManagerListener().wilLCloseInAppBrowser(controller.lorveraView);
        }

        @Override
        public void didCloseInAppBrowser(LorveraController controller, String adCode) {
            super.didCloseInAppBrowser(controller, adCode);
            controller.getLorveraManagerListener().didCloseInAppBrowser(controller.lorveraView);
        }

        @Override
        public void openInAppCallback(LorveraController controller, String adCode) {
            super.openInAppCallback(controller, adCode);
            // Passed on under a different name, openInternalCallback, together with the ad code.
            controller.getLorveraManagerListener().openInternalCallback(controller.lorveraView, adCode);
        }

        @Override
        public void onResizeBanner(LorveraController controller) {
            super.onResizeBanner(controller);
            controller.getLorveraManagerListener().onResizeBanner(controller.lorveraView);
        }

        @Override
        public void didVideoPlayerMuteStatusChanged(LorveraController controller, boolean isMute) {
            super.didVideoPlayerMuteStatusChanged(controller, isMute);
            // The flag is inverted: isMute true reaches the app as false, and unmuting arrives as
            // true.
            controller.getLorveraManagerListener().lorveraBannerIsReadyChangeSoundSettings(!isMute);
        }

        @Override
        public void willShowingTheFullScreenLayout(LorveraController controller, boolean showOrHide) {
            super.willShowingTheFullScreenLayout(controller, showOrHide);
            // Tracking full-screen layout state here drives isLorveraNeedOverrideBackPress and
            // onBackButtonPressed.
            LorveraManager.this.isShowingOverlayView = showOrHide;
        }
    };

    /**
     * Gates banner loading in createBanner(), refreshBanner() and reloadBanners(); true from
     * construction and after reset(), and false between resign-active and become-active.
     */
    private boolean isAppActive = true;
    /**
     * Tracks the full-screen layout that controllers report; the back-press methods read it.
     */
    private boolean isShowingOverlayView;


    private boolean isReadyToLoad = true;



    /**
     * Runs the settings request on a new thread, so the package lookup and network work stay off
     * the caller's thread. The device id and its status come from the getter passed in.
     */
    @Override
    public void didDeviceIDReceived(LorveraDeviceIdGetter deviceIDGetter) {
        if (LorveraManager.debug) {
            LorveraLogController.debug("[LorveraManager] didDeviceIDReceived (for settings)");
        }

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // get app/sdk/device info
                String appVersion = "";
                // If the package lookup fails, the version stays empty and the request still goes
                // out.
                try {
                    appVersion = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    LorveraLogController.error("[LorveraManager] Error:", e);
                }
                String appId = appContext.getPackageName();
                String encodedSdkVersion = "";
                String encodedDeviceName = "";
                String encodedOSVersion = "";
                // Model and OS release are URL-encoded because they can contain spaces or reserved
                // characters; an encoding failure leaves them empty.
                try {
                    encodedSdkVersion = URLEncoder.encode("4.1.3", "utf-8");
                    encodedDeviceName = URLEncoder.encode(Build.MODEL, "utf-8");
                    encodedOSVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    LorveraLogController.error("[LorveraManager] Error:", e1);
                }

                // Whole seconds since the epoch as text, e.g. 12,345,678 ms gives "12345", so the
                // URL changes from one second to the next.
                String utcTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                // oo is "0" when getDeviceIdStatus() is true and "1" otherwise. Screen size is
                // read from rootActivity, so start() must have set it.
                String url = "https://ad.adserver.example/sdkapi/api/settings.json"
                        + "?s=" + deviceIDGetter.getDeviceId()
                        + "&sdk=android"
                        + "&ver=" + encodedSdkVersion
                        + "&device=" + encodedDeviceName
                        + "&ostype=2"
                        + "&os=" + encodedOSVersion
                        + "&app_ver=" + appVersion
                        + "&app_id=" + appId
                        + "&scr_w=" + LorveraUtil.getScreenWidth(rootActivity)
                        + "&scr_h=" + LorveraUtil.getScreenHeight(rootActivity)
                        + "&oo=" + (deviceIDGetter.getDeviceIdStatus() ? "0" : "1")
                        + "&_=" + utcTime
                        + "";
                LorveraLogController.debug("[LorveraManager] start settings request : " + url);

                // On success the response is cast to JSONObject and passed to applySettings(),
                // which saves it and reloads the flags; LorveraHTTPManager handles every other
                // outcome.
                new LorveraHTTPManager(rootActivity) {
                    @Override
                    public void connectionSuccess(Object returnObj) {
                        super.connectionSuccess(returnObj);
                        JSONObject returnJSONObject = (JSONObject) returnObj;
                        applySettings(returnJSONObject);
                    }
                }.startJSONRequest(url);
            }
        });

        // The worker is started and not joined; nothing here waits for the settings to arrive.
        worker.start();

    }

    /**
     * Only video-campaign banners on the given activity get a position update; fragment-rooted
     * ones also need their fragment to equal currentFragment. Any exception is logged and ends the
     * pass for the remaining controllers.
     */
    private void updateVideoBanners(Activity activity){
        try {
            for (LorveraController controller : this.bannerControllers){
                if(controller.getRootFragment() == null) {
                    if (controller.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO && controller.getRootActivity().equals(activity)) {
                        LorveraLogController.debug("[LorveraManager] updatebannerPosition() video Banner find");
                        controller.lorveraView.getVideoView().bannerPositionUpdate();
                    }
                } else {
                    if (controller.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO && controller.getRootActivity().equals(activity) && controller.getRootFragment().equals(this.currentFragment)) {
                        LorveraLogController.debug("[LorveraManager] updatebannerPosition() video Banner find");
                        controller.lorveraView.getVideoView().bannerPositionUpdate();
                    }
                }
            }

        }catch (Exception e){
            LorveraLogController.debug("[LorveraManager] Error", e);
        }
    }



}
