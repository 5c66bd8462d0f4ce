/*
 * Sends a WebView's progress updates and full-screen custom-view requests to the in-app browser
 * activity when the root activity is a LorveraBrowserActivity. For any other root, progress
 * updates go to the parent's handling. Showing a custom view stores the view and its callback in
 * inherited fields, turns a FrameLayout view into a black overlay on the web view, and asks the
 * activity to hide its own elements. Hiding reverses those steps. closeVideoFullScreen uses the
 * same hide path.
 */
package com.lorvera.sdk.inapp.view;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.view.LorveraWebChromeClient;
import com.lorvera.sdk.inapp.activity.LorveraBrowserActivity;
import com.lorvera.sdk.utilities.LorveraConstant;

/**
 * Chrome client for the in-app browser that sends progress and full-screen video state to a
 * LorveraBrowserActivity root.
 */
public class LorveraBrowserWebChromeClient extends LorveraWebChromeClient {

    public LorveraBrowserWebChromeClient(LorveraActivity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType) {
        super(rootActivity, bannerCampaignType);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.rootActivity != null && this.rootActivity instanceof LorveraBrowserActivity) {
            ((LorveraBrowserActivity)this.rootActivity).setCustomProgress(newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onHideCustomView() {
        // A second hide call finds customView null and does nothing, so closeVideoFullScreen is
        // harmless when no video is full screen.
        if (customView != null)
        {
            customView.setVisibility(View.GONE);
            webView.removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();

            if (this.rootActivity != null && this.rootActivity instanceof LorveraBrowserActivity) {
                ((LorveraBrowserActivity)this.rootActivity).endHideElementsByCustomView();
            }
        }
    }

    @Override
    public void onShowCustomView(
            View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
    
        customView = view;	
        customViewCallback = callback;
    
        // Only FrameLayout custom views are styled and attached. For any other type the view and
        // callback are still stored, so a later hide still detaches the view and signals the
        // callback.
        if (customView instanceof FrameLayout) {
            customView.setBackgroundColor(0xFF000000);
            customView.setOnTouchListener(new View.OnTouchListener(){
    
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so none reaches the web view under the
                    // overlay.
                    return true;
                }
            });
    
            // The layout params are built only once, from the web view's height at the first
            // full-screen request plus 10 pixels, and are reused for every later request.
            if (videoViewLayoutParams == null){
                videoViewLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        webView.getHeight() + 10,
                        Gravity.CENTER);
            }

            if (this.rootActivity != null && this.rootActivity instanceof LorveraBrowserActivity) {
                ((LorveraBrowserActivity)this.rootActivity).startHideElementsByCustomView();
            }
    
            webView.addView((FrameLayout) customView , videoViewLayoutParams );
        }
    }

    public void closeVideoFullScreen() {
        this.onHideCustomView();
    }
}
