/*
 * Shows one ad campaign inside a host Activity: an image page or an HTML/MRAID page in a WebView,
 * or a video player view, picked from the campaign's bannerType in loadContent. Banner height
 * comes either from the modal's configured height or from JavaScript callbacks that report the
 * page body or image size. The result is applied on the UI thread to the web view, the inner
 * banner layout and this view's own layout params. Optional fade-in and fade-out change the height
 * one pixel per step from a background thread, with a java.util.Timer delaying the fade-out. An
 * MRAID bridge tracks the loading/default/expanded/resized/hidden state, pushes screen size, max
 * size and positions to the page as dp values, and runs page commands by moving the web view into
 * a full-screen container or resizing it in place. It saves window flags, action or title bar
 * visibility and orientation first and restores them on close.
 */
package com.lorvera.sdk.core.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.utilities.Extention.LorveraImageButton;
import com.lorvera.sdk.utilities.Helper.LorveraMRAIDHelper;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.utilities.MRAIDOrientationProperties;
import com.lorvera.sdk.utilities.MRAIDResizeProperties;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A View that shows banner campaign, including image, video and MRAID.
 */
@SuppressLint("NewApi")
public class LorveraBannerView extends LorveraView {

    // Base64 encoded PNG used for the close buttons
    private static final String CLOSE_BUTTON_IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=";

    /**
     * Campaign data read throughout: bannerType picks the loader, img/url/html feed the page,
     * width/height drive size resolution and allowClose controls the close button. It can be
     * swapped later through setLorveraModal.
     */
    private LorveraModal modal;
    /**
     * Cached layout params of this view inside its LinearLayout parent. Most resize paths re-read
     * them from getLayoutParams() before writing, and the fade direction setters write its
     * gravity, so it must be set before those setters run.
     */
    private LinearLayout.LayoutParams bannerLayoutParams;
    /**
     * Layout params of the web view inside its RelativeLayout. They are re-read from
     * webView.getLayoutParams() before each resize so that the edits land on the object the web
     * view actually uses.
     */
    private RelativeLayout.LayoutParams webLayoutParams;
    /**
     * Server-configured close button built by addCloseButton. For video it is hidden and
     * unclickable while the video is full screen and shown again when the video returns to the
     * banner.
     */
    private LorveraImageButton closeButton;
    /**
     * Non-null only while a video or an expanded MRAID page is shown full screen. destroyBanner
     * and resumeTheOverlayView use its presence to decide whether an overlay has to be torn down
     * and the window restored.
     */
    private RelativeLayout fullScreenContainer;
    /**
     * Close button used by MRAID expand and resize. It is rebuilt by addResizeCloseButton and
     * dropped when the expanded or resized state is closed.
     */
    private LorveraImageButton resizeCloseButton;
    /**
     * Banner width in pixels, taken from the constructor's displayWidth. Every resize path uses it
     * as the layout width, whatever width the page reports.
     */
    private int width;
    /**
     * Current banner height in pixels. Size resolution sets it, and the fade animations count it
     * up from 0 or down to 0 one pixel per UI step.
     */
    private int height;
    /**
     * Set once a size has been accepted. While it is set, resizeHeight stops querying the page;
     * prepareLoadCampaign clears it before the next campaign.
     */
    private boolean sizeResolved;
    /**
     * When true, setFadeInAnimation runs the grow animation, and onVideoReady leaves the
     * bannerIsReadyToShow signal to that animation instead of sending it itself.
     */
    public boolean enableFadeInAnimation;
    private boolean fadedIn = false;
    private boolean fadeInComplete = false;
    private boolean visibleAfterFade = false;
    /**
     * True only after setFadeOutDelay received a positive delay and duration while a web view
     * exists. It gates both scheduling and cancelling of the fade-out.
     */
    private boolean fadeOutEnabled = false;
    /**
     * Milliseconds to wait before the fade-out starts.
     */
    private int fadeOutDelay;
    /**
     * Total length of the fade-out in milliseconds, spread over the starting height in pixels.
     */
    private int fadeOutDuration;
    /**
     * Timer for the delayed fade-out. The size polling in resizeHeight, retryDynamicSize and
     * retryGetContentSize also schedules its retries on this same field.
     */
    private Timer fadeOutTimer;
    private TimerTask fadeOutTask;
    public LorveraConstant.LorveraBannerCampaignType bannerCampaignType;
    /**
     * Counts failed attempts to read a non-zero page size. Past 10, the banner is hidden and
     * openNoAdCallback is reported.
     */
    private int dynamicCount = 0;
    /**
     * Selects the interstitial MRAID placement, which changes the reported placement type, the
     * allowed expand states, the close behaviour and when the ready state is fired.
     */
    private boolean interstitial;
    private double scaleFactor=1.0;

    private LorveraManager.LorveraBannerFadeinDirection fadeInDirection;
    private LorveraManager.LorveraBannerFadeoutDirection fadeOutDirection;

    /**
     * Width passed by the caller; width holds its truncated int value, e.g. 360.7 becomes 360.
     */
    private double displayWidth;

    /**
     * Creates a banner view for the given activity, modal and display width.
     *
     * @param rootActivity the current activity.
     * @param m the modal of campaign, contains all campaign data.
     * @param displayWidth the width of the view of the ad.
     */
    public LorveraBannerView(final Activity rootActivity,LorveraModal m,double displayWidth) {
        // The base view must be built first because initMraid below reads rootActivity, which
        // LorveraView supplies.
        super(rootActivity);
        modal = m;
        this.displayWidth=displayWidth;
        width = (int) displayWidth;
        // Runs in the constructor so displayMetrics, the size holders and the main-thread handler
        // exist before any JavaScript or layout callback can reach them; originalOrientation is
        // captured here as the orientation to restore later.
        initMraid();
    }

    @Override
    public void setBannerShown(boolean bannerShown){
        // The client is cast to LorveraBannerWebViewClient, so it must have been installed through
        // setWebViewClient below; without a client the flag is dropped.
        if(webViewClient!=null) {
            ((LorveraBannerWebViewClient) webViewClient).setBannerShown(bannerShown);
        }
    }

    public void setLorveraModal(LorveraModal m) {
        modal=m;
    }

