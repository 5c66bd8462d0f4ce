/*
 * Builds and loads the popup web view, its client and its chrome client, keeping all three in
 * static fields. Each call to createPopupWebView replaces the previous set and destroys the old
 * web view. When the modal's html is not blank it is loaded as a URL. Otherwise
 * LorveraUtil.makePopup builds image HTML from the modal's img and url fields at the given size,
 * and that HTML is loaded directly. Success is reported from the client's onPageFinished through
 * LorveraPopupWebViewMakerCallback, which is skipped once that client has received an error.
 */
package com.lorvera.sdk.core.view.util;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.core.view.LorveraPopupWebChromeClient;
import com.lorvera.sdk.core.view.LorveraPopupWebView;
import com.lorvera.sdk.core.view.LorveraPopupWebViewClient;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;

public class LorveraPopupWebViewMaker extends LorveraWebViewMaker {

    /**
     * These are static, so a single popup web view exists per process, and any caller can reach
     * the current one.
     */
    public static LorveraPopupWebView lorveraPopupWebView;
    public static LorveraPopupWebViewClient lorveraPopupWebViewClient;
    public static LorveraPopupWebChromeClient lorveraPopupWebChromeClient;

    public static void createPopupWebView(
            final LorveraController controller,
            final Activity activity,
            final String adCode,
            final LorveraModal lorveraModal,
            final int contentWidth,
            final int contentHeight,
            final LorveraPopupWebViewMakerCallback lorveraPopupWebViewMakerCallback,
            final LorveraPopupWebViewClient.LorveraPopupWebViewClientCallback lorveraPopupWebViewClientCallback,
            final boolean forceLandscape) {

        LorveraLogController.debug("[LorveraPopupWebViewMaker] Start createPopupWebView from " + controller.toString());

        LorveraConstant.LorveraBannerCampaignType bannerType = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE;
        boolean htmlCampaign = false;

        // Trimming means html that is only whitespace, such as "  ", still selects an image
        // campaign.
        if (lorveraModal.html != null && lorveraModal.html.trim().length() != 0) {
            bannerType = LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML;
            htmlCampaign = true;
        }

        // The web view must be set up before both client setups, since each one skips when it is
        // null.
        setupPopupWebView(activity, htmlCampaign);
        setupPopupWebViewClient(activity, adCode, bannerType, controller, lorveraModal, lorveraPopupWebViewMakerCallback, lorveraPopupWebViewClientCallback);
        setupPopupWebChromeClient(activity, bannerType, lorveraModal);

        // For enum constants, equals behaves the same as ==.
        if (bannerType.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_IMAGE)) {
            loadImageCampaign(lorveraModal, contentWidth, contentHeight, controller);

        } else if (bannerType.equals(LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_HTML)) {
            loadHtmlCampaign(lorveraModal, controller);
        }
    }


    private static void setupPopupWebView(Activity rootActivity, boolean htmlCampaign) {
        // The old web view is destroyed before being replaced. Any exception is ignored, so the
        // new one is still created.
        try {
            if (lorveraPopupWebView != null) {
                lorveraPopupWebView.destroy();
            }
        } catch (Exception e) {
        }
        lorveraPopupWebView = new LorveraPopupWebView(rootActivity);

        setupWebViewSetting(lorveraPopupWebView, rootActivity, htmlCampaign);
    }


    private static void setupPopupWebViewClient(Activity rootActivity, String adCode, LorveraConstant.LorveraBannerCampaignType campaignType, final LorveraController controller, LorveraModal lorveraModal , final LorveraPopupWebViewMakerCallback lorveraPopupWebViewMakerCallback, final LorveraPopupWebViewClient.LorveraPopupWebViewClientCallback webViewClientCallback) {
        if (lorveraPopupWebView != null) {

            // controller must be non-null, since its lorveraControllerListener is read here.
            lorveraPopupWebViewClient = new LorveraPopupWebViewClient(rootActivity, campaignType, controller, controller.lorveraControllerListener, lorveraModal) {

                // The flag belongs to this client instance and is never reset. After any error,
                // this web view no longer reports success.
                private boolean loadFailed = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    LorveraLogController.debug("[LorveraPopupWebViewMaker] onPageFinished( url = [" + url + "] )");

                    // Runs on every onPageFinished while no error has been seen, so a later page
                    // load in the same web view fires the callback again and re-marks the popup
                    // active.
                    if (lorveraPopupWebViewMakerCallback != null && !loadFailed) {
                        LorveraLogController.debug("[LorveraPopupWebViewMaker] lorveraPopupWebViewMakerCallback.onLorveraPopupLoadPageFinished from " + controller.toString());
                        lorveraPopupWebViewMakerCallback.didLorveraPopupWebViewCreated();
                        controller.setPopupActivityActive(true);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Default handling runs first, which passes the failure to the
                    // WebViewClientCallback, and only then is success suppressed.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    loadFailed = true;
                }
            };

            lorveraPopupWebViewClient.setWebView(lorveraPopupWebView);
            lorveraPopupWebViewClient.setAdCode(adCode);
            lorveraPopupWebViewClient.setCallback(webViewClientCallback);
            lorveraPopupWebView.setWebViewClient(lorveraPopupWebViewClient);
        }
    }


    private static void setupPopupWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraModal lorveraModal) {
        if (lorveraPopupWebView != null) {
            lorveraPopupWebChromeClient = new LorveraPopupWebChromeClient(rootActivity, campaignType, lorveraModal);
            lorveraPopupWebChromeClient.setLorveraWebView(lorveraPopupWebView);
            lorveraPopupWebView.setWebChromeClient(lorveraPopupWebChromeClient);
        }
    }


    private static void loadImageCampaign(LorveraModal lorveraModal, int bannerWidth, int bannerHeight, LorveraController controller) {
        LorveraLogController.debug("[LorveraPopupWebViewMaker] loadImageCampaign from " + controller.toString());

        if (lorveraPopupWebViewClient != null && lorveraPopupWebView != null) {
            // The image HTML is loaded with a null base URL as UTF-8 text/html. Both the popup
            // client and the web view must exist, which a setup with a non-null activity provides.
            String htmlData = LorveraUtil.makePopup(lorveraModal.img, lorveraModal.url, bannerWidth, bannerHeight);

            lorveraPopupWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        }
    }


    private static void loadHtmlCampaign(LorveraModal lorveraModal, LorveraController controller) {
        LorveraLogController.debug("[LorveraPopupWebViewMaker] loadHTMLCampaign from " + controller.toString());

        if (lorveraPopupWebView != null && lorveraPopupWebViewClient != null) {
            // For HTML campaigns, the html field holds the address to load, not markup.
            lorveraPopupWebView.loadUrl(lorveraModal.html);
        }
    }


    /**
     * Single success hook, called from the popup client's onPageFinished.
     */
    public interface LorveraPopupWebViewMakerCallback {
        void didLorveraPopupWebViewCreated();
    }
}
