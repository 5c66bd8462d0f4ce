/*
 * Shows a fixed HTML string in the inherited web view instead of fetching a page. The static
 * factory stores the html, base URL and mode in the fragment arguments, and onAttach reads the
 * html and base URL back into mHtml and mBaseUrl and turns off mPushForLink. performRequest then
 * renders that HTML, and uses the superclass request only when no html was supplied. The
 * application's extra user agent is appended only when the base URL's host passes
 * TmbServer.isTmbDomain.
 */
package com.branerex.fragment.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.common.TmbMainApplication;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

public class TmbWebViewFragment extends WebViewFragment {
	// log
	private static final TmbLogger logger = TmbLogger.getInstance(TmbWebViewFragment.class.getSimpleName());

	// variable
	private boolean isFirstCreateView = true;
	private boolean isFirstPage = true;
	private String mBaseUrl = "";	//對應mHtml

	// factory
	public static TmbWebViewFragment fragmentWithHtml(String html, String base_url, Mode mode) {
		logger.debug("fragmentWithHtml(html: %s)", html);
		// The "html" and "base_url" keys must match the ones read back in onAttach.
		Bundle args = new Bundle();
		args.putString("html", html);
		args.putString("base_url", base_url);
		args.putSerializable("mode", mode);

		TmbWebViewFragment fragment = new TmbWebViewFragment();
		fragment.setArguments(args);
		return fragment;
	}


	// life cycle
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Arguments are read only when the superclass left an activity reference, so mHtml stays
		// unset otherwise and performRequest falls through to the superclass.
		if (mActivity != null) {
			// setting
			mPushForLink = false;

			//html
			Bundle args = getArguments();
			if (args != null) {
				mHtml = args.getString("html");
				String base_url = args.getString("base_url");
				// A missing base URL keeps the empty default, which makes showHardCodedHtml use
				// loadData without a base.
				if (base_url != null) {
					mBaseUrl = base_url;
				}
			}

			//tmb url
			if (tmbUrl == null) {
				tmbUrl = new TmbUrl(TmbUrl.Screen.WEB);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}
	
	@Override
	protected void onSetupUserAgent() {
		Uri uri = Uri.parse(mBaseUrl);
		String host = uri.getHost();

		// 不用append user agent的條件
		if (host == null || !TmbServer.isTmbDomain(host)) {
			return;
		}

		mLogger.debug("append user agent");
		
		if (mWebView != null) {
			String defaultUa = mWebView.getSettings().getUserAgentString();
			String tmbExtUa = TmbMainApplication.getApplication().getUserAgent();
			// The extension is appended after a single space, so the default string stays a prefix
			// of the new one.
			String newUa = defaultUa + " " + tmbExtUa;

			mWebView.getSettings().setUserAgentString(newUa);
		}
	}
	

	/**
	 * Handle back key pressed
	 */
	@Override
	public boolean onBackPressed() {
		// Returns false unconditionally, so this fragment never claims the back press.
		return false;
	}

	@Override
	protected void performRequest() {
		mActionLogger.debug("performRequest()");
		if (mHtml != null) {
			showHardCodedHtml(mBaseUrl, mHtml);

		} else {
			super.performRequest();
		}
	}

	private void showHardCodedHtml(String baseURL, String html) {
		mEventLogger.debug("showHardCodedHtml()");
		
		if (mWebView != null) {
			// With a base URL, relative links in the HTML resolve against it, and the class name
			// is passed as the history URL.
			if (!baseURL.isEmpty()) {
				mEventLogger.debug("mWebView.loadDataWithBaseURL()");
				mWebView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", TmbWebViewFragment.class.getName());
				
			} else {
				mEventLogger.debug("mWebView.loadData()");
				mWebView.loadData(html, "text/html", "utf-8");
			}
		}
	}
}
