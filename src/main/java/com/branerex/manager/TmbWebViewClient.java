/*
 * Intercepts link clicks in a WebView and routes them to native fragments. Each URL is turned into
 * a TmbPack and looked up in the main fragment factory. Native fragments are always pushed, while
 * web-view fragments are pushed only when pushForLink is set.
 */
package com.branerex.manager;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branerex.activity.TmbActivity;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbPack;
import com.branerex.util.TmbLogger;

/**
 * For TmbPack url, it will try to push the correct fragment with bundle arguments.
 * 
 * Urls without a matching fragment are not loaded in the web view.
 * 
 */
public class TmbWebViewClient extends WebViewClient {
    private TmbLogger mLogger = TmbLogger.getInstance("TmbWebViewClient");
    
    private TmbActivity mActivity;

    /**
     * When false, links that would open another web-view fragment load in this same WebView.
     */
    private boolean mPushForLink;
    
    public TmbWebViewClient(TmbActivity activity, boolean pushForLink){
        mActivity = activity;
        mPushForLink = pushForLink;
    }

    /**
     * By default, web links are pushed as new fragments.
     */
    public TmbWebViewClient(TmbActivity activity){
        this(activity, true);
    }
    
    /**
     * Returning true stops the WebView from loading. A native match is pushed; a web-view match is
     * pushed only with pushForLink, and otherwise false lets the WebView load it in place.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        mLogger.debug("shouldOverrideUrlLoading(), url: %s", url);
        
        boolean result = false;

        TmbUrl tmbUrl = new TmbUrl(url);
        TmbPack tmbPack = TmbPack.initWithUrl(tmbUrl);

        Fragment f = MainFragmentFactory.getFragmentWithPackStatic(tmbPack);
        
        if(f != null){
            
            if(!(f instanceof WebViewFragment) || mPushForLink){
                result = true;
                mActivity.onFragment(f, false);
            }
        }else{
            result = true;
        }

        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mLogger.debug("onPageStarted(), url: %s", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mLogger.debug("onPageFinished(), url: %s", url);

    }
}
