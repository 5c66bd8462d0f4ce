/*
 * Builds a banner web view with its client and chrome client, then attaches them to a
 * LorveraBannerView. create works out the campaign type from the modal's bannerType, a 1-based
 * index into the enum. It then runs the three setups in order on a fresh maker; the web view must
 * come first because both client setups skip when it is null. attachBannerView puts the modal and
 * the built views into the given banner view, sized to the full screen width and one pixel high.
 * When no banner view is passed, it builds a new LorveraBannerView from the activity, modal and
 * width instead.
 */
package com.lorvera.sdk.core.view.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.core.view.LorveraBannerView;
import com.lorvera.sdk.core.view.LorveraBannerWebChromeClient;
import com.lorvera.sdk.core.view.LorveraBannerWebView;
import com.lorvera.sdk.core.view.LorveraBannerWebViewClient;
import com.lorvera.sdk.core.view.LorveraView;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.util.Random;

@SuppressWarnings("ResourceType")
public class LorveraBannerWebViewMaker extends LorveraWebViewMaker {

    /**
     * These instance fields hold what one create call builds. Every call makes a new maker, so
     * they never carry over between calls.
     */
    private LorveraBannerWebViewClient bannerWebViewClient;
    private LorveraBannerWebChromeClient bannerWebChromeClient;
    private LorveraBannerWebView bannerWebView;

    private LinearLayout.LayoutParams bannerLayoutParams;
    private RelativeLayout.LayoutParams webLayoutParams;

    /**
     * Create BannerWebView
     */
    public static LorveraView create(
            final LorveraView bannerView,
            final LorveraController controller,
            final Activity activity,
            final String adCode,
            final LorveraModal lorveraModal,
            final int contentWidth,
            final LorveraBannerWebViewClient.LorveraBannerWebViewClientCallback lorveraBannerWebViewClientCallback) {

        LorveraLogController.debug("[LorveraBannerWebViewMaker] Start createBannerWebView from " + controller.toString());

        // Without a modal the campaign defaults to an image campaign, which is not HTML.
        LorveraConstant.LorveraBannerCampaignType bannerType = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE;
        boolean htmlCampaign = false;

        if (lorveraModal != null) {
            // bannerType is a 1-based index, so "2" selects values()[1]. Text that is not a number
            // throws NumberFormatException, and 0 or a value past the enum's size throws
            // ArrayIndexOutOfBoundsException. Every type except image counts as HTML.
            int typeId = Integer.parseInt(lorveraModal.bannerType);
            bannerType = LorveraConstant.LorveraBannerCampaignType.values()[typeId - 1];
            htmlCampaign = true;
            if (bannerType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE) {
                htmlCampaign = false;
            }
        }

        LorveraBannerWebViewMaker lorveraBannerWebViewMaker = new LorveraBannerWebViewMaker();
        // The web view and its clients are built only for an existing banner view. With null,
        // attachBannerView takes its new-view branch, which needs none of them.
        if (bannerView != null) {

            lorveraBannerWebViewMaker.setupBannerWebView(activity, htmlCampaign, lorveraModal);
            lorveraBannerWebViewMaker.setupBannerWebViewClient(activity, adCode, bannerType, controller, lorveraModal, lorveraBannerWebViewClientCallback);
            lorveraBannerWebViewMaker.setupBannerWebChromeClient(activity, bannerType, lorveraModal);
        }
        // The cast needs bannerView to be a LorveraBannerView or null; any other LorveraView
        // throws ClassCastException.
        return attachBannerView((LorveraBannerView)bannerView, lorveraBannerWebViewMaker, activity, lorveraModal, contentWidth);
    }


    /**
     * Create LorveraBanner, Attach LorveraWebView to LorveraBannerView
     */

