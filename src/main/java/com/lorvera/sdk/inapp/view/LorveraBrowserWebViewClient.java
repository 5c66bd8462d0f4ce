/*
 * Decides, for each URL the in-app browser's WebView is about to load, whether the WebView loads
 * it or the SDK takes over. LorveraClickHandler classifies the URL into an action type. Internal,
 * external, market, SMS, dial, email and video types return true, so the WebView does not load
 * them. All of these except internal also call the matching LorveraClickHandler opener. Normal
 * HTTP, banner action, YouTube and error types return false, and the WebView loads the URL itself.
 * The controller passed to the constructor is stored in an inherited field and is used only to set
 * up a video-player receiver.
 */
package com.lorvera.sdk.inapp.view;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.view.LorveraWebViewClient;
import com.lorvera.sdk.utilities.LorveraClickHandler;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

public class LorveraBrowserWebViewClient extends LorveraWebViewClient {

    public LorveraBrowserWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType, LorveraController lorveraController) {
        super(rootActivity, bannerCampaignType);
        // This must be non-null by the time a video link arrives, because the video case calls it
        // without a check.
        this.lorveraController = lorveraController;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LorveraConstant.LorveraWebRequestActionType lorveraWebRequestActionType = LorveraClickHandler.getLorveraWebRequestActionType(url);
        boolean isHandled = false;

        // Any type without a case here leaves the switch with isHandled still false, so the
        // WebView loads that URL.
        switch (lorveraWebRequestActionType) {
            // Returning false lets the WebView navigate to normal links in place.
            case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
                // It's a normal html link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK]" + url);
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
                // It's a customize in app http link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK]" + url);
                // Internal links are consumed without calling any opener, so nothing is loaded or
                // opened for them here.
                isHandled = true;

                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:
                // It's an external http link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK]" + url);
                LorveraClickHandler.openExternalBrowser(url, rootActivity);

                isHandled = true;
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
                // It's a Lorvera link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK]" + url);
                // Banner action links are left to the WebView, like normal links.
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
                // It's a google play url link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK]" + url);
                // Market, SMS, dial and email links hand the URL to LorveraClickHandler and are
                // consumed.
                LorveraClickHandler.openGooglePlay(url, rootActivity, this.lorveraModal);
                isHandled = true;
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
                // It's a sms request link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK]" + url);
                LorveraClickHandler.openSMSRequest(url, rootActivity, this.lorveraModal);
                isHandled = true;
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                // It's a phone calling request
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK]" + url);
                LorveraClickHandler.openDialRequest(url, rootActivity, this.lorveraModal);
                isHandled = true;
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
                // It's a video type link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK]" + url);
                // Runs before openVideoPlayer, so the controller's receiver exists before the
                // player is opened.
                this.lorveraController.createVideoPlayerBroadcastReceiver();
                LorveraClickHandler.openVideoPlayer(url, rootActivity);

                isHandled = true;
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                // It's a Youtube Video type link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK]" + url);
                // YouTube links are not intercepted, so the WebView loads them like normal pages.
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
                // It's an email request link
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK]" + url);
                LorveraClickHandler.openEmailRequest(url, rootActivity, this.lorveraModal);
                isHandled = true;
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                // It's a error
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR]" + url);
                // Error-typed URLs are still passed on to the WebView, because isHandled stays
                // false.
                break;
        }

        return isHandled;
    }

}
