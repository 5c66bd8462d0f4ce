/*
 * The base WebViewClient for campaign web views. It holds the web view, ad code, controller,
 * listener, modal and campaign type that the makers inject. Load errors are reported once per
 * error to the WebViewClientCallback. Any SSL error becomes a dialog that cancels the load. The
 * full constructor copies the modal's content, cancel and confirm texts. setPromptMessage stores
 * another five prompt strings, and the URL lists are taken from LorveraConstant when the object is
 * built. didHide clears the controller's popup flag and then tells the listener the banner was
 * hidden.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;

public class LorveraWebViewClient extends WebViewClient {
    protected LorveraWebView webView;
    protected WebViewClientCallback webViewClientCallback;
    protected String adCode;
    protected LorveraController lorveraController;
    protected Activity rootActivity;
    protected LorveraModal lorveraModal;
    /**
     * These fields refer to the same arrays held in LorveraConstant. They are not copies, so a
     * change to the arrays shows on both sides.
     */
    private String[] directLoadUrls = LorveraConstant.directLoadList;
    private String[] newIntentLoadUrls = LorveraConstant.newIntentLoadList;
    private String[] externalUrlPrefixes = LorveraConstant.externalURLprefixList;
    private String[] internalUrlPrefixes = LorveraConstant.internalURLprefixList;
    private String[] externalUrlSuffixes = LorveraConstant.externalURLSuffixList;
    protected LorveraControllerListener lorveraControllerListener;

    protected LorveraConstant.LorveraBannerCampaignType campaignType;
    private String googlePlayMessage;
    private String dialMessage;
    private String smsMessage;
    private String cancelButtonMessage;
    private String confirmButtonMessage;


    private String contentText;
    private String cancelText;
    private String confirmText;

    /**
     * Host hooks for the client. In this class only webViewLoadFailed is invoked, from
     * onReceivedError.
     */
    public interface WebViewClientCallback {

        void createLorveraBrowserActivity(String url);

        void openInternalCallBack(String url);

        void webViewDidClick();

        void webViewLoadFailed();

    }


    /**
     * This short form leaves the controller, listener and modal null, so didHide does nothing for
     * such a client.
     */
    public LorveraWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType) {
        this.rootActivity = rootActivity;
        this.campaignType = campaignType;
    }

    public LorveraWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraController controller, LorveraControllerListener lorveraControllerListener, LorveraModal lorveraModal) {
        this.rootActivity = rootActivity;
        this.campaignType = campaignType;
        this.lorveraControllerListener = lorveraControllerListener;
        this.lorveraModal = lorveraModal;
        this.lorveraController = controller;
        // The modal must be non-null here. Its three texts are captured now, so assigning new
        // strings to those modal fields later does not change this client.
        this.contentText = lorveraModal.content;
        this.cancelText = lorveraModal.cancel;
        this.confirmText = lorveraModal.confirm;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setWebView(LorveraWebView webView) {
        this.webView = webView;
    }

    public void setCallback(WebViewClientCallback lorveraWebViewClientCallback) {
        webViewClientCallback = lorveraWebViewClientCallback;
    }

    public void setLorveraController(LorveraController controller) {
        this.lorveraController = controller;
    }

    public LorveraConstant.LorveraBannerCampaignType getCampaignType() {
        return campaignType;
    }

    /**
     * The prompt strings have no defaults and stay null until this method is called.
     */
    public void setPromptMessage(String googlePlayMsg, String dialMsg,
            String smsMsg, String cancelBtnMsg, String confirmBtnMsg) {
        googlePlayMessage = googlePlayMsg;
        dialMessage = dialMsg;
        smsMessage = smsMsg;
        cancelButtonMessage = cancelBtnMsg;
        confirmButtonMessage = confirmBtnMsg;
    }


    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog uses rootActivity as its context, so an activity that can show a dialog is
        // needed. The message starts generic and is replaced for the four known codes; for
        // example, SSL_EXPIRED yields "Certificate has expired. The page will not be loaded."
        AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
        String message = "Certificate error.";
        switch (error.getPrimaryError()) {
            case SslError.SSL_IDMISMATCH:
                message = "Certificate ID is mismatched.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "Certificate is not yet valid.";
                break;
            case SslError.SSL_EXPIRED:
                message = "Certificate has expired.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "Certificate is untrusted.";
                break;
            default:
        }
        message += " The page will not be loaded.";

        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        // Both buttons cancel the handler, so neither choice lets the page load past a certificate
        // error.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
        // Default handling runs first, then the callback, if one is set, is told the load failed.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (webViewClientCallback != null) {
            webViewClientCallback.webViewLoadFailed();
        }
    }


    protected void didHide() {
        if (lorveraControllerListener != null) {
            // The controller's popup-needed flag is cleared before the listener is notified, so
            // the listener already sees the updated state. This relies on the full constructor,
            // which sets both the controller and the listener.
            lorveraController.setPopupNeedToShown(false);
            lorveraControllerListener.didHideBanner(lorveraController);
        }
    }

}
