/*
 * Provides a LinearLayout-based container that campaign views build on. The constructor creates a
 * RelativeLayout banner layout. Setters inject the web view, its two clients, a video view, the
 * controller and its listener, which other code wires in. Several hooks, from loadContent on, are
 * empty here and do nothing unless a subclass overrides them. destroyBanner tears down the video
 * view and then the web view, posting the web view's final cleanup to the UI thread.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.utilities.LorveraLogController;

public class LorveraView extends LinearLayout {

    protected Activity rootActivity;
    protected RelativeLayout bannerLayout;
    protected LorveraController lorveraController;
    protected LorveraControllerListener lorveraControllerListener;

    protected LorveraWebView webView;
    protected LorveraWebViewClient webViewClient;
    protected LorveraWebChromeClient webChromeClient;
    protected LorveraVideoView videoView;


    public LorveraView(Activity mRootActivity) {
        super(mRootActivity);
        rootActivity = mRootActivity;
        // The banner layout uses the activity as its context. It is created once, is not added to
        // this view here, and is reached only through getBannerLayout.
        bannerLayout = new RelativeLayout(rootActivity);
    }

    public void setWebView(LorveraWebView webView) {
        this.webView = webView;
        // A colour of 0 is fully transparent ARGB, so whatever lies behind the banner shows
        // through areas the page does not paint.
        this.webView.setBackgroundColor(0);
    }

    public void setVideoView(LorveraVideoView vv) {
        this.videoView = vv;
    }

    public LorveraVideoView getVideoView() {
        return videoView;
    }

    public void setWebViewClient(LorveraWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebChromeClient(LorveraWebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    public void setLorveraController(LorveraController controller) {
        lorveraController = controller;
    }

    public void setLorveraControllerListener(LorveraControllerListener listener) {
        lorveraControllerListener = listener;
    }

    public RelativeLayout getBannerLayout() {
        return bannerLayout;
    }

    @Override
    protected void onAttachedToWindow() {
        LorveraLogController.debug("[LorveraView] onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onViewAdded(View child) {
        LorveraLogController.debug("[LorveraView] onViewAdded : " + child.getClass().toString());
        // Any child added to this container asks the web view, if one is set, to lay itself out
        // again so it is re-measured against the new children.
        if(webView != null) {
            webView.requestLayout();
        }

        super.onViewAdded(child);
    }

    public void loadContent() {

    }

    /**
     * Releases the video view, the web view and its clients.
     */
    public void destroyBanner() {

        // The video view is destroyed and dropped before the web view is handled, so a second call
        // skips it.
        if (videoView != null) {
            videoView.destroy();
            videoView = null;
        }

        if(webView != null) {
            // The cache is cleared on the calling thread, but the rest of the teardown is posted
            // to the UI thread. If rootActivity is null, only the cache is cleared and the web
            // view is neither destroyed nor dropped.
            webView.clearCache(true);
            if (rootActivity != null) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The field is read again when the runnable runs, so a second queued
                            // teardown finds null and does nothing.
                            if (null != webView) {
                                webView.setTag(null);
                                webView.clearHistory();
                                webView.removeAllViews();
                                webView.clearView();
                                webView.destroy();
                                webView = null;
                            }
                        } catch (Exception e) { }
                    }
                });
            }
        }

        // Only these references are dropped. The web view keeps the clients it was given until it
        // is destroyed.
        if(webViewClient != null) {
            webViewClient = null;
        }

        if(webChromeClient != null) {
            webChromeClient = null;
        }
    }

    public void resumeTheOverlayView() {

    }

    public void prepareLoadCampaign() {

    }

    public void setBannerShown(boolean isShown) {

    }

    public void resizeBanner() {

    }

    public void setFadeOutDelay(int delay, int durationMillis) {

    }

    public void stopFadeOutDelay() {

    }

    public void setFadeInAnimation() {

    }
}
