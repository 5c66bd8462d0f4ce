/*
 * A WebChromeClient for the SDK's web views that shows full-screen custom views, such as HTML5
 * video, inside the LorveraWebView itself instead of a separate window. onShowCustomView and
 * onHideCustomView share the customView and customViewCallback state, so at most one custom view
 * is tracked at a time. setLorveraWebView must be called before a FrameLayout custom view is
 * shown, because its height and addView are used. When the host is a LorveraActivity, it also
 * hides and restores that activity's elements and receives page progress.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;

public class LorveraWebChromeClient extends WebChromeClient {

    protected View customView;
    protected FrameLayout.LayoutParams videoViewLayoutParams;
    protected CustomViewCallback customViewCallback;
    private ProgressBar progressBar;
    protected Activity rootActivity;
    protected LorveraWebView webView;
    protected LorveraConstant.LorveraBannerCampaignType bannerCampaignType;
    protected LorveraModal lorveraModal;


    public LorveraWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType) {
        this.rootActivity = rootActivity;
        this.bannerCampaignType = bannerCampaignType;
    }


    public LorveraWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType, LorveraModal lorveraModal) {
        this(rootActivity, bannerCampaignType);
        this.lorveraModal = lorveraModal;
    }


    public void setLorveraWebView(LorveraWebView webView) {
        this.webView = webView;
    }


    public boolean isInCustomView() {
        return (customView != null);
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while one is already up is refused at once through its own
        // callback, and the stored view stays in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        if (customView instanceof FrameLayout) {
            // Opaque black behind the custom view, so the web page does not show through
            // letterboxed video.
            customView.setBackgroundColor(0xFF000000);

            // Consume all touches on the custom view
            customView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so none reach the web page underneath.
                    return true;
                }
            });



            // The layout params are built once and then reused. Their height is the web view's
            // height plus 2 pixels, so a 250-pixel web view gives 252, centred.
            if (videoViewLayoutParams == null) {
                videoViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, webView.getHeight() + 2, Gravity.CENTER);
            }

            if (rootActivity != null && rootActivity instanceof LorveraActivity) {
                ((LorveraActivity) rootActivity).startHideElementsByCustomView();
            }
            webView.addView((FrameLayout) customView, videoViewLayoutParams);
        }

    }


    @Override
    public void onHideCustomView() {

        // Does nothing when no custom view is showing. Otherwise it restores the activity, removes
        // the view, clears the state, and only then tells WebView the view is hidden.
        if (customView != null) {
            if (rootActivity != null && rootActivity instanceof LorveraActivity) {
                ((LorveraActivity) rootActivity).endHideElementsByCustomView();
            }
            customView.setVisibility(View.GONE);

            webView.removeView(customView);
            customView = null;

            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The spinner is created lazily once and reused. Without an activity it stays null, and
        // null is returned.
        if(progressBar == null && rootActivity != null) {
            progressBar = new ProgressBar(rootActivity);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
        return progressBar;
    }


    @Override
    public void onProgressChanged(WebView view, int progress) {
        // WebView reports progress from 0 to 100, which is forwarded only when the host is a
        // LorveraActivity.
        if (rootActivity != null && rootActivity instanceof LorveraActivity) {
            ((LorveraActivity) rootActivity).setCustomProgress(progress);
        }
    }
}