    private static LorveraView attachBannerView(LorveraBannerView view, LorveraBannerWebViewMaker lorveraBannerWebViewMaker, Activity rootActivity, LorveraModal lorveraModal, int width){

        if (view == null) {

            // This new view is built from the modal and width alone and receives none of the
            // maker's web view or clients.
            view = new LorveraBannerView(rootActivity, lorveraModal, width);


        } else {
            view.setLorveraModal(lorveraModal);
            // Exposes the banner view to page JavaScript under the name "interface".
            lorveraBannerWebViewMaker.bannerWebView.addJavascriptInterface(view, "interface");

            DisplayMetrics metrics = rootActivity.getResources().getDisplayMetrics();
            // Both layout params start one pixel tall at the screen's full pixel width. On a
            // 1080-pixel-wide screen, the banner starts at 1080×1.
            lorveraBannerWebViewMaker.bannerLayoutParams = new LinearLayout.LayoutParams(metrics.widthPixels, 1);
            lorveraBannerWebViewMaker.bannerLayoutParams.gravity = Gravity.BOTTOM;

            lorveraBannerWebViewMaker.webLayoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels, 1);
            view.setWebView(lorveraBannerWebViewMaker.bannerWebView);

            view.setWebViewClient(lorveraBannerWebViewMaker.bannerWebViewClient);
            view.setWebChromeClient(lorveraBannerWebViewMaker.bannerWebChromeClient);

            view.setWebLayoutParams(lorveraBannerWebViewMaker.webLayoutParams);
            view.setBannerLayoutParams(lorveraBannerWebViewMaker.bannerLayoutParams);

            view.getBannerLayout().addView(lorveraBannerWebViewMaker.bannerWebView, lorveraBannerWebViewMaker.webLayoutParams);

            // A view that already has a parent cannot be added again (addView throws
            // IllegalStateException), so the banner layout is detached from any earlier parent
            // first.
            if (view.getBannerLayout().getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getBannerLayout().getParent();
                parent.removeView(view.getBannerLayout());
            }

            view.addView(view.getBannerLayout(), lorveraBannerWebViewMaker.bannerLayoutParams);
        }
        return view;
    }


    private LorveraBannerWebViewMaker() {
        super();
    }

    private void setupBannerWebView(Activity rootActivity, boolean htmlCampaign, LorveraModal lorveraModal) {
        try {
            // Destroys any web view this maker built before. Errors are logged and do not stop a
            // new one being created.
            if (bannerWebView != null) {
                bannerWebView.destroy();
            }
        } catch (Exception e) {
            LorveraLogController.error("Error: ", e);
        }


        // The anonymous subclass only passes touch events on to the superclass.
        bannerWebView = new LorveraBannerWebView(rootActivity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };

        setupWebViewSetting(bannerWebView, rootActivity, htmlCampaign);

        // Disable hardware acceleration on Android 5.0 for image and HTML campaigns
        LorveraConstant.LorveraBannerCampaignType bannerType = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(lorveraModal.bannerType) - 1];
        // Only on API level 21, image and HTML campaigns are switched to a software layer. Other
        // types and other levels keep the default layer.
        if (Build.VERSION.SDK_INT == 21) {
            if (bannerType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE || bannerType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML) {
                LorveraLogController.debug("[LorveraBannerWebViewMaker] disable hardware acceleration......");
                bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        LorveraLogController.debug("[LorveraBannerWebViewMaker] This device is in Android " + Build.VERSION.SDK_INT + ". The hardware acceleration is " + (bannerWebView.getLayerType() != View.LAYER_TYPE_SOFTWARE ? "Enabled" : "Disabled") + "!");


        // Because the seed is fixed, the first nextInt is the same on every call, so each banner
        // web view receives the same id.
        Random r = new Random(19890616L);
        bannerWebView.setId(r.nextInt());
        // The web view starts invisible, although it still takes part in layout.
        bannerWebView.setVisibility(View.INVISIBLE);
    }


    private void setupBannerWebViewClient(Activity rootActivity, String adCode, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraController controller, LorveraModal lorveraModal, final LorveraBannerWebViewClient.LorveraBannerWebViewClientCallback clientCallback) {
        if (bannerWebView != null) {
            // controller must be non-null, since its lorveraControllerListener is passed on. The
            // override only logs before the default handling.
            bannerWebViewClient = new LorveraBannerWebViewClient(rootActivity, campaignType, controller, controller.lorveraControllerListener, lorveraModal) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    LorveraLogController.debug("[LorveraBannerWebViewMaker] onPageFinished( url = [" + url + "] )");
                    super.onPageFinished(view, url);
                }
            };
            bannerWebViewClient.setWebView(bannerWebView);
            bannerWebViewClient.setAdCode(adCode);
            bannerWebViewClient.setCallback(clientCallback);
            bannerWebView.setWebViewClient(bannerWebViewClient);
        }
    }

    private void setupBannerWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraModal lorveraModal) {
        if (bannerWebView != null) {
            bannerWebChromeClient = new LorveraBannerWebChromeClient(rootActivity, campaignType, lorveraModal);
            bannerWebChromeClient.setLorveraWebView(bannerWebView);
            bannerWebView.setWebChromeClient(bannerWebChromeClient);
        }
    }

}