    /**
     * Both fade direction setters write the same gravity field, so whichever runs last decides it.
     * The direction must be non-null, and bannerLayoutParams must already be set.
     */
    public void setBannerFadeOutDirection(LorveraManager.LorveraBannerFadeoutDirection fadeoutdirection) {
        fadeOutDirection = fadeoutdirection;
        // ToTop and None anchor the banner at BOTTOM and ToBottom anchors it at TOP; any other
        // value leaves the gravity as it was.
        if(fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToTop))
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        else if(fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionToBottom))
            bannerLayoutParams.gravity = Gravity.TOP;
        else if(fadeOutDirection.equals(LorveraManager.LorveraBannerFadeoutDirection.LorveraBannerFadeoutDirectionNone))
            bannerLayoutParams.gravity = Gravity.BOTTOM;
    }

    public void setBannerFadeInDirection(LorveraManager.LorveraBannerFadeinDirection fadeindirection) {
        fadeInDirection = fadeindirection;
        // FromTop and None give BOTTOM gravity and FromBottom gives TOP, the same mapping as the
        // fade-out setter.
        if(fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionFromTop))
            bannerLayoutParams.gravity = Gravity.BOTTOM;
        else if(fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionFromBottom))
        	bannerLayoutParams.gravity = Gravity.TOP;
        else if(fadeInDirection.equals(LorveraManager.LorveraBannerFadeinDirection.LorveraBannerFadeinDirectionNone))
        	bannerLayoutParams.gravity = Gravity.BOTTOM;
    }

    public void setWebView(LorveraBannerWebView wv){
        // The back-reference is set before the base class takes the web view, so that callbacks
        // arriving from it can already reach this banner.
        wv.setBannerView(this);
        super.setWebView(wv);
        setBackgroundColor(0x00000000); // transparent
    }

    public void setWebViewClient(LorveraBannerWebViewClient c){
        // Same wiring order as setWebView: the client learns its banner before the base class
        // installs it.
        c.setBannerView(this);
        super.setWebViewClient(c);
    }

    public void setWebChromeClient(LorveraBannerWebChromeClient c){
        // Same wiring order for the chrome client.
        c.setBannerView(this);
        super.setWebChromeClient(c);
    }

    public void setWebLayoutParams(RelativeLayout.LayoutParams params) {
        webLayoutParams = params;
    }

    public void setBannerLayoutParams(LinearLayout.LayoutParams params){
        bannerLayoutParams = params;
    }

    /**
     * Stores the new height right away on the caller's thread but applies it on the UI thread. The
     * runnable reads the field when it runs, so a later change made before it executes wins.
     * Without a web view nothing happens, not even the store.
     */
    public void setBannerHeight(int newHeight) {
        if (webView != null) {
            this.height = newHeight;
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The casts require the web view to sit in a RelativeLayout and this view in a
                    // LinearLayout; any other parent type throws ClassCastException.
                    webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                    bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                    webLayoutParams.width = width;
                    webLayoutParams.height = height;

                    if (bannerLayoutParams != null) {
                        bannerLayoutParams.width = width;
                        bannerLayoutParams.height = height;
                        // resizeBanner writes the same width and height into getLayoutParams(),
                        // which is the object just read into bannerLayoutParams.
                        resizeBanner();
                        webView.setLayoutParams(webLayoutParams);
                        // The inner banner layout gets the same params instance, so it ends up the
                        // same size as this view.
                        getBannerLayout().setLayoutParams(bannerLayoutParams);
                        webView.setVisibility(VISIBLE);
                    }

                    // Setting the params object again makes the view request a new layout, so the
                    // changed width and height take effect.
                    if (bannerLayoutParams != null) {
                        setLayoutParams(bannerLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public void setFadeInAnimation(){
        // Needs both the flag and a web view; otherwise the banner keeps the height it already
        // has.
        if (enableFadeInAnimation && webView != null)
            startFadeIn();
    }

    private void startFadeIn(){
        if(enableFadeInAnimation) {
            custFadeinAnimation();
        }
    }

    /**
     * Blocking animation: it sleeps the calling thread between steps, so it has to run off the UI
     * thread. Each step posts a runnable that adds one pixel to height and sets fresh LinearLayout
     * params of width by height. The step delay is 500/targetHeight ms by integer division, e.g. a
     * 100 px target sleeps 5 ms per step for about half a second, and any target above 500 px
     * sleeps 0 ms.
     */
    public void custFadeinAnimation(){
        if(enableFadeInAnimation && webView != null){
            final int targetHeight = height;
            // Height restarts at 0 and is counted back up to the stored value, which the loop
            // keeps in targetHeight.
            height = 0;
            try{
                do{
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            height++;
                            // Calls the superclass method directly with new params of the current
                            // width and height for each step.
                            LorveraBannerView.super.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                            if(height > 0){
                                fadedIn = true;
                                visibleAfterFade = true;
                            }else if(height >= targetHeight){
                                fadeInComplete = true;
                            }
                        }
                    });
                    try{Thread.sleep(500/targetHeight);}catch(Exception e){
                        LorveraLogController.error("[LorveraBannerView] custFadeInAnimation()",e);
                    }
                }while(height < targetHeight);
                // Once the loop sees the full height, the controller is told the banner is ready
                // to show, on the UI thread.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lorveraController.bannerIsReadyToShow();
                    }
                });
            }catch(Exception e){
                // Any failure during the animation hides the banner and clears all three fade
                // flags, so nothing is left half shown.
                LorveraLogController.error("[LorveraBannerView] custFadeInAnimation()",e);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.GONE);
                        fadedIn = false;
                        fadeInComplete = false;
                        visibleAfterFade = false;
                    }
                });
            }
        }
    }

    @Override
    public void setFadeOutDelay(int milliSeconds, int duration){
        fadeOutDelay = milliSeconds;
        fadeOutDuration = duration;

        if(fadeOutDelay > 0 && fadeOutDuration > 0 && webView != null){
            fadeOutEnabled = true;
            scheduleFadeOut();
        }
    }

    /**
     * willHideBanner is posted to the listener as soon as the fade-out is scheduled, before the
     * delay has passed. The shrink itself runs as a TimerTask, so its sleeps happen on the Timer
     * thread and not on the UI thread.
     */
    private void scheduleFadeOut(){
        if(fadeOutEnabled) {
            // The Timer is created lazily and kept for reuse; stopFadeOutDelay nulls it after
            // cancelling, because a cancelled java.util.Timer throws IllegalStateException when
            // asked to schedule again.
            if (fadeOutTimer == null) {
                LorveraLogController.debug("Creating fadeoutTimer");
                fadeOutTimer = new Timer();
            }
            if (fadeOutTask != null) {
                LorveraLogController.debug("Creating fadeoutTimerTask");
                fadeOutTask = null;
            }

            if(lorveraControllerListener != null) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lorveraControllerListener.willHideBanner(lorveraController);
                    }
                });
            }

            fadeOutTask = new TimerTask(){
                @Override
                public void run() {
                    LorveraLogController.debug("Executing fadeoutTimerTask");
                    runFadeOutAnimation(fadeOutDuration);
                }
            };
            // One-shot task: it runs once after fadeOutDelay ms.
            fadeOutTimer.schedule(fadeOutTask, fadeOutDelay);
        }
    }

    @Override
    public void stopFadeOutDelay(){
        // Does nothing unless a fade-out was enabled and both the timer and the task exist.
        if(!fadeOutEnabled || fadeOutTimer == null || fadeOutTask == null)return;
        fadeOutTimer.cancel();
        fadeOutTask.cancel();
        // Both references are cleared so the next scheduleFadeOut builds a new Timer instead of
        // using the cancelled one.
        fadeOutTimer = null;
        fadeOutTask = null;
    }

    /**
     * Mirror of the fade-in: each step posts a one-pixel decrease and new params, then sleeps
     * duration/origHeight ms by integer division. Example: 500 ms over a 100 px banner sleeps 5 ms
     * per pixel. When height reaches 0 the view is set GONE and the fade flags are cleared;
     * didHideBanner is posted after the loop ends.
     */
    private void runFadeOutAnimation(int duration){
        if(webView != null){
            final int origHeight = height;
            try{
                do{
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            height--;
                            LorveraBannerView.super.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                            if(height <= 0){
                                setVisibility(View.GONE);
                                fadedIn = false;
                                fadeInComplete = false;
                                visibleAfterFade = false;
                            }
                        }
                    });

                    // Integer division: a duration shorter than the height in pixels gives a 0 ms
                    // sleep.
                    try{Thread.sleep(duration/origHeight);}catch(Exception e){
                        LorveraLogController.error("[LorveraBannerView] custFadeOutAnimation()",e);
                    }

                }while(height > 0);
                if(lorveraControllerListener != null) {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lorveraControllerListener.didHideBanner(lorveraController);
                        }
                    });
                }
            }catch(Exception e){
                // Any failure hides the banner right away and clears the fade flags, the same end
                // state as a completed fade-out.
                LorveraLogController.error("[LorveraBannerView] custFadeOutAnimation()",e);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                        fadedIn = false;
                        fadeInComplete = false;
                        visibleAfterFade = false;
                    }
                });
            }
        }
    }

    @Override
    public void destroyBanner(){
        // An unmuted video reports muted=true to the listener before teardown, so the host hears
        // that the audio stops with the banner.
        if(videoView != null && videoView.playerView != null) {
            if(videoView.playerView.isMuted == false) {
                if(lorveraControllerListener != null) {
                    LorveraLogController.debug("[LorveraBannerView] destroy didVideoPlayerMuteStatusChanged");
                    lorveraControllerListener.didVideoPlayerMuteStatusChanged(lorveraController, true);
                }
            }
        }
        // The base teardown runs first; the timers and the full-screen overlay owned by this
        // subclass are released after it.
        super.destroyBanner();
        LorveraLogController.debug("[LorveraBannerView] destroyBanner()");
        if (fadeOutTask != null) {
            fadeOutTask.cancel();
            fadeOutTask = null;
        }
        if (fadeOutTimer != null) {
            fadeOutTimer.cancel();
            fadeOutTimer = null;
        }
        // A banner destroyed while shown full screen must also leave the window as it found it, so
        // the container is removed from the content frame and the saved window flags, bar
        // visibility and orientation are restored.
        if(fullScreenContainer != null){
            fullScreenContainer.removeAllViews();
            ((FrameLayout)rootActivity.findViewById(android.R.id.content)).removeView(fullScreenContainer);
            fullScreenContainer = null;
            resizeCloseButton = null;
            restoreFullScreen();
            restoreOriginalOrientation();
        }
    }

    @JavascriptInterface
    public void pageIsFinishLoading(){
        LorveraLogController.debug("[LorveraBannerView] Page is finish loading!");
    }

    @JavascriptInterface
    public void appIsScrollable(final boolean isScrollable){
        LorveraLogController.debug("[LorveraBannerView] appIsScrollable("+isScrollable+")");
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getParent().requestDisallowInterceptTouchEvent(!isScrollable);
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    public void resizeHeight() {
        LorveraLogController.debug("[LorveraBannerView] Start resizeHeight()");
        if(modal.height !=null && modal.height.length() > 0){
           getContentSize(modal.width, modal.height);
        }else if(rootActivity != null && !sizeResolved) {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                webView.evaluateJavascript("typeof setImageSize", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(final String result) {
                        // evaluateJavascript returns its result JSON-encoded, so the string
                        // "function" arrives with its quotes; anything else, such as
                        // "\"undefined\"", starts the body-size polling.
                        if (!result.equals("\"function\"")) {
                            // A new Timer replaces whatever fadeOutTimer held, and the later
                            // retries of retryDynamicSize schedule on this same timer.
                            fadeOutTimer = new Timer();
                            TimerTask t = new TimerTask() {
                                @Override
                                public void run() {
                                    // The attempt count is reset so the 10-retry budget starts
                                    // fresh for this load.
                                    dynamicCount = 0;
                                    evaluateWebViewWidthAndHeight();
                                }
                            };
                            fadeOutTimer.schedule(t, 700);
                        }
                    }
                });
                    }
                });
            } else {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: (typeof setImageSize === \"function\" ? void(0) : interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight))");
                    }
                });
            }
        }
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    public void evaluateWebViewWidthAndHeight(){
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript("document.body.offsetWidth", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(final String width) {
                            @SuppressLint("NewApi") final ValueCallback<String> height = new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(final String height) {
                                    try {
                                        int w = Integer.parseInt(width);
                                        int h = Integer.parseInt(height);
                                        if (w == 0 || h == 0) {
                                            retryDynamicSize();
                                        } else {
                                            getContentSize(width, height);
                                        }
                                    } catch (NumberFormatException e) {
                                        LorveraLogController.debug("[LorveraBannerView] NumberFormatException - ", e);
                                        retryDynamicSize();
                                    }
                                }
                            };
                            webView.evaluateJavascript("document.body.offsetHeight", height);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from the evaluateJavascript callbacks, which run on the UI thread, so the view can be
     * hidden directly. Attempts repeat every 400 ms; the 11th failure hides the banner and reports
     * that there is no ad, so polling gives up after about 700 ms plus ten 400 ms waits plus the
     * script round trips.
     */
    private void retryDynamicSize(){
        dynamicCount++;
        LorveraLogController.debug("[LorveraBannerView] Dynamic count: "+dynamicCount);
        if(dynamicCount > 10) {
            setVisibility(GONE);
            if (lorveraControllerListener != null) {
                lorveraControllerListener.openNoAdCallback(lorveraController);
            }
        }else{
            TimerTask t = new TimerTask(){
                @Override
                public void run() {
                    evaluateWebViewWidthAndHeight();
                }
            };
            fadeOutTimer.schedule(t, 400);
        }
    }

    @JavascriptInterface
    public void getContentSize(final String returnWidth, final String returnHeight) {
        // A non-empty modal height takes priority over anything the page reports.
        if(modal != null && modal.height != null && modal.height.length() > 0){
            sizeResolved = true;
            height = LorveraMRAIDHelper.getCalculatedHeight(modal, displayMetrics);
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    }
                    bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();

                    if (webLayoutParams != null) {
                        webLayoutParams.width = width;
                        webLayoutParams.height = height;
                    }

                    if (bannerLayoutParams != null) {
                        bannerLayoutParams.width = width;
                        bannerLayoutParams.height = height;
                    }

                    resizeBanner();

                    if (webView != null) {
                        if (webLayoutParams != null)
                            webView.setLayoutParams(webLayoutParams);
                        if (bannerLayoutParams != null)
                            getBannerLayout().setLayoutParams(bannerLayoutParams);
                        webView.setVisibility(VISIBLE);
                    }
                    if (bannerLayoutParams != null) {
                        setLayoutParams(bannerLayoutParams);
                    }
                }
            });
        }else {
            // Below API 19 the values arrive from an injected loadUrl call whose results cannot be
            // inspected beforehand, so they are validated here. A zero or unparsable size
            // schedules another injection through retryGetContentSize, with the same limit of 10
            // as the API 19 path.
            if(Build.VERSION.SDK_INT < 19) {
                if(dynamicCount > 10){
                    setVisibility(GONE);
                    if(lorveraControllerListener != null) {
                        lorveraControllerListener.openNoAdCallback(lorveraController);
                    }
                }else {
                    try {
                        int w = Integer.parseInt(returnWidth);
                        int h = Integer.parseInt(returnHeight);
                        if (w == 0 || h == 0) {
                            retryGetContentSize();
                            return;
                        }
                    } catch (Exception e) {
                        retryGetContentSize();
                        return;
                    }
                }
            }

            // Both strings must be present before the size is accepted and sizeResolved is set.
            if (returnWidth != null && returnHeight != null) {
                sizeResolved = true;
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int currentWidth = 0;
                        if (returnWidth != null) {
                            currentWidth = Integer.parseInt(returnWidth);
                        }
                        int currentHeight = 0;
                        if (returnHeight != null) {
                            currentHeight = Integer.parseInt(returnHeight);
                        }
                        float density = getResources().getDisplayMetrics().density;
                        // The page reports CSS pixels, and multiplying by density turns them into
                        // device pixels; the cast truncates, e.g. 50 × 2.625 = 131.25 gives 131.
                        height = (int) (currentHeight * density);

                        if (webView != null) {
                            webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        }
                        bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();

                        if (webLayoutParams != null) {
                            webLayoutParams.width = width;
                            webLayoutParams.height = height;
                        }

                        if (bannerLayoutParams != null) {
                            bannerLayoutParams.width = width;
                            bannerLayoutParams.height = height;
                        }

                        resizeBanner();

                        if (webView != null) {
                            if (webLayoutParams != null)
                                webView.setLayoutParams(webLayoutParams);
                            if (bannerLayoutParams != null)
                                getBannerLayout().setLayoutParams(bannerLayoutParams);
                            webView.setVisibility(VISIBLE);
                        }
                        if (bannerLayoutParams != null) {
                            setLayoutParams(bannerLayoutParams);
                        }
                    }
                });

            }
        }
    }

    /**
     * Pre-API-19 retry: after 400 ms it injects JavaScript that calls interface.getContentSize
     * again with the body size. The cycle ends when getContentSize accepts a non-zero size or the
     * count passes 10. The timer is created only if none exists.
     */
    private void retryGetContentSize(){
        dynamicCount++;
        if (fadeOutTimer == null)
            fadeOutTimer = new Timer();
        TimerTask t = new TimerTask(){
            @Override
            public void run() {
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight)");
                    }
                });
            }
        };
        fadeOutTimer.schedule(t, 400);
    }

    @JavascriptInterface
    public void getImageSize(String returnWidth, String returnHeight) {
        if(modal != null && modal.height != null && modal.height.length() > 0){
            sizeResolved = true;
            height = Integer.valueOf(modal.height);
        }
        else if (returnHeight != null) {
            sizeResolved = true;

            double ImageWidth=Double.parseDouble(returnWidth);
            double ImageHeight=Double.parseDouble(returnHeight);

            LorveraLogController.debug("[LorveraBannerView] getImageSize: " + ImageWidth+" , "+ImageHeight);

            // The two 320 factors cancel out, leaving width × imageHeight / imageWidth, e.g. a
            // 640×100 image in a 1080 px banner gives 168.75, stored as 168.
            height = (int) (ImageHeight / ImageWidth * 320 * (width / 320.0));
        }

        double factor = rootActivity.getResources().getDisplayMetrics().density;
        // Pixels are turned back into dp with ceil, e.g. at density 3.0 1080 px gives 360 and 168
        // px gives 56.
        double w = Math.ceil(width/factor);
        double h = Math.ceil(height/factor);

        final double scaleWidth = w;
        final double scaleHeight = h;

        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // The dp sizes are sent as quoted strings into the page's setImageSize
                    // function before the native layout is resized.
                    webView.loadUrl("javascript:setImageSize('" + scaleWidth + "', '" + scaleHeight + "')");
                    webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                    if (webLayoutParams != null) {
                        webLayoutParams.width = width;
                        webLayoutParams.height = height;
                    }
                    if (bannerLayoutParams != null) {
                        bannerLayoutParams.width = width;
                        bannerLayoutParams.height = height;
                    }
                    resizeBanner();
                    if (webView != null) {
                        if (webLayoutParams != null) {
                            webView.setLayoutParams(webLayoutParams);
                        }
                        if (bannerLayoutParams != null) {
                            getBannerLayout().setLayoutParams(bannerLayoutParams);
                        }
                        webView.setVisibility(VISIBLE);
                    }
                    if (bannerLayoutParams != null) {
                        setLayoutParams(bannerLayoutParams);
                    }
                }
            }
        });
    }

    @Override
    public void loadContent() {
        // bannerType is 1-based: "1" selects the first enum constant. A non-numeric or
        // out-of-range value throws here before any campaign is loaded.
        bannerCampaignType = LorveraConstant.LorveraBannerCampaignType.values()[Integer.parseInt(modal.bannerType) - 1];
        switch (bannerCampaignType) {
            case LORVERA_CAMPAIGN_TYPE_IMAGE:
                loadImageCampaign(modal,width,height,lorveraController);
                break;
            case LORVERA_CAMPAIGN_TYPE_VIDEO:
                loadVideoCampaign(modal,lorveraController);
                break;
            case LORVERA_CAMPAIGN_TYPE_MRAID:
                loadHtmlCampaign(modal,lorveraController);
                break;
            // Any enum value without its own case is loaded the same way as MRAID, as an HTML
            // page.
            default:
                loadHtmlCampaign(modal,lorveraController);
                break;
        }
    }

    /**
     * Load image campaign into WebView.
     * @param modal the modal of campaign, contains all campaign data.
     * @param width the width of the view of banner.
     * @param height the height of the view of banner.
     * @param controller the controller which this view belongs to.
     */
    private void loadImageCampaign(LorveraModal modal, int width, int height,LorveraController controller) {
        // The markup from makeBanner is built with the current width and height fields, so before
        // size resolution the height passed in is whatever the field holds at that moment.
        LorveraLogController.debug("[LorveraBannerView] loadImageCampaign from "+controller.toString());
        // Needs both the client and the web view; without either nothing is loaded and no failure
        // is reported.
        if (webViewClient != null && webView != null) {
            String banner = LorveraUtil.makeBanner(
                    modal.img,
                    modal.url,
                    width,
                    height);
            // The page is loaded with loadDataWithBaseURL and a null base URL, so "%" and "#" in
            // it are kept.
            webView.loadDataWithBaseURL(null, banner, "text/html", "utf-8", null);
        }
    }

    /**
     * Load html campaign into WebView.
     * @param modal the modal of campaign, contains all campaign data.
     * @param controller the controller which this view belongs to.
     */
    private void loadHtmlCampaign(LorveraModal modal,LorveraController controller) {
        LorveraLogController.debug("[LorveraBannerView] loadHTMLCampaign from "+controller.toString());
        if (webView != null && webViewClient != null) {
            // modal.html is handed to loadUrl, so it is loaded as a URL and not inserted as
            // markup.
            webView.loadUrl(modal.html);
        }
    }

    /**
     * Load video campaign into a video view.
     * @param modal the modal of campaign, contains all campaign data.
     * @param controller the controller which this view belongs to.
     */
    private void loadVideoCampaign(LorveraModal modal,LorveraController controller) {
        // The video view fills the banner layout. The listener below forwards the player's life
        // cycle, full-screen, click and mute events to the controller and the host listener.
        if (modal != null) {
            videoView = new LorveraVideoView(rootActivity,modal,rootActivity);

            videoView.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));

            setVideoView(videoView);
            getBannerLayout().addView(videoView);

            videoView.setListener(new com.lorvera.sdk.core.view.LorveraVideoView.LorveraVideoViewListener() {
                @Override
                public void onVideoViewCreate(LorveraVideoView videoView) {
                    LorveraLogController.debug("[LorveraBannerView] onVideoViewCreated");
                    // The controller learns the banner has loaded as soon as the player view
                    // exists, before the video is ready.
                    lorveraController.bannerLoaded();
                }

                @Override
                public void onVideoFail(LorveraVideoView videoView) {
                    lorveraController.webViewLoadFailed();
                }

                @Override
                public void onVideoReady(LorveraVideoView videoView) {
                    // When the video is ready, the size comes from the modal's width and height
                    // strings, the server close button is added, and bannerIsReadyToShow is sent
                    // now unless a fade-in animation will send it later.
                    getContentSize(LorveraBannerView.this.modal.width,LorveraBannerView.this.modal.height);
                    applyServerSetting();
                    if(!enableFadeInAnimation)
                        lorveraController.bannerIsReadyToShow();
                }

                @Override
                public void requestLayoutChange(LorveraVideoView videoView, boolean hasMoveToFullScreen) {
                    // Entering full screen hides the banner close button and makes it unclickable
                    // so it cannot be tapped under the overlay; leaving shows it again. The view
                    // moves themselves are posted to the UI thread.
                    if (hasMoveToFullScreen) {
                        if (closeButton != null) {
                            closeButton.setVisibility(INVISIBLE);
                            closeButton.setClickable(false);
                        }
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVideoFullScreen(LorveraBannerView.this.videoView);
                            }
                        });
                    } else {
                        if (closeButton != null) {
                            closeButton.setVisibility(VISIBLE);
                            closeButton.setClickable(true);
                        }
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resumeVideoBanner();
                            }
                        });
                    }
                }

                @Override
                public void requestInappBrowser(LorveraVideoView videoView, String url) {
                    LorveraLogController.debug("[LorveraBannerView] loadVideoCanpaign->requestInappBrowser : "+url);
                    // A failure while opening the in-app browser is caught and printed here
                    // instead of reaching the video view.
                    try {
                        openInAppBrowser(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void didVideoBannerClick(LorveraVideoView videoView, String url) {
                    if (lorveraControllerListener != null)
                        lorveraControllerListener.didClick(lorveraController, url);
                }

                @Override
                public void videoPlayerMuteStatusChanged(LorveraVideoView videoView, boolean isMuted) {
                    if (lorveraControllerListener != null)
                        lorveraControllerListener.didVideoPlayerMuteStatusChanged(lorveraController, isMuted);
                }
            });
        }
    }

    @Override
    public void resizeBanner() {
        if(getLayoutParams() != null){
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
    }

    @Override
    public void prepareLoadCampaign() {
        // Clearing the flag lets the next resizeHeight measure the new campaign instead of keeping
        // the old size.
        sizeResolved = false;
    }

    /**
     * Like resizeBanner but with an explicit size and without touching the stored width and
     * height, so collapsing to (width, 1) or resizing for MRAID keeps height for the later close
     * from the resized state.
     */
    public void resizeBannerWithMRAID(int w, int h) {
        LorveraLogController.debug("[LorveraBannerView] resizeBanner!");
        if(getLayoutParams() != null){
            getLayoutParams().width = w;
            getLayoutParams().height = h;
        }
    }

    private void notifyResizeBanner() {
        // The listener is called on the UI thread; without a listener nothing happens.
        if(lorveraControllerListener != null) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lorveraControllerListener.onResizeBanner(lorveraController);
                }
            });
        }
    }

    public void applyServerSetting(){
        if(modal !=null) {
            // allowClose must be numeric, otherwise NumberFormatException is thrown; 0 means no
            // close button and any other value adds one.
            int closeButtonConfig = Integer.parseInt(modal.allowClose);
            if (closeButtonConfig != 0) {
                addCloseButton();
                setCloseButtonByServerSettingPosition(closeButtonConfig);
            }
        }
    }

    private void addCloseButton(){
        // For video, the button goes into the player's control view and only when the video's view
        // state is not 0. For other campaign types it goes into the banner layout. Both use a 30
        // dp square in the top-right corner, e.g. 30 dp at density 2.625 gives 78 px after
        // truncation.
        if(lorveraController.getCampaignType() == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_VIDEO){
            if(videoView.getViewState() != 0) {
                closeButton = new LorveraImageButton(rootActivity,
                        CLOSE_BUTTON_IMAGE_BASE64,
                        16,
                        16,
                        LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        hideBannerFromCloseButton();
                    }
                });
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px, px);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeButton.setLayoutParams(params);
                videoView.controlView.addView(closeButton);
            }
        }else {
            closeButton = new LorveraImageButton(rootActivity,
                    CLOSE_BUTTON_IMAGE_BASE64,
                    16,
                    16,
                    LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    hideBannerFromCloseButton();
                }
            });
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px, px);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(params);
            bannerLayout.addView(closeButton);
        }
    }

    /**
     * Collapses the banner instead of removing it: both params get height 1, the web view is
     * hidden, and a video is hidden and destroyed. The listener then receives willHideBanner,
     * didHideBanner and onResizeBanner in that order, all on the UI thread.
     */
    private void hideBannerFromCloseButton(){
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(lorveraControllerListener != null) {
                    lorveraControllerListener.willHideBanner(lorveraController);
                }
                webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();

                webLayoutParams.width = width;
                webLayoutParams.height = 1;

                bannerLayoutParams.width = width;
                bannerLayoutParams.height = 1;

                // The stored height is left unchanged here, because resizeBannerWithMRAID changes
                // only the attached params.
                resizeBannerWithMRAID(width, 1);

                if(webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(View.GONE);
                }
                if(videoView != null) {
                    videoView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    videoView.setVisibility(View.GONE);
                    videoView.destroy();
                }
                if(closeButton != null)
                    closeButton.setVisibility(View.GONE);
                if(lorveraControllerListener != null) {
                    lorveraControllerListener.didHideBanner(lorveraController);
                }
                if(lorveraControllerListener!=null)
                    lorveraControllerListener.onResizeBanner(lorveraController);
            }
        });
    }

    private void setCloseButtonByServerSettingPosition(int closeButtonConfig){
    }

    @Override
    public void resumeTheOverlayView(){
        LorveraLogController.debug("[LorveraBannerView] resumeTheOverlayView()");
        if(videoView != null){
            LorveraLogController.debug("[LorveraBannerView] resumeTheOverlayView() - video view is showing on full screen");
            videoView.didClickCloseButton();
        }else if (fullScreenContainer != null ) {
            LorveraLogController.debug("[LorveraBannerView] resumeTheOverlayView() - MRAID view is showing on full screen");
            closeMraid();
        }
        super.resumeTheOverlayView();
    }

    /**
     * The window is forced full screen first, so its earlier flags are saved before anything
     * changes. Then a container holding a black overlay and the video is added over the activity
     * content and the listener is told. The video's view state becomes 2 here and goes back to 1
     * in resumeVideoBanner.
     */
    private void showVideoFullScreen(LorveraVideoView playerView) {
        videoView.setViewState(2);
        forceFullScreen();
        fullScreenContainer = new RelativeLayout(rootActivity);
        addBackgroundOverlay(fullScreenContainer);
        moveVideoToFullScreen(fullScreenContainer);
        rootActivity.addContentView(
                fullScreenContainer,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        if(lorveraControllerListener != null) {
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController, true);
        }
        LorveraLogController.debug("[LorveraBannerView] refresh videoView components");
        // The player and its controls are invalidated and laid out again after the move, since
        // they now sit in a different parent.
        playerView.invalidate();
        playerView.controlView.invalidate();
        playerView.requestLayout();
        playerView.controlView.requestLayout();
    }

    /**
     * The black view is added before the video, so in the RelativeLayout it is drawn underneath
     * it. Being clickable, it takes the taps that would otherwise reach the app behind it.
     */
    private void addBackgroundOverlay(View container) {
        View bg = new View(rootActivity);
        ((ViewGroup)container).addView(
                bg,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        bg.setBackgroundColor(Color.BLACK);
        bg.setClickable(true);
    }

    private void moveVideoToFullScreen(View container) {
        ((ViewGroup)videoView.getParent()).removeView(videoView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        fullScreenContainer.addView(videoView, params);
    }

    /**
     * Undoes showVideoFullScreen: the container is cleared and removed from the content frame, the
     * window restore is posted to the main handler, and the video goes back into the banner layout
     * with view state 1. The listener is told that the full-screen layout is gone even when there
     * was no container to remove.
     */
    private void resumeVideoBanner(){
        LorveraLogController.debug("[LorveraBannerView] resumeVideoBannerHandle!");
        if(fullScreenContainer!=null) {
            fullScreenContainer.removeAllViews();
            ((FrameLayout) rootActivity.findViewById(android.R.id.content)).removeView(fullScreenContainer);
            fullScreenContainer = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    restoreFullScreen();
                }
            });
            videoView.setViewState(1);
            bannerLayout.addView(videoView);
        }
        if(lorveraControllerListener != null) {
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController, false);
        }
    }

    private void openInAppBrowser(String url) {
        lorveraController.createLorveraBrowserActivity(url);
    }

    /**
     * Returns the current MRAID state as one of the MRAID_* indices.
     */
    public int getState() {
        return state;
    }

    // MRAID states, as indices into the state names sent to mraid.fireStateChangeEvent
    private static final int MRAID_LOADING = 0;
    private static final int MRAID_DEFAULT = 1;
    private static final int MRAID_EXPANDED = 2;
    private static final int MRAID_RESIZED = 3;
    private static final int MRAID_HIDDEN = 4;

    // p r o p e r t i e s

    private int state;
    /**
     * Last known visibility of this view. The change is pushed to the page only when both
     * mraidReady and layoutReady are set; otherwise the ready sequence sends it later.
     */
    private boolean viewable;
    /**
     * Set by the page's useCustomClose command; when true the built-in resize close button is
     * hidden.
     */
    private boolean customCloseEnabled;
    private MRAIDOrientationProperties orientationProperties;
    private MRAIDResizeProperties resizeProperties;
    /**
     * Screen metrics filled in initMraid and refreshed on configuration change; used for every dp
     * and pixel conversion in this class.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Pixel rectangles whose y is measured from the top of the content view: the current one
     * follows the controller's view, the default one follows this banner in its normal place.
     */
    private Rect currentPosition;
    private Rect defaultPosition;
    /**
     * Pixel sizes kept so that a new value is pushed to the page only when it differs from the
     * last one.
     */
    private LorveraBannerView.Size maxSize;
    private LorveraBannerView.Size screenSize;
    /**
     * Top of the activity content view in screen pixels, set by calculateMaxSize and subtracted in
     * calculatePosition. It stays 0 until calculateMaxSize has run.
     */
    private int contentViewTop;

    // s t a t e

    private boolean mraidReady;
    /**
     * Set after the first MRAID layout pass; together with mraidReady it gates the move from
     * loading to default.
     */
    private boolean layoutReady;
    /**
     * True while forceFullScreen has just switched a non-full-screen window, so that layout passes
     * during the switch skip the position updates.
     */
    private boolean forcingFullScreen;
    /**
     * Set when the web view moves into the full-screen container, so that its next layout pass
     * sends the new state to the page.
     */
    private boolean pendingFullScreenLayout;
    /**
     * Set by the close paths so that the next layout pass resets the current position to the
     * default one instead of measuring it.
     */
    private boolean closePending;

    // titleBar screen

    private View titleBar;
    private boolean wasFullScreen;
    private boolean wasForceNotFullScreen;
    private int originalTitleBarVisibility;
    private boolean actionBarShowing;
    /**
     * Requested orientation at construction, restored after an expand that changed it.
     */
    private int originalOrientation;
    /**
     * Handler on the main looper, used to post MRAID state work to the UI thread and behind the
     * current layout work.
     */
    private Handler handler;

    private void initMraid(){
        LorveraLogController.debug("[LorveraBannerView] setUpMRAID()");
        state = MRAID_LOADING;
        viewable = false;
        customCloseEnabled = false;
        orientationProperties = new MRAIDOrientationProperties();
        resizeProperties = new MRAIDResizeProperties();
        displayMetrics = new DisplayMetrics();
        // Metrics are read from the default display now, so conversions work before the first
        // layout.
        rootActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        currentPosition = new Rect();
        defaultPosition = new Rect();
        maxSize = new Size();
        screenSize = new Size();
        originalOrientation = rootActivity.getRequestedOrientation();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LorveraLogController.debug("[LorveraBannerView] onConfigurationChanged " +
                (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
        rootActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * MRAID viewability follows this view's own visibility, not the window visibility passed in.
     * The window visibility only decides whether the web view is paused or resumed.
     */
    public void onWindowVisibleChanged(int visibility) {
        int actualVisibility = getVisibility();
        LorveraLogController.debug("[LorveraBannerView] onWindowVisibilityChanged " +
                LorveraMRAIDHelper.getVisibilityString(visibility) + " (actual " + LorveraMRAIDHelper.getVisibilityString(actualVisibility) + ")");
        setViewable(actualVisibility);
        if (null != webView) {
            if (View.VISIBLE != visibility) {
                pauseWebView(webView);
            }
            else {
                webView.onResume();
            }
        }
    }

    /**
     * Pushes an event only on an actual change and only after the bridge and the layout are ready.
     * An earlier change is just recorded, and the ready sequence sends it if the view is viewable.
     */
    private void setViewable(int actualVisibility) {
        boolean viewable = (View.VISIBLE == actualVisibility);
        if (viewable != this.viewable) {
            this.viewable = viewable;
            if (mraidReady && layoutReady) {
                fireViewableChangeEvent();
            }
        }
    }

    /**
     * Runs only for MRAID campaigns. During a forced full-screen switch the measuring is skipped
     * and the web view handler decides what to do. Otherwise sizes are measured again in the
     * expanded or resized state, the default position is measured or reset after a close, and a
     * resized banner's position is posted after the layout finishes.
     */
    public void onLayoutChange(boolean changed, int l, int t, int r, int b) {
        LorveraLogController.debug("[LorveraBannerView] onLayout (" + state + ") " + changed + " " + l + " " + t + " " + r + " " + b);
        if (bannerCampaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID) {
            if (forcingFullScreen) {
                LorveraLogController.debug("[LorveraBannerView] onLayout ignored");
                onWebViewLayout(webView, changed, l, t, r, b);
            } else {
                if (MRAID_EXPANDED == state || MRAID_RESIZED == state) {
                    calculateScreenSize();
                    calculateMaxSize();
                }
                if (closePending) {
                    closePending = false;
                    currentPosition = new Rect(defaultPosition);
                    setCurrentPosition();
                } else {
                    calculatePosition(false);
                }
                if (MRAID_RESIZED == state && changed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setResizedViewPosition();
                        }
                    });
                }
                layoutReady = true;
                // The same move from loading to default also happens in handleMRAIDBanner, so
                // whichever of the first layout and the bridge's ready signal comes second sends
                // the default state, the ready event and, if visible, the viewable event.
                // Interstitials are left out here.
                if (MRAID_LOADING == state && mraidReady && !interstitial) {
                    state = MRAID_DEFAULT;
                    fireStateChangeEvent();
                    fireReadyEvent();
                    if (viewable) {
                        fireViewableChangeEvent();
                    }
                }
                onWebViewLayout(webView, changed, l, t, r, b);
            }
        }
    }

    /**
     * While forcingFullScreen is set, a visible frame that differs from maxSize in both dimensions
     * clears the flag and ends this pass. In the loading and default states the screen and max
     * sizes are measured again. Unless a close is pending, the current position is measured, and
     * an interstitial's default position follows it. A pending full-screen layout sends the state
     * change once.
     */
    private void onWebViewLayout(WebView v, boolean changed, int l, int t, int r, int b) {
        boolean ourWebView = (v == webView);
        LorveraLogController.debug("[LorveraBannerView] onLayoutWebView " + ((v == webView) ? "1 " : "2 ") + ourWebView + " (" + state + ") " + changed +
                " " + l + " " + t + " " + r + " " + b);
        if (!ourWebView) {
            LorveraLogController.debug("[LorveraBannerView] onLayoutWebView ignored, not current");
        } else {
            if (forcingFullScreen) {
                Rect screenFrame = new Rect();
                rootActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(screenFrame);
                if (screenFrame.height() != maxSize.height && screenFrame.width() != maxSize.width) {
                    LorveraLogController.debug("[LorveraBannerView] onLayoutWebView ignored, isForcingFullScreen");
                    forcingFullScreen = false;
                    return;
                }
            }
            if (MRAID_LOADING == state || MRAID_DEFAULT == state) {
                calculateScreenSize();
                calculateMaxSize();
            }
            if (!closePending) {
                calculatePosition(true);
                // An interstitial has no separate inline place, so its default position is kept
                // equal to its current one.
                if (interstitial && !defaultPosition.equals(currentPosition)) {
                    defaultPosition = new Rect(currentPosition);
                    setDefaultPosition();
                }
            }
            if (pendingFullScreenLayout) {
                pendingFullScreenLayout = false;
                if (interstitial) {
                    state = MRAID_DEFAULT;
                    layoutReady = true;
                }
                LorveraLogController.debug("[LorveraBannerView] calling fireStateChangeEvent 1");
                fireStateChangeEvent();
            }
        }
    }

    /**
     * Pixel screen size from displayMetrics; it is sent, as dp, only when it changed and the
     * bridge is ready.
     */
    private void calculateScreenSize() {
        int orientation = getResources().getConfiguration().orientation;
        boolean displayPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        LorveraLogController.debug("[LorveraBannerView] calculateScreenSize orientation " + (displayPortrait ? "portrait" : "landscape"));
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        LorveraLogController.debug("[LorveraBannerView] calculateScreenSize screen size " + w + "x" + h);
        if (w != screenSize.width || h != screenSize.height) {
            screenSize.width = w;
            screenSize.height = h;
            if (mraidReady) {
                setScreenSize();
            }
        }
    }

    /**
     * Max size is the visible frame's width by the screen height minus the content view's top.
     * Example: a 1080×1920 screen with a 63 px status bar and no title bar gives contentViewTop 63
     * and a max size of 1080×1857. It also updates contentViewTop for calculatePosition.
     */
    private void calculateMaxSize() {
        Rect screenFrame = new Rect();
        Window window = rootActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(screenFrame);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize frame [" + screenFrame.left + "," + screenFrame.top + "][" +
                screenFrame.right + "," + screenFrame.bottom + "] (" + screenFrame.width() + "x" + screenFrame.height() + ")");
        int statusBarHeight = screenFrame.top;
        contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize statusHeight " + statusBarHeight);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize titleHeight " + titleBarHeight);
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize contentViewTop " + contentViewTop);
        int width = screenFrame.width();
        int height = screenSize.height - contentViewTop;
        LorveraLogController.debug("[LorveraBannerView] calculateMaxSize max size " + width + "x" + height);
        if (width != maxSize.width || height != maxSize.height) {
            maxSize.width = width;
            maxSize.height = height;
            if (mraidReady) {
                setMaxSize();
            }
        }
    }

    /**
     * With screen=true the controller's view is measured into currentPosition; with false this
     * banner is measured into defaultPosition. Example: screen location (0, 1200), contentViewTop
     * 63 and size 1080×168 give Rect(0, 1137, 1080, 1305). A new rectangle is stored only on
     * change and pushed only when the bridge is ready.
     */
    private void calculatePosition(boolean screen) {
        int locationOnScreen[] = new int[2];
        View v = screen ? lorveraController.lorveraView : this;
        String s = screen ? "current" : "default";
        v.getLocationOnScreen(locationOnScreen);
        int x = locationOnScreen[0];
        // position is relative to the top of the content view
        int y = locationOnScreen[1]-contentViewTop;
        int w = v.getWidth();
        int h = v.getHeight();
        LorveraLogController.debug("[LorveraBannerView] calculatePosition " + s + " locationOnScreen [" + x + "," + locationOnScreen[1] + "]");
        LorveraLogController.debug("[LorveraBannerView] calculatePosition " + s + " contentViewTop " + contentViewTop);
        LorveraLogController.debug("[LorveraBannerView] calculatePosition " + s + " position [" + x + "," + y + "] (" + w + "x" + h + ")");
        Rect position = (screen ? currentPosition : defaultPosition);
        if (x != position.left || y != position.top || w != position.width() || h != position.height()) {
            if (screen) {
                currentPosition = new Rect(x, y, x + w, y + h);
            } else {
                defaultPosition = new Rect(x, y, x + w, y + h);
            }
            if (mraidReady) {
                if (screen) {
                    setCurrentPosition();
                } else {
                    setDefaultPosition();
                }
            }
        }
    }

    /**
     * Scripts go through the banner web view client; if it is missing or of another type, the
     * exception is logged with the script and the script is dropped.
     */
    @SuppressLint("NewApi")
    private void evaluateMraidScript(String script) {
        try {
            ((LorveraBannerWebViewClient)webViewClient).injectJavaScript(script);
        }catch(Exception e){
            LorveraLogController.error("[LorveraBannerView] injectJavaScript Error : "+script);
            e.printStackTrace();
        }
    }

    private void fireReadyEvent() {
        LorveraLogController.debug("[LorveraBannerView] fireReadyEvent");
        evaluateMraidScript("mraid.fireReadyEvent();");
    }
    @SuppressLint("DefaultLocale")
    private void fireStateChangeEvent() {
        LorveraLogController.debug("[LorveraBannerView] fireStateChangeEvent");
        // Array order matches the MRAID_* constants, so the state value picks its name directly.
        String[] states = {"loading", "default", "expanded", "resized", "hidden"};
        String stateEvent =String.format("mraid.fireStateChangeEvent('%s');",states[state]);
        evaluateMraidScript(stateEvent);
    }
    /**
     * Integer conversion at the 160 dpi baseline, truncating, e.g. 1080 px at 420 dpi gives 172800
     * / 420 = 411 dp.
     */
    private int pxToDp(int px) {
        int dp = (px*160)/displayMetrics.densityDpi;
        return dp;
    }

    /**
     * Each feature flag comes from LorveraConstant and is passed to the page's setSupports.
     */
    private void setSupportedServices() {
        LorveraLogController.debug("[LorveraBannerView] setSupportedServices");
        evaluateMraidScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_CALENDAR + ");");
        evaluateMraidScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_INLINEVIDEO + ");");
        evaluateMraidScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_SMS + ");");
        evaluateMraidScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_STOREPICTURE + ");");
        evaluateMraidScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, " + LorveraConstant.MRAID_SUPPORTED_FEATURES_TEL + ");");
    }

    private void fireViewableChangeEvent() {
        LorveraLogController.debug("[LorveraBannerView] fireViewableChangeEvent");
        // %b writes a plain true or false, which the page reads as a JavaScript boolean literal.
        String s = String.format("mraid.fireViewableChangeEvent(%b);", viewable);
        evaluateMraidScript(s);
    }

    private void setScreenSize() {
        int width = screenSize.width;
        int height = screenSize.height;
        LorveraLogController.debug("[LorveraBannerView] setScreenSize " + width + "x" + height);
        // MRAID pages work in dp, so pixel sizes are converted before they are sent.
        String s = "mraid.setScreenSize(" + pxToDp(width) + "," + pxToDp(height) + ");";
        evaluateMraidScript(s);
    }

    private void setMaxSize() {
        int width = maxSize.width;
        int height = maxSize.height;
        LorveraLogController.debug("[LorveraBannerView] setMaxSize " + width + "x" + height);
        String s = "mraid.setMaxSize(" + pxToDp(width) + "," + pxToDp(height) + ");";
        evaluateMraidScript(s);
    }

    private void setCurrentPosition() {
        int x = currentPosition.left;
        int y = currentPosition.top;
        int w = currentPosition.width();
        int h = currentPosition.height();
        LorveraLogController.debug("[LorveraBannerView] setCurrentPosition [" + x + "," + y + "] (" + w + "x" + h + ")");
        // All four values are converted to dp one by one, so rounding can make x + w differ by a
        // dp from the converted right edge.
        String s = "mraid.setCurrentPosition(" + pxToDp(x) + "," + pxToDp(y) + "," + pxToDp(w) + "," + pxToDp(h) + ");";
        evaluateMraidScript(s);
    }

    private void setDefaultPosition() {
        int x = defaultPosition.left;
        int y = defaultPosition.top;
        int w = defaultPosition.width();
        int h = defaultPosition.height();
        LorveraLogController.debug("[LorveraBannerView] setDefaultPosition [" + x + "," + y + "] (" + w + "x" + h + ")");
        String s = "mraid.setDefaultPosition(" + pxToDp(x) + "," + pxToDp(y) + "," + pxToDp(w) + "," + pxToDp(h) + ");";
        evaluateMraidScript(s);
    }

    /**
     * Resize properties are read as dp here and turned into pixels, and the offsets are measured
     * from the default position. Example: offset (0, -50) at density 3.0 is -150 px, so a default
     * top of 1137 gives a resized top of 987. currentPosition is changed in place and pushed only
     * if something differs.
     */
    private void setResizedViewPosition() {
        LorveraLogController.debug("[LorveraBannerView] setResizedViewPosition");
        int w = resizeProperties.width;
        int h = resizeProperties.height;
        int x = resizeProperties.offsetX;
        int y = resizeProperties.offsetY;
        int dw = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,w,displayMetrics);
        int dh = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,h,displayMetrics);
        int dx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,x,displayMetrics);
        int dy = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,y,displayMetrics);
        x = dx+defaultPosition.left;
        y = dy+defaultPosition.top;
        if (x != currentPosition.left || y != currentPosition.top || dw != currentPosition.width() || dh != currentPosition.height()) {
            currentPosition.left = x;
            currentPosition.top = y;
            currentPosition.right = x + dw;
            currentPosition.bottom = y + dh;
            setCurrentPosition();
        }
    }

    @TargetApi(11)
    private void pauseWebView(WebView wv) {
        if (null != wv) {
            LorveraLogController.debug("[LorveraBannerView] pauseWebView " + wv.toString());
            // API 11 and later pause the WebView; older versions load about:blank instead, which
            // drops the loaded page.
            if (Build.VERSION.SDK_INT >= 11) {
                wv.onPause();
            } else {
                wv.loadUrl("about:blank");
            }
        }
    }

    /**
     * Runs when the page signals that its MRAID script finished loading. It marks the bridge ready
     * and sends the placement type and supported features. If a layout pass already happened, it
     * pushes sizes and positions and, for inline banners, sends the default state and ready
     * events; otherwise onLayoutChange does this after the first layout.
     */
    public void handleMRAIDBanner(){
        LorveraLogController.debug("[LorveraBannerView] handleMRAIDBanner");
        state = MRAID_LOADING;
        if (MRAID_LOADING == state) {
            mraidReady = true;
            String placementType = interstitial ? "interstitial" : "inline";
            String s = String.format("mraid.setPlacementType('%s');", placementType);
            evaluateMraidScript(s);
            setSupportedServices();
            if (layoutReady) {
                setScreenSize();
                setMaxSize();
                setCurrentPosition();
                setDefaultPosition();
                if (!interstitial) {
                    state = MRAID_DEFAULT;
                    fireStateChangeEvent();
                    fireReadyEvent();
                    if (viewable) {
                        fireViewableChangeEvent();
                    }
                }
            }
        }
    }

    /**
     * The command URL is parsed into a map whose "command" entry picks the handler. The parameter
     * key depends on the command: eventJSON for createCalendarEvent, useCustomClose for
     * useCustomClose and url for the rest. playVideo and storePicture throw, and unknown commands
     * are ignored. Every exception, including parse errors in the property setters, is caught and
     * logged, so a bad command leaves the earlier state in place.
     */
    public void handleMRAIDBannerEvent(String event){
        LorveraLogController.debug("[LorveraBannerView] handleMRAIDBannerEvent event : "+event);
        Map<String, String> parameters = new LorveraMRAIDHelper().parseCommandUrl(event);
        String command = parameters.get("command");
        String[] closeAndResize = {"close", "resize"};
        String[] createCalendarEventAndExpandAndOpenAndplayVideoAndStorePictureAnduseCustomClose = {"createCalendarEvent", "expand", "open", "playVideo", "storePicture", "useCustomClose"};
        String[] setOrientationPropertiesAndSetResizeProperties = {"setOrientationProperties", "setResizeProperties"};
        try {
            if (Arrays.asList(closeAndResize).contains(command)){
                String methodName = command;
                if(methodName.equals("close")){
                    closeMraid();
                }else if(methodName.equals("resize")){
                    resizeMraid();
                }
            } else if (Arrays.asList(createCalendarEventAndExpandAndOpenAndplayVideoAndStorePictureAnduseCustomClose).contains(command)) {
                String param = parameters.get(command.equals("createCalendarEvent")?"eventJSON":command.equals("useCustomClose")?"useCustomClose":"url");
                if(command.equals("createCalendarEvent")){
                    handleCreateCalendarEvent(param);
                }else if(command.equals("expand")){
                    handleExpand(param);
                }else if(command.equals("open")){
                    handleOpen(param);
                }else if(command.equals("playVideo")){
                    throw new Exception(command+ " is not support in this version");
                }else if(command.equals("storePicture")){
                    throw new Exception(command+ " is not support in this version");
                }else if(command.equals("useCustomClose")){
                    setCustomCloseEnabled(param);
                }
            } else if (Arrays.asList(setOrientationPropertiesAndSetResizeProperties).contains(command)) {
                if(command.equals("setOrientationProperties")){
                    setOrientationProperties(parameters);
                }else if(command.equals("setResizeProperties")){
                    setResizeProperties(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LorveraLogController.debug("[LorveraBannerView] handleLorveraBannerEvent Exception event : "+event);
        }
    }

    public void handleLorveraBannerEvent(String event) {
        LorveraLogController.debug("[LorveraBannerView] handleLorveraBannerEvent event : "+event);
        if(event.equals("lorvera://onMraidFinish")){
            handleMRAIDBanner();
        }
    }

    // r e s i z e

    private void removeResizeView() {
        // Only drops the reference; the button view is not detached from its parent here.
        LorveraLogController.debug("[LorveraBannerView] removeResizeView");
        resizeCloseButton = null;
    }

    /**
     * The web view must already be detached, as handleExpand does. The state becomes expanded
     * first, so setCloseRegionPosition sizes the close area at 30 dp, and forceFullScreen saves
     * the window flags before the container is added. pendingFullScreenLayout makes the web view's
     * next layout send the expanded state; an interstitial sends default at once instead.
     */
    private void moveWebViewToFullScreen(WebView wv) {
        if (!interstitial) {
            state = MRAID_EXPANDED;
        }
        applyOrientationProperties();
        forceFullScreen();
        fullScreenContainer = new RelativeLayout(rootActivity);
        fullScreenContainer.addView(wv);
        addResizeCloseButton(fullScreenContainer);
        setCloseRegionPosition(fullScreenContainer);
        rootActivity.addContentView(
                fullScreenContainer,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        pendingFullScreenLayout = true;
        resizeWebView(webView);
        if (interstitial) {
            layoutReady = true;
            state = MRAID_DEFAULT;
            fireStateChangeEvent();
        }
        if(lorveraControllerListener!=null) {
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController,true);
        }
    }
    /**
     * Only the height follows the resize properties, changed from dp into pixels, e.g. 250 dp at
     * density 3.0 gives 750 px; the width stays the banner width. The stored height field is left
     * alone, so closeFromResized can return to it.
     */
    private void resizeToResizeProperties(){
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int reWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,resizeProperties.width,displayMetrics);
                int reHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,resizeProperties.height,displayMetrics);
                webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                webLayoutParams.width = width;
                webLayoutParams.height = reHeight;
                bannerLayoutParams.width = width;
                bannerLayoutParams.height = reHeight;
                resizeBannerWithMRAID(width, reHeight);
                if(webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(VISIBLE);
                }
            }
        });
    }
    /**
     * Makes the web view fill its new container; with a null argument it falls back to the field's
     * web view. The change is posted to the UI thread.
     */
    private void resizeWebView(final WebView wv) {
        LorveraLogController.debug("[LorveraBannerView] resizeWebview");
        try{
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wv != null) {
                        wv.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
                    } else {
                        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }catch(Exception e){
            LorveraLogController.error("[LorveraBannerView] resizeWebview Exception : "+e.toString());
        }
    }

    /**
     * Saves the FULLSCREEN and FORCE_NOT_FULLSCREEN flags, and whether the action bar was showing,
     * before changing anything, so restoreFullScreen can undo only what was changed. Without an
     * action bar, the parent of the title view is hidden instead; a missing title view is skipped.
     */
    @TargetApi(11)
    private void forceFullScreen() {
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen");
        Activity activity = rootActivity;
        Window window = activity.getWindow();
        int flags = window.getAttributes().flags;
        wasFullScreen = (0 != (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
        wasForceNotFullScreen = (0 != (flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        originalTitleBarVisibility = -9;
        boolean haveActionBar = false;
        if (Build.VERSION.SDK_INT >= 11) {
            ActionBar actionBar = activity.getActionBar();
            if (null != actionBar) {
                actionBarShowing = actionBar.isShowing();
                actionBar.hide();
                haveActionBar = true;
            }
        }
        if (!haveActionBar) {
            titleBar = null;
            try {
                titleBar = (View)(activity.findViewById(android.R.id.title).getParent());
            } catch (NullPointerException ex) {
            }
            if (null != titleBar) {
                originalTitleBarVisibility = titleBar.getVisibility();
                titleBar.setVisibility(View.GONE);
            }
        }
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : isFullScreen = " + wasFullScreen);
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : isForceNotFullScreen = " + wasForceNotFullScreen);
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : isActionBarShowing = " + actionBarShowing);
        LorveraLogController.debug("[LorveraBannerView] forceFullScreen : origTitleBarVisibility = " +
                LorveraMRAIDHelper.getVisibilityString(originalTitleBarVisibility));
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Set only when the window was not full screen before, because only then does the switch
        // cause extra layout passes that must be ignored.
        forcingFullScreen = !wasFullScreen;
    }

    /**
     * Any earlier resize button is detached from the given container and released before a new
     * transparent one is made. Its visibility follows customCloseEnabled, and it is added last to
     * the container. A click runs the MRAID close.
     */
    private void addResizeCloseButton(View overlaycontainer) {
        if (resizeCloseButton != null) {
            resizeCloseButton.setVisibility(View.INVISIBLE);
            ((ViewGroup)overlaycontainer).removeView(resizeCloseButton);
            resizeCloseButton.setOnClickListener(null);
            resizeCloseButton = null;
        }
        resizeCloseButton = new LorveraImageButton(rootActivity, 16, 16, LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
        resizeCloseButton.setBackgroundColor(Color.TRANSPARENT);
        resizeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMraid();
            }
        });
        if (!customCloseEnabled) {
            showCloseButton();
        } else {
            hideCloseButton();
        }
        ((ViewGroup)overlaycontainer).addView(resizeCloseButton);
    }
    /**
     * Boolean.parseBoolean is true only for "true", ignoring case, so null or any other text turns
     * custom close off. The button is shown or hidden only when the value actually changes.
     */
    private void setCustomCloseEnabled(String value) {
        LorveraLogController.debug("[LorveraBannerView] useCustomClose " + value);
        boolean enabled = Boolean.parseBoolean(value);
        if (customCloseEnabled != enabled) {
            customCloseEnabled = enabled;
            if (enabled) {
                hideCloseButton();
            } else {
                showCloseButton();
            }
        }
    }
    /**
     * In the resized state the image goes to the top-right corner of the button; in any other
     * state it is centred. The button is then made visible.
     */
    private void showCloseButton() {
        if (resizeCloseButton != null) {
            if (state == MRAID_RESIZED) {
                Drawable drawable = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), CLOSE_BUTTON_IMAGE_BASE64);
                resizeCloseButton.updateImage(drawable);
                resizeCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT);
            } else {
                Drawable drawable = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), CLOSE_BUTTON_IMAGE_BASE64);
                resizeCloseButton.updateImage(drawable);
                resizeCloseButton.updateImagePosition(LorveraImageButton.LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_CENTER);
            }
            resizeCloseButton.setVisibility(View.VISIBLE);
            bringToFront(resizeCloseButton);
        }
    }
    private void bringToFront(View view) {
        ViewParent viewParent = view.getParent();
        if (null != viewParent) {
            ViewGroup viewGroup = (ViewGroup)viewParent;
            viewGroup.removeView(view);
            viewGroup.addView(view, 0);
        }
    }
    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    private void hideCloseButton() {
        if (resizeCloseButton != null) {
            LorveraLogController.debug("[LorveraBannerView] removeDefaultCloseButton");
            resizeCloseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The close area is 30 dp square when resized or expanded and 0×0 in other states. In the
     * full-screen container it sits top-right. In a layout whose parent is this view,
     * customClosePosition picks one horizontal and one vertical rule, e.g. bottom-left gives
     * ALIGN_PARENT_LEFT plus ALIGN_PARENT_BOTTOM. Other layouts get no rules. addResizeCloseButton
     * must run first, since the button is read here.
     */
    private void setCloseRegionPosition(View layout) {
        int s = 0;
        if (state == MRAID_RESIZED) {
            s = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,displayMetrics);
        } else if (state == MRAID_EXPANDED) {
            s = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,displayMetrics);
        }
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(s, s);
        if (layout == fullScreenContainer) {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else if (layout.getParent() == this) {
            switch (resizeProperties.customClosePosition) {
                case MRAIDResizeProperties.CLOSE_POSITION_TOP_LEFT:
                case MRAIDResizeProperties.CLOSE_POSITION_BOTTOM_LEFT:
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    break;
                case MRAIDResizeProperties.CLOSE_POSITION_TOP_CENTER:
                case MRAIDResizeProperties.CLOSE_POSITION_CENTER:
                case MRAIDResizeProperties.CLOSE_POSITION_BOTTOM_CENTER:
                    buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    break;
                case MRAIDResizeProperties.CLOSE_POSITION_TOP_RIGHT:
                case MRAIDResizeProperties.CLOSE_POSITION_BOTTOM_RIGHT:
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    break;
                default:
                    break;
            }
            switch (resizeProperties.customClosePosition) {
                case MRAIDResizeProperties.CLOSE_POSITION_TOP_LEFT:
                case MRAIDResizeProperties.CLOSE_POSITION_TOP_CENTER:
                case MRAIDResizeProperties.CLOSE_POSITION_TOP_RIGHT:
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    break;
                case MRAIDResizeProperties.CLOSE_POSITION_CENTER:
                    buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    break;
                case MRAIDResizeProperties.CLOSE_POSITION_BOTTOM_LEFT:
                case MRAIDResizeProperties.CLOSE_POSITION_BOTTOM_CENTER:
                case MRAIDResizeProperties.CLOSE_POSITION_BOTTOM_RIGHT:
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    break;
                default:
                    break;

            }
        }
        resizeCloseButton.setLayoutParams(buttonParams);
    }

    // s e t    o r i e n t a t i o n

    private void applyOrientationProperties() {
        LorveraLogController.debug("[LorveraBannerView] applyOrientationProperties " +
                (orientationProperties.allowOrientationChange ? "true" : "false") + " " + orientationProperties.forceOrientationString());
        Activity activity = rootActivity;
        int currentOrientation = getResources().getConfiguration().orientation;
        // Configuration orientation is turned into an ActivityInfo constant, so it can be compared
        // with requested orientations below.
        currentOrientation = (currentOrientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LorveraLogController.debug("[LorveraBannerView] currentOrientation " +
                (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
        // forceOrientation: 0 = portrait, 1 = landscape, otherwise none
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Forced portrait stays portrait and forced landscape gives landscape. With no forced
        // value, allowing changes gives UNSPECIFIED; otherwise the current orientation is locked,
        // e.g. a landscape device with allowOrientationChange false is locked to landscape.
        if (orientationProperties.forceOrientation != MRAIDOrientationProperties.FORCE_ORIENTATION_PORTRAIT) {
            if (orientationProperties.forceOrientation == MRAIDOrientationProperties.FORCE_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (orientationProperties.allowOrientationChange) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            } else if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != currentOrientation) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
        activity.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Resets the requested orientation only if it differs from the one captured at construction,
     * so an unchanged activity gets no extra call.
     */
    private void restoreOriginalOrientation() {
        LorveraLogController.debug("[LorveraBannerView] restoreOriginalOrientation");
        Activity activity = rootActivity;
        if (activity.getRequestedOrientation() != originalOrientation) {
            activity.setRequestedOrientation(originalOrientation);
        }
    }


    // M R A I D   C o m m a n d s

    private void closeMraid(){
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event close() ");
        // The decision is posted to the main handler, so it runs on the UI thread and reads the
        // state after the work already queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An inline banner in DEFAULT has nothing to close. An interstitial in DEFAULT
                // goes through closeFromExpanded and ends up HIDDEN.
                if (MRAID_HIDDEN == state || MRAID_LOADING == state || (MRAID_DEFAULT == state && !interstitial) ) {
                    // nothing to close
                } else if (MRAID_DEFAULT == state || MRAID_EXPANDED == state) {
                    closeFromExpanded();
                } else if (MRAID_RESIZED == state) {
                    closeFromResized();
                }
            }
        });
    }

    /**
     * The state becomes resized first, so the close button gets its resize image and its 30 dp
     * size. The new height is applied on the UI thread, and the state event and resize
     * notification are posted after it. No current state or property check is made before
     * resizing.
     */
    private void resizeMraid(){
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event resize() ");
        state = MRAID_RESIZED;
        addResizeCloseButton(bannerLayout);
        setCloseRegionPosition(bannerLayout);
        resizeToResizeProperties();
        handler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
                notifyResizeBanner();
            }
        });
    }

    /**
     * Expands only when no URL is given: an interstitial only from loading, an inline banner from
     * default or resized. The web view is detached from its current parent before moving to full
     * screen; from the resized state the resize button reference is dropped as well.
     */
    private void handleExpand(String url) {
        LorveraLogController.debug( "[LorveraBannerView] MRAID Banner event expand() ");
        if ((!interstitial || state == MRAID_LOADING) &&
                (interstitial || state == MRAID_DEFAULT || state == MRAID_RESIZED) &&
                TextUtils.isEmpty(url)) {
            if(interstitial || state == MRAID_DEFAULT){
                if (null != webView.getParent()) {
                    ((ViewGroup)webView.getParent()).removeView(webView);
                } else {
                    removeView(webView);
                }
            }
            else if( state == MRAID_RESIZED){
                if (null != webView.getParent()) {
                    ((ViewGroup)webView.getParent()).removeView(webView);
                }
                removeResizeView();
            }
            moveWebViewToFullScreen(webView);
        }
    }

    private void handleOpen(String url) {
        LorveraLogController.debug( "[LorveraBannerView] MRAID Banner event open() ");
        ((LorveraBannerWebViewClient)webViewClient).openUrl(url);
        closeMraid();
    }

    private void handleCreateCalendarEvent(String eventJSON) {
        LorveraLogController.debug( "[LorveraBannerView] MRAID Banner event createCalendarEvent() ");
        LorveraMRAIDHelper.createCalendarEvent(rootActivity, eventJSON);
    }

    /**
     * An interstitial in default goes to hidden; an expanded or resized banner goes back to
     * default. closePending makes the next layout reset the current position to the default one.
     * The container is removed at once, while the orientation and window restore and the state
     * event are posted to the main handler; the web view then goes back into the banner layout and
     * the listener is told.
     */
    private void closeFromExpanded() {
        LorveraLogController.debug("[LorveraBannerView] closeFromExpanded() ");
        if (MRAID_DEFAULT == state && interstitial) {
            state = MRAID_HIDDEN;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fireStateChangeEvent();
                }
            });
        } else if (MRAID_EXPANDED == state || MRAID_RESIZED == state) {
            state = MRAID_DEFAULT;
        }
        closePending = true;
        fullScreenContainer.removeAllViews();
        ((FrameLayout)rootActivity.findViewById(android.R.id.content)).removeView(fullScreenContainer);
        fullScreenContainer = null;
        resizeCloseButton = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                restoreOriginalOrientation();
                restoreFullScreen();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
            }
        });

        bannerLayout.addView(webView);

        if(lorveraControllerListener != null) {
            lorveraControllerListener.willShowingTheFullScreenLayout(lorveraController, false);
        }
    }

    /**
     * Returns to the default state and to the stored height, which the resize left unchanged, and
     * hides the resize button. mraid.close() is then injected into the page, and the state event
     * and resize notification are posted afterwards.
     */
    private void closeFromResized() {
        LorveraLogController.debug("[LorveraBannerView] closeFromResized() ");
        state = MRAID_DEFAULT;
        closePending = true;
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                bannerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                webLayoutParams.width = width;
                webLayoutParams.height = height;
                bannerLayoutParams.width = width;
                bannerLayoutParams.height = height;
                resizeBannerWithMRAID(width, height);
                if(webView != null) {
                    webView.setLayoutParams(webLayoutParams);
                    setLayoutParams(bannerLayoutParams);
                    webView.setVisibility(VISIBLE);
                }
                if(resizeCloseButton!=null)
                    resizeCloseButton.setVisibility(View.INVISIBLE);
            }
        });
        evaluateMraidScript("mraid.close()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                fireStateChangeEvent();
                notifyResizeBanner();
            }
        });

    }
    /**
     * Undoes forceFullScreen using the saved values: FULLSCREEN is cleared only if the window did
     * not have it before, and FORCE_NOT_FULLSCREEN is added back only if it had it. The action bar
     * is shown again if it was showing; otherwise the title bar gets its saved visibility.
     */
    @TargetApi(11)
    private void restoreFullScreen() {
        Activity activity = rootActivity;
        Window window = activity.getWindow();
        if (!wasFullScreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (wasForceNotFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >=11 && actionBarShowing) {
            activity.getActionBar().show();
        } else if (null != titleBar) {
            titleBar.setVisibility(originalTitleBarVisibility);
        }
    }
    private void setOrientationProperties(Map<String, String> properties) {
        // A missing allowOrientationChange parses as false, since Boolean.parseBoolean(null)
        // returns false.
        boolean allowOrientationChange = Boolean.parseBoolean(properties.get("allowOrientationChange"));
        String forceOrientation = properties.get("forceOrientation");
        LorveraLogController.debug("[LorveraBannerView] MRAID Banner event setOrientationProperties() " + allowOrientationChange + " " + forceOrientation);
        if (orientationProperties.allowOrientationChange != allowOrientationChange ||
                orientationProperties.forceOrientation != MRAIDOrientationProperties.forceOrientationFromString(forceOrientation)) {
            orientationProperties.allowOrientationChange = allowOrientationChange;
            orientationProperties.forceOrientation = MRAIDOrientationProperties.forceOrientationFromString(forceOrientation);
            // Applied at once only to interstitials or an expanded banner; otherwise the values
            // wait for the next expand, where moveWebViewToFullScreen applies them.
            if (interstitial || MRAID_EXPANDED == state) {
                applyOrientationProperties();
            }
        }
    }
    /**
     * All four numeric keys must be present and numeric: Integer.parseInt throws on null or text,
     * and handleMRAIDBannerEvent catches it, leaving the earlier properties unchanged. Nothing
     * changes on screen here; the values are used by the next resize command.
     */
    private void setResizeProperties(Map<String, String> properties) {
        LorveraLogController.debug( "[LorveraBannerView] MRAID Banner event setResizeProperties() : "+properties );
        int width = Integer.parseInt(properties.get("width"));
        int height = Integer.parseInt(properties.get("height"));
        int offsetX = Integer.parseInt(properties.get("offsetX"));
        int offsetY = Integer.parseInt(properties.get("offsetY"));
        String customClosePosition = properties.get("customClosePosition");
        boolean allowOffscreen = Boolean.parseBoolean (properties.get("allowOffscreen"));
        LorveraLogController.debug("[LorveraBannerView] setResizeProperties()" + width + " " + height + " " + offsetX + " " + offsetY + " " + customClosePosition + " " + allowOffscreen);
        // Each value is passed through LorveraMRAIDHelper.getResizedValue together with the full
        // property map and the display metrics.
        resizeProperties.width = LorveraMRAIDHelper.getResizedValue(width, properties, displayMetrics);
        resizeProperties.height = LorveraMRAIDHelper.getResizedValue(height, properties, displayMetrics);
        resizeProperties.offsetX = LorveraMRAIDHelper.getResizedValue(offsetX, properties, displayMetrics);
        resizeProperties.offsetY = LorveraMRAIDHelper.getResizedValue(offsetY, properties, displayMetrics);
        resizeProperties.customClosePosition = MRAIDResizeProperties.customClosePositionFromString(customClosePosition);
        resizeProperties.allowOffscreen = allowOffscreen;
    }

    /**
     * Mutable pixel width and height pair; the calculate methods compare it field by field to
     * notice a change.
     */
    private final class Size {
        public int width;
        public int height;
    }

}
