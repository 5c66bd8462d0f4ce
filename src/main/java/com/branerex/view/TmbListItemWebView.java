/*
 * Web view for list items that renders an object's HTML detail against a server base URL and
 * adjusts the user agent by host. loadTmbObj maps the object's type to a base URL, formats its
 * HTML, and calls the overridden loadDataWithBaseURL. That method appends the app's user agent
 * only for hosts that TmbServer accepts, and otherwise restores the saved default. Size changes
 * are also passed to an optional listener.
 */
package com.branerex.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branerex.common.TmbMainApp;
import com.branerex.helper.TmbWebViewClient;
import com.branerex.manager.TmbContentManager;
import com.branerex.model.TmbServer;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbUsr;

public class TmbListItemWebView extends WebView {
	public TmbListItemWebView(Context context) {
		this(context, null);
	}

	public TmbListItemWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public TmbListItemWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        if (!this.isInEditMode()) {
            WebSettings webSettings = getSettings();
            // Saves the default user agent once, so later loads build from it rather than from a
            // value that already has the app's agent appended.
            mOriginAgentString = webSettings.getUserAgentString();
        }
	}

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (baseUrl != null) {
            Uri uri = Uri.parse(baseUrl);
            String host = uri.getHost();
            // Example: a host that TmbServer accepts gives the default agent, a space, and the
            // app's agent; any other host, or no base URL, gives the default alone.
            if ((host != null) && TmbServer.isTmbDomain(host)) {
                getSettings().setUserAgentString(mOriginAgentString + " " + TmbMainApp.get().getUserAgent());
            } else {
                getSettings().setUserAgentString(mOriginAgentString);
            }
        } else {
            getSettings().setUserAgentString(mOriginAgentString);
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

	public void loadTmbObj(TmbObj obj) {
		String baseUrl;
		if (obj instanceof TmbBlog) {
			baseUrl = TmbServer.urlBlogWithID(((TmbBlog)obj).oid, true);
		}
		else if (obj instanceof TmbEvent) {
			baseUrl = TmbServer.urlEventWithID(((TmbEvent)obj).oid, true);
		}
		else if (obj instanceof TmbUsr) {
			baseUrl = TmbServer.urlPageWithID(((TmbUsr)obj).tid, true);
		}
		else if (obj instanceof TmbLoc){
			baseUrl = TmbServer.urlLocWithID(((TmbLoc) obj).oid, true);
		}
		else {
			// Objects of any other type are ignored and nothing is loaded.
			return;
		}

		String data = TmbContentManager.formatHtml(obj.html_detail);

		// A new TmbWebViewClient is installed on every call.
		setWebViewClient(new TmbWebViewClient());
		loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
	}

    public interface OnSizeChangedListener {
        public void onSizeChanged(WebView view, int w, int h, int oldw, int oldh);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.mOnSizeChangedListener = onSizeChangedListener;
    }

    /**
     * Calls the superclass first, then reports the new and old sizes together with this view.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    private String mOriginAgentString;
    private OnSizeChangedListener mOnSizeChangedListener;
}
