/*
 * Hosts a general web page inside the app and hands nearly all of its work to a WebViewFragHelper.
 * The helper is created in onAttach when an activity is present and is released in onDetach.
 * Lifecycle, menu, back and title calls are passed to it only while it exists. The factories store
 * the start data in the arguments Bundle: a URL with title and link mode, inline HTML with a base
 * URL, or a TmbUrl with an API URL. A separate ad controller is asked for popups and banners and
 * is cleared when the view is destroyed.
 */
package com.branerex.fragment.web;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.branerex.enums.WebViewFragmentMode;
import com.branerex.fragment.TmbFragment;
import com.branerex.helper.TmbWebViewClient;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.helper.frag.WebViewFragHelper;
import com.branerex.model.TmbUrl;
import com.branerex.view.anim.EndPointFrag;

/**
 * 일반 웹페이지를 로딩하기 위한 Fragment 이다.
 */
public class WebViewFragment extends TmbFragment implements EndPointFrag, TmbWebViewClient.WebFrag {

    private WebViewFragHelper mWebViewFragHelper;
    /**
     * Every use checks for null, so the popup, banner and cleanup calls do nothing while no
     * controller is set.
     */
    private TmbAdController mAdController;

    public static WebViewFragment fragmentWithUrl(String webUrl) {
        // Passes an empty title, which the next factory turns into "Web", with pushForLink off and
        // NORMAL mode.
        return fragmentWithUrlAndTitle(new TmbUrl(webUrl), "", false, WebViewFragmentMode.NORMAL);
    }

    /**
     * @param webTmbUrl start URL
     * @param title 화면타이틀 (비어 있으면 "Web")
     */
    public static WebViewFragment fragmentWithUrlAndTitle(TmbUrl webTmbUrl, String title,
                                                          boolean pushForLink, WebViewFragmentMode mode) {

        // A null, empty or blank title such as "   " becomes "Web".
        title = (title == null || title.trim().length() <= 0) ? "Web" : title;
        Bundle arguments = new Bundle();
        arguments.putSerializable("tmb_url", webTmbUrl);
        arguments.putString("title", title);
        arguments.putBoolean("pushForLink", pushForLink);
        arguments.putSerializable("mode", mode);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    public static WebViewFragment fragmentWithHtml(String html, String baseUrl, WebViewFragmentMode mode) {
        // Unlike the URL factories, this stores no "tmb_url" and no "title", only the markup, its
        // base URL and the mode.
        Bundle arguments = new Bundle();
        arguments.putString("html", html);
        arguments.putString("base_url", baseUrl);
        arguments.putSerializable("mode", mode);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static WebViewFragment fragmentWithTmbUrlAndHtmlUrl(TmbUrl tmbUrl, String url, WebViewFragmentMode mode) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("tmb_url", tmbUrl);
        arguments.putString("api_url", url);
        arguments.putSerializable("mode", mode);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void requestPopup() {
        super.requestPopup();

        if (mAdController != null) {
            mAdController.requestPopup();
        }
    }

    @Override
    public void refreshBanner() {
        super.refreshBanner();

        if (mAdController != null) {
            mAdController.refreshBanners();
        }
    }

    @Override
    public String getTitle() {
        if (mWebViewFragHelper != null) {
            return mWebViewFragHelper.getTitle();
        }
        // Gives an empty title before attach or after detach, when no helper exists.
        return "";
    }

    public WebViewFragmentMode getMode() {
        if (mWebViewFragHelper != null) {
            return mWebViewFragHelper.getMode();
        } else {
            // Falls back to NORMAL when no helper exists, matching the default mode of
            // fragmentWithUrl.
            return WebViewFragmentMode.NORMAL;
        }
    }


    @Override
    protected int softInputMode() {
        // The window resizes when the soft keyboard opens, so fields in the page can stay above
        // it.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }


    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.WEB);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The helper is only built once an activity is known; if none is, the view and every
        // delegated call below are skipped.
        if (mActivity != null) {
            mWebViewFragHelper = new WebViewFragHelper(this);
            mWebViewFragHelper.onAttach(mActivity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mWebViewFragHelper != null) {
            mWebViewFragHelper.onDetach();
            // Clearing the field makes the later getTitle and getMode calls use their fallbacks.
            mWebViewFragHelper = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null here creates the fragment with no view, both while the back stack is
        // being reset and when there is no helper.
        if (isResettingBackStack()) {
            return null;
        }

        if (mWebViewFragHelper == null) {
            return null;
        }

        return mWebViewFragHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mLogger.debug("onDestroyView()");

        if (mAdController != null) {
            // Ads are removed and the controller is dropped before the helper tears down its view.
            mAdController.removeAllAds();
            mAdController = null;
        }

        if (mWebViewFragHelper != null) {
            mWebViewFragHelper.onDestroyView();
        }
    }

    @Override
    public void onStart() {
        mLogger.debug("onStart()");
        super.onStart();

        if (mWebViewFragHelper != null) {
            mWebViewFragHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mWebViewFragHelper != null) {
            mWebViewFragHelper.onStop();
        }

        if (mAdController != null) {
            // Any popup ad is taken down once the fragment is stopped.
            mAdController.removePopupAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWebViewFragHelper != null) {
            mWebViewFragHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mWebViewFragHelper != null) {
            mWebViewFragHelper.onPause();
        }
    }


    @Override
    public boolean onBackPressed() {
        mEventLogger.debug("onBackPressed()");

        if (mWebViewFragHelper != null) {
            // The helper gets the first chance to use the back press; only when it declines does
            // the base class handle it.
            if (mWebViewFragHelper.onBackPressed()) {
                return true;
            }
        }

        return super.onBackPressed();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (mWebViewFragHelper != null) {
            mWebViewFragHelper.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (mWebViewFragHelper != null) {
            // The helper's return value is ignored and true is returned for every item.
            mWebViewFragHelper.onOptionsItemSelected(menuItem);
        }

        return true;
    }

}
