/*
 * Drives a fragment that shows web content in a WebView placed inside a RequestView, with the
 * fragment forwarding its lifecycle, back-press and menu callbacks here. onAttach reads the
 * fragment arguments, onCreateView builds the WebView (or takes the static sHardCodeWebView) and
 * attaches its clients, and the first onStart runs performRequest. Content comes from inline HTML
 * in the arguments, from an API GET whose HTML body is shown and stored in URLCacheOpenHelper
 * (with the stored copy as fallback on failure), or from a plain URL load. Toolbar back, next and
 * reload items follow the WebView's history after each navigation.
 */
package com.branerex.helper.frag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branerex.activity.BaseActivity;
import com.branerex.common.TmbApp;
import com.branerex.enums.WebViewFragmentMode;
import com.branerex.foundation.R;
import com.branerex.fragment.BaseFragment;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.helper.TmbWebViewClient;
import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.util.GPS;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.ViewUtils;
import com.branerex.view.TmbToolbar;
import com.branerex.view.request.RequestView;

public class WebViewFragHelper {
    private BaseActivity mActivity;
    private TmbConnectionHelper mTmbConnectionHelper;
    private RequestView mRequestView;
    private WebView mWebView;
    /**
     * Stays NORMAL unless the arguments carry a non-null "mode"; TITLE and LOGO change page-finish
     * and back-press behaviour.
     */
    private WebViewFragmentMode mMode = WebViewFragmentMode.NORMAL;
    private String title;
    private boolean mPushForLink;
    /**
     * Null until onAttach, GPS.NotFound when the arguments lack a "gps" key, and still null if the
     * fragment has no arguments at all.
     */
    protected GPS gps = null;
    private URLCacheOpenHelper urlCacheOpenHelper = null;

    /**
     * Holds the inline HTML from the arguments, but showHtml also overwrites it, so once anything
     * has been shown a retry through performRequest reloads that HTML instead of requesting again.
     */
    private String mHtml;
    private String mBaseUrl; // use with mHtml

    private BaseFragment mFragment;
    /**
     * Makes onStart request only once per helper, so stopping and restarting the fragment does not
     * reload the page.
     */
    private boolean mIsRequested;

    public WebViewFragHelper(BaseFragment fragment) {
        mFragment = fragment;
    }

    /*
     * getters
     */
    public WebViewFragmentMode getMode() {
        return mMode;
    }
    /**
     * Gives the page title reported by the WebView, not the "title" argument, and an empty string
     * before onCreateView has made a WebView.
     */
    public String getTitle() {
        if (mWebView != null) {
            return mWebView.getTitle();
        } else {
            return "";
        }
    }

