/*
 * Installed by TmbMainAppConfig.init into WebViewFragmentFactory.Instance; each method passes its
 * arguments unchanged to the matching static builder of WebViewFragment.
 */
package com.branerex.factory;

import androidx.fragment.app.Fragment;

import com.branerex.enums.WebViewFragmentMode;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.model.TmbUrl;

/**
 * The app's web pages are plain WebViewFragments.
 */
public class MainWebViewFragmentFactory implements WebViewFragmentFactory {

    @Override
    public Fragment fragmentWithUrl(String url) {
        return WebViewFragment.fragmentWithUrl(url);
    }

    @Override
    public Fragment fragmentWithUrlAndTitle(TmbUrl tmbUrl, String title, boolean pushForLink, WebViewFragmentMode mode) {
        return WebViewFragment.fragmentWithUrlAndTitle(tmbUrl, title, pushForLink, mode);
    }
}
