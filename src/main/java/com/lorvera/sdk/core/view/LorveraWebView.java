package com.lorvera.sdk.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Base web view of the SDK's banner, popup and in-app browser views. Its settings and clients are
 * applied by LorveraWebViewMaker and the makers beside it.
 */
public class LorveraWebView extends WebView {

    public LorveraWebView(Context context) {
        super(context);
    }

    public LorveraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
