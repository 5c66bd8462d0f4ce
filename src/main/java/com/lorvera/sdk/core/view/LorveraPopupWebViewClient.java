/*
 * Decides how each navigation inside a popup ad's WebView is handled. URLs that begin with the
 * modal's html load normally. Other URLs are classified by LorveraClickHandler and sent to the
 * client callback, the controller or a system intent. The method returns true when the WebView
 * must not load the URL itself. rootActivity comes from the base client but can be swapped by
 * setPopupActivity; it is the context for every launched intent and is finished after a normal
 * HTTP link opens the in-app browser. didHidePopup runs the close sequence: listener, then
 * controller, then the base didHide.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraClickHandler;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

public class LorveraPopupWebViewClient extends LorveraWebViewClient {
    /**
     * Adds no methods, so implementers receive exactly the callbacks of WebViewClientCallback.
     */
    public interface LorveraPopupWebViewClientCallback extends WebViewClientCallback{
    }


    private String[] internalUrlPrefixes2 = LorveraConstant.internalURLprefixList;
    public LorveraPopupWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraController controller, LorveraControllerListener lorveraControllerListener, LorveraModal lorveraModal) {
        super(rootActivity, campaignType, controller, lorveraControllerListener, lorveraModal);
    }

    /**
     * Call this once the popup's own activity exists, so that intents launch from it and the
     * HTTP-link branch finishes the popup rather than the activity given to the constructor.
     */
    public void setPopupActivity(Activity activity){
        rootActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the WebView load the URL itself. The banner action, YouTube and error
        // branches leave it false, so those URLs still navigate inside the popup.
        boolean overriden = false;

        // The ad's own HTML is loaded inside the WebView as usual
        if (this.lorveraModal.html != null && url.startsWith(this.lorveraModal.html)) {
            return overriden;
        }

        // The returned type picks exactly one branch below. Each branch logs the URL before
        // acting.
        LorveraConstant.LorveraWebRequestActionType type = LorveraClickHandler.getLorveraWebRequestActionType(url);

        switch (type) {

            case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:

                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK]" + url);

                if (this.webViewClientCallback != null) {
                    // The browser is started before the popup activity is finished, so the link
                    // opens as the popup closes. With no callback nothing opens, but the URL is
                    // still consumed because overriden becomes true.
                    this.webViewClientCallback.createLorveraBrowserActivity(url);
                    if (this.rootActivity != null)
                        rootActivity.finish();
                }

                overriden = true;
                break;



            case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:

                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK]" + url);
                if (this.webViewClientCallback != null){
                    // Only the part after the internal prefix reaches the callback.
                    this.webViewClientCallback.openInternalCallBack(LorveraClickHandler.cropInternalPrefix(url));

                }
                overriden = true;

                break;


            case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK]" + url);
                LorveraClickHandler.openExternalBrowser(url, this.rootActivity);
                overriden = true;

                break;

            case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK]" + url);
                // The click is reported, but overriden stays false, so the WebView also loads the
                // action URL.
                if (this.webViewClientCallback != null)
                    this.webViewClientCallback.webViewDidClick();
                break;

            case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK]" + url);
                LorveraClickHandler.openGooglePlay(url,this.rootActivity, this.lorveraModal);
                overriden = true;
                break;
            case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:

                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK]" + url);
                LorveraClickHandler.openSMSRequest(url,this.rootActivity, this.lorveraModal);
                overriden = true;
                break;

            case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK]" + url);
                LorveraClickHandler.openDialRequest(url,this.rootActivity, this.lorveraModal);
                overriden = true;
                break;

            case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK]" + url);
                // The controller's receiver is created before the player is launched with
                // rootActivity as context.
                this.lorveraController.createVideoPlayerBroadcastReceiver();
                LorveraClickHandler.openVideoPlayer(url, this.rootActivity);
                overriden = true;
                break;

            case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK]" + url);
                break;

            case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK]" + url);
                LorveraClickHandler.openEmailRequest(url,this.rootActivity, this.lorveraModal);
                overriden = true;
                break;

            case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
                LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR]" + url);
                break;

        }
        // True means one of the handlers above took the URL and the WebView stays on its current
        // page.
        return overriden;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LorveraLogController.debug("[LorveraPopupWebViewClient] onPageFinished(), url = " + url, this);


        // The base client performs its own page-finished handling after this debug log.
        super.onPageFinished(view, url);

    }

    /**
     * The order is fixed: the listener hears willHideBanner while the controller is still in its
     * pre-close state, then popupWasClosed runs, then the base didHide runs.
     */
    public void didHidePopup(){
        if (this.lorveraControllerListener != null){
            // A null listener is skipped, but lorveraController is used without a check and must be
            // set.
            this.lorveraControllerListener.willHideBanner(lorveraController);
        }
        this.lorveraController.popupWasClosed();
        didHide();
    }
}