    /*
     * Fragment lifecycle
     */
    public void onAttach(Activity activity) {
        // The cast requires the host activity to be a BaseActivity; any other Activity raises
        // ClassCastException here.
        mActivity = (BaseActivity) activity;
        Bundle arguments = mFragment.getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
            mPushForLink = arguments.getBoolean("pushForLink", false);
            WebViewFragmentMode mode = (WebViewFragmentMode) arguments.getSerializable("mode");
            if (mode != null) {
                mMode = mode;
            }
            if (arguments.containsKey("gps"))
                gps = (GPS) arguments.getSerializable("gps");
            else
                gps = GPS.NotFound;
            mHtml = arguments.getString("html");
            mBaseUrl = arguments.getString("base_url");
        }
        urlCacheOpenHelper = URLCacheOpenHelper.getInstance();
    }

    public void onDetach() {
    }

    /**
     * Returns no view if onAttach has not supplied an activity yet.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mActivity == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.tmb_frag_webview, container, false);
        mRequestView = (RequestView) rootView.findViewById(R.id.webView_requestView);

        mTmbConnectionHelper = TmbConnectionHelper.getInstance();

        // WebView
        if (mWebView == null) {
            if (sHardCodeWebView != null) {
                mWebView = sHardCodeWebView;
            } else {
                mWebView = new WebView(mActivity);
                mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mWebView.getSettings().setBuiltInZoomControls(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mWebView.getSettings().setDisplayZoomControls(false);
                }
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                // Initial scale is in percent, so pages open at 10% and are then fitted by the
                // wide viewport.
                mWebView.setInitialScale(10);
                mWebView.getSettings().setAppCacheEnabled(true);
                // The app cache lives in the activity's cache directory, which the system may
                // clear.
                mWebView.getSettings().setAppCachePath(mActivity.getCacheDir().toString());
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }

        if (mRequestView != null) {
            // The WebView goes in as the RequestView's first child and is registered as the view
            // to reveal when showResult is called.
            mRequestView.addView(mWebView, 0);
            mRequestView.setResultView(mWebView);
            mRequestView.setOnRetryListener(new RequestView.OnRetryListener() {
                @Override
                public void onRetry() {
                    // Retry re-runs the whole request path, including the cache fallback for API
                    // pages.
                    performRequest();
                }
            });
        }

        // Only a WebView made by this helper gets clients and the user agent; a static WebView
        // keeps its own and is shown after a fixed 1000 ms of loading view. Once onDestroyView
        // clears the static field, the same kept WebView passes this test on the next onCreateView
        // and gets the clients.
        if (mWebView != sHardCodeWebView) {
            mWebView.setWebViewClient(new TmbWebViewClient(mPushForLink) {
                String mPreviousUrl;
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Flushes cookies to storage after each finished page so a session set by the
                    // page survives the process.
                    CookieSyncManager.getInstance().sync();
                    if (mRequestView != null) {
                        mRequestView.showResult();
                    }
                    // In TITLE mode the toolbar takes the fragment's title once each page
                    // finishes.
                    if (mMode == WebViewFragmentMode.TITLE) {
                        TmbToolbar toolbar = mFragment.getTmbToolbar();
                        if (toolbar != null) {
                            toolbar.setTitle(mFragment.getTitle());
                        }
                    }
                    mPreviousUrl = url;
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);

                    // Called for every history change, including in-page navigation, so the back
                    // and next items stay in step with the WebView.
                    updateMenuItem();
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient());
            onSetupUserAgent();
        } else {
            if (mRequestView != null) {
                mRequestView.showLoading();
            }
            mWebView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mRequestView != null) {
                        mRequestView.showResult();
                    }
                }
            }, 1000);
        }

        return rootView;
    }

    public void onDestroyView() {
        // Dropping the helper also makes performRequest skip the API branch until onCreateView
        // fetches it again.
        if (mTmbConnectionHelper != null) {
            mTmbConnectionHelper.stop();
            mTmbConnectionHelper = null;
        }
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.stopLoading();
            // The WebView stays referenced in mWebView for reuse; only its parent link and clients
            // are removed.
            ViewUtils.removeParent(mWebView);
        }
        mRequestView = null;
        // Clearing the shared field means later onCreateView calls, in any instance, build or keep
        // a normal WebView.
        sHardCodeWebView = null;
    }

    public void onStart() {
        if (!mIsRequested) {
            performRequest();
            mIsRequested = true;
        }
    }

    public void onStop() {
    }

    public void onResume() {
        // Cookie syncing runs only while the fragment is resumed; onPause stops it.
        CookieSyncManager.getInstance().startSync();
    }

    public void onPause() {
        CookieSyncManager.getInstance().stopSync();
    }

    /*
     * Callback
     */
    public boolean onBackPressed() {
        // LOGO mode never consumes back, so the fragment closes even with WebView history; other
        // modes step back through it first.
        if (mMode != WebViewFragmentMode.LOGO && mWebView != null && mWebView.canGoBack()) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        updateMenuItem();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_web_back) {
            goBack();
        } else if (itemId == R.id.action_web_next) {
            goNext();
        } else if (itemId == R.id.action_web_reload) {
            reload();
        }

        // Reports every item as handled, including ids other than the three web actions.
        return true;
    }

    /**
     * Prefers base_url over the fragment URL for the host check; the app's agent is appended only
     * for hosts TmbServer.isTmbDomain accepts.
     */
    private void onSetupUserAgent() {
        TmbUrl url = mFragment.getTmbUrl();
        String host = null;
        if (mBaseUrl != null) {
            host = Uri.parse(mBaseUrl).getHost();
        } else if (url != null) {
            host = Uri.parse(url.getAbsUrlString()).getHost();
        }
        if (host != null && TmbServer.isTmbDomain(host)) {
            if (mWebView != null) {
                mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " " + TmbApp.get().getUserAgent());
            }
        }
    }

    protected void showErrorLayout() {
        if (mRequestView != null) {
            // Shows the retry layout with the generic retry message; retry goes to performRequest.
            mRequestView.showRetry(mRequestView.getResources().getString(R.string.err_retry));
        }
    }

    protected void showHtml(String url, String html) {
        showHtml(url, html, false);
    }

    /**
     * isFromlocal true marks HTML that came from the cache, so it is not written back to it.
     */
    protected void showHtml(String url, String html, boolean isFromlocal) {
        if (mRequestView != null) {
            mRequestView.showResult();
        }
        if (mWebView != null) {
            mHtml = html;
            // The URL serves as the base for relative links; no history URL is given.
            mWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
        }
        if (isFromlocal == false && urlCacheOpenHelper != null)
            urlCacheOpenHelper.replace(url, html);
    }

    protected boolean showHtmlIfCached(String url) {
        if (urlCacheOpenHelper == null) return false;

        // An empty result counts as a miss.
        String html = urlCacheOpenHelper.select(url);
        if (html.length() > 0) {
            if (mWebView != null) {
                // Loads page resources from the WebView cache only; this mode remains set for
                // later loads in this WebView since nothing here switches it back.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
            showHtml(url, html, true);
            return true;
        } else {
            return false;
        }
    }

    protected void performRequest() {
        // A static WebView brings its own content, so no request is made for it.
        if (mWebView == sHardCodeWebView) {
            return;
        }
        if (mWebView != null) {
            // Inline HTML from the arguments takes priority over any URL from the fragment. With a
            // non-empty base URL, relative links resolve against it and the class name becomes the
            // history URL; otherwise it is loaded without a base URL.
            if (mHtml != null) {
                if (mBaseUrl != null && mBaseUrl.length() > 0) {
                    mWebView.loadDataWithBaseURL(mBaseUrl, mHtml, "text/html", "utf-8", getClass().getName());
                } else {
                    mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "utf-8", null);
                }
            } else {
                if (mRequestView != null) {
                    // Shows loading with the WebView visible beneath, covering both the API
                    // callback and the plain loadUrl.
                    mRequestView.showLoadingAndResult();
                }

                TmbUrl url = mFragment.getTmbUrl();
                // Fragments of type ApiWebView fetch HTML through the connection helper; other
                // fragments let the WebView load the absolute URL.
                if (mFragment instanceof ApiWebView && url != null) {
                    if (mTmbConnectionHelper != null) {
                        mTmbConnectionHelper.requestGet(url.getApiPathWithQuery(), new TmbConnection.TmbConnectionListener() {
                            @Override
                            public void connectionDidFinishWithData(final TmbConnection connection, TmbJSON data, final String html) {
                                if (mActivity != null) {
                                    // Connection callbacks are posted to the UI thread because
                                    // WebView and RequestView must be touched there; they are
                                    // dropped when no activity is attached.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The connection's absolute URL is both the cache key
                                            // and the base URL for the shown HTML, so a later
                                            // cache hit resolves links the same way.
                                            String url = connection.absoluteURLString();
                                            // a JSON object response means an error, fall back to the cache
                                            if (TmbJSON.isJSONObjectString(html)) {
                                                if (!showHtmlIfCached(url)) {
                                                    showErrorLayout();
                                                }
                                            } else {
                                                // Success shows the page and replaces any cached
                                                // copy for this URL.
                                                showHtml(url, html, false);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void connectionDidFailWithError(final TmbConnection connection, String msg, int status_code) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String url = connection.absoluteURLString();
                                            // Any failure, whatever the status code, tries the
                                            // cached page before showing retry.
                                            if (!showHtmlIfCached(url))
                                                showErrorLayout();
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else if (mWebView != null && url != null) { // Web
                    // Pages outside the API path load directly, with caching left to the WebView's
                    // own LOAD_DEFAULT mode.
                    mWebView.loadUrl(url.getAbsUrlString());
                }
            }
        }
    }

    private void trackPageView(String url) {
        if (mActivity != null &&
                url != null && url.length() > 0) {
            TmbUrl tmbUrl = new TmbUrl(url);
            TmbGATracker.trackPageView(tmbUrl);
        }
    }

    /**
     * Shared by all instances; set from outside before onCreateView to show a ready WebView
     * instead of a new one.
     */
    public static WebView sHardCodeWebView;

    /**
     * @description: 给字符添加转义符
     */
    public static String addSlashes(String s) {
        // Backslashes must be doubled first, or the backslashes added by later replacements would
        // be doubled again.
        s = s.replace("\\", "\\\\");
        s = s.replace("\b", "\\b");
        s = s.replace("\f", "\\f");
        s = s.replace("\n", "\\n");
        s = s.replace("\r", "\\r");
        s = s.replace("\t", "\\t");
        s = s.replace("\'", "\\\'");
        s = s.replace("\"", "\\\"");
        return s;
    }

    /*
     * WebView navigation
     */
    private void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
            // Refreshes the items at once rather than waiting for the history callback.
            updateMenuItem();
        }
    }

    private void goNext() {
        if (mWebView != null) {
            mWebView.goForward();
            updateMenuItem();
        }
    }

    private void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /*
     * WebView
     */
    private void updateMenuItem() {
        TmbToolbar toolbar = mFragment.getTmbToolbar();
        if (toolbar != null && mWebView != null) {
            // Enabled items are orange and disabled ones gray; for example, on the first page back
            // and next are gray while reload is always orange and enabled.
            toolbar.setNavIconColorResource(R.color.orange);
            toolbar.setMenuItemEnabled(R.id.action_web_back, mWebView.canGoBack());
            toolbar.setMenuItemEnabled(R.id.action_web_next, mWebView.canGoForward());
            toolbar.setMenuItemEnabled(R.id.action_web_reload, true);
            toolbar.setMenuItemColorResource(R.id.action_web_back, (mWebView.canGoBack() ? R.color.orange : R.color.icon_gray));
            toolbar.setMenuItemColorResource(R.id.action_web_next, (mWebView.canGoForward() ? R.color.orange : R.color.icon_gray));
            toolbar.setMenuItemColorResource(R.id.action_web_reload, R.color.orange);
        }
    }

}
