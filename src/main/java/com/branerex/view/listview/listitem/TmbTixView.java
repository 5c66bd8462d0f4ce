/*
 * A row that renders a ticket's HTML detail in a WebView inflated in the constructor. The WebView
 * is set to load pages in overview mode with a wide viewport so wide content fits the screen.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbTix;
import com.branerex.view.listener.OnItemViewClickListener;

public class TmbTixView extends FrameLayout implements ItemView {
	
	private WebView mWebViewHtmlDetail;

	public TmbTixView(Context context) {
		this(context, null);
	}

	public TmbTixView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbTixView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(context, R.layout.tmb_tix_item_elem, this);
		
		mWebViewHtmlDetail = (WebView) findViewById(R.id.requestView_resultView);
		WebSettings webSettings = mWebViewHtmlDetail.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
	}

	public void scrollWebViewTo(int x, int y) {
		mWebViewHtmlDetail.scrollTo(0, 0);
	}

	@Override
	public void bindData(Data data, OnItemViewClickListener listener) {
		TmbTix tix = (TmbTix) data.mObject;

		// A null ticket returns early, leaving whatever page the WebView last loaded.
		if (tix == null) {
			return;
		}
		// The HTML is loaded with the absolute ticket-screen URL as its base, so relative links
		// and resources in html_detail resolve against that path. Null is passed as the history
		// URL.
		String mobileTmbBaseUrl = TmbServer.getAbsUrlString(TmbUrl.Screen.TIX.path);
		mWebViewHtmlDetail.loadDataWithBaseURL(mobileTmbBaseUrl, tix.html_detail, "text/html", "utf-8", null);

	}
}
