package com.lorvera.sdk.inapp.view;

import android.content.Context;

import com.lorvera.sdk.core.view.LorveraWebView;

/**
 * Browser-specific web view type; adds no behaviour over LorveraWebView.
 */
public class LorveraBrowserWebView extends LorveraWebView {

    public LorveraBrowserWebView(Context context) {
        super(context);
    }
}
