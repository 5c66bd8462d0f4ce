/*
 * Routes links tapped in a WebView into the app: each URL becomes a TmbUrl, then a TmbPack, then a
 * fragment from FragmentFactory, which is pushed onto the current BaseActivity. A link whose
 * fragment is a WebFrag is left to the WebView to load when mPushForLink is false; every other
 * link is consumed, so the WebView never loads it itself. Page start and finish are only logged.
 */
package com.branerex.helper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.branerex.activity.BaseActivity;
import com.branerex.factory.FragmentFactory;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

public class TmbWebViewClient extends WebViewClient {
    private TmbLogger mLogger;
    protected boolean mPushForLink;

    /**
     * Empty marker; shouldOverrideUrlLoading checks fragments for it with instanceof.
     */
    public static interface WebFrag {
    }

    public TmbWebViewClient(boolean pushForLink) {
        mLogger = TmbLogger.getInstance(TmbWebViewClient.class.getSimpleName());
        mPushForLink = pushForLink;
    }

    public TmbWebViewClient() {
        this(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String urlStr) {
        mLogger.debug("shouldOverrideUrlLoading(), url: %s", urlStr);

        TmbUrl url = new TmbUrl(urlStr);
        TmbPack pack = TmbPack.initWithTmbUrl(url);
        Fragment frag = FragmentFactory.Instance.get().getFragmentWithPack(pack);

        if (frag != null) {
            if (frag instanceof WebFrag && !mPushForLink) {
                return false;
            }

            // With no current activity, or no fragment for the URL, the link is still consumed and
            // nothing opens.
            BaseActivity activity = BaseActivity.sCurrentActivity;
            if (activity != null) {
                activity.onFragment(frag, false);
            }
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
        mLogger.debug("onPageStarted(), url: %s", urlStr);
    }

    @Override
    public void onPageFinished(WebView view, String urlStr) {
        mLogger.debug("onPageFinished(), url: %s", urlStr);
    }

}
