/*
 * A base listener whose banner, in-app browser, sound and resize callbacks all do nothing, so a
 * subclass overrides only the events it needs. Each callback receives the banner view it concerns.
 * openInternalCallback also receives the URL, and lorveraBannerIsReadyChangeSoundSettings receives
 * a flag instead of a view.
 */
package com.lorvera.sdk.manager;

import android.view.View;

public class LorveraManagerListener {

    public void didLoadBanner(View bannerView) {
    }

    public void willShowBanner(View bannerView) {
    }

    public void didShowBanner(View bannerView) {
    }

    public void willHideBanner(View bannerView) {
    }

    public void didHideBanner(View bannerView) {
    }

    public void openNoAdCallback(View bannerView) {
    }

    public void didClick(View bannerView) {
    }

    public void didLoadFailed(View bannerView) {
    }

    public void openInternalCallback(View bannerView, String url) {
    }

    public void willShowInAppBrowser(View bannerView) {
    }

    public void didShowInAppBrowser(View bannerView) {

    }

    public void wilLCloseInAppBrowser(View bannerView) {
    }

    public void didCloseInAppBrowser(View bannerView) {

    }

    public void lorveraBannerIsReadyChangeSoundSettings(boolean isSoundEnable) {
    }

    public void onResizeBanner(View lorveraBannerView) {
    }
}
