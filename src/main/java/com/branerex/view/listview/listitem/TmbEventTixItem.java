/*
 * Shows one ticketing period of an event as a list row: a thumbnail, the venue name, the time
 * text, a disabled label button, an optional go button and an inline WebView holding the period's
 * detail HTML. bindData reads the event id and the period from Data.mObject. It keeps a State in
 * Data.mState with the WebView and its last known height, so a recycled row re-attaches the same
 * loaded WebView instead of building a new one. The go button opens a wa.me link, a URL fragment
 * or an HTML detail fragment, depending on the period type. Inside the WebView, the first POST
 * request either asks the user to sign in or moves the WebView into a full-screen fragment.
 * onFinishInflate must run before bindData, because it looks up the child views that bindData
 * fills.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.enums.WebViewFragmentMode;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.helper.TmbWebViewClient;
import com.branerex.helper.frag.WebViewFragHelper;
import com.branerex.manager.TmbContentManager;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.TmbPeriod;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.ViewUtils;
import com.branerex.view.TmbListItemWebView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.EventDetailTixItem;

public class TmbEventTixItem extends LinearLayout implements ItemView {

    /**
     * Index of the WebView inside mWebViewContainer; bindData removes a WebView already sitting at
     * this index before it inserts its own, so rebinding replaces the page instead of stacking it.
     */
    private static final int WEBVIEW_POS = 0;
    private static final String WHATSAPP_PREFIX = "https://wa.me";
    private static final String CART = "cart";

    private ImageView mThumbnail;

    private ImageView mDefaultThumbnail;

    private TextView mTitle;

    private TextView mTime;

    private TextView mButton;

    private TextView mGoButton;

    private View mGoButtonLayout;

    private ViewGroup mWebViewContainer;

    public TmbEventTixItem(Context context) {
        this(context, null);
    }

    public TmbEventTixItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbEventTixItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The last bound Data; it stays null until bindData runs, and the go-button click checks for
     * that.
     */
    Data mData;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mThumbnail = (ImageView) findViewById(R.id.event_detail_ticketing_item_thumbnail);
        mDefaultThumbnail = (ImageView) findViewById(R.id.event_detail_ticketing_item_thumbnail_default);
        mTitle = (TextView) findViewById(R.id.event_detail_ticketing_item_title);
        mTime = (TextView) findViewById(R.id.event_detail_ticketing_item_time);
        mButton = (TextView) findViewById(R.id.event_detail_ticketing_item_button);
        mGoButton = (TextView) findViewById(R.id.event_detail_ticketing_item_goButton);
        mGoButtonLayout = findViewById(R.id.event_detail_ticketing_item_goButton_layout);
        mWebViewContainer = (ViewGroup) findViewById(R.id.event_detail_ticketing_item_webView_container);

        mGoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null) {
                    return;
                }
                String eid;
                TmbPeriod period;
                String url;
                WebViewFragment fragment;
                {
                    // Data.mObject must be a TmbEidAndPeriod; any other type makes this cast throw
                    // ClassCastException.
                    TmbEidAndPeriod e = (TmbEidAndPeriod) mData.mObject;
                    eid = e.mEid;
                    period = e.mPeriod;
                }
                switch (period.type) {
                    case EXTERNAL_TICKETING:
                        // Links that contain WHATSAPP_PREFIX are handed to whichever app handles
                        // ACTION_VIEW instead of being opened in a fragment.
                        if (period.url.contains(WHATSAPP_PREFIX)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(period.url));
                            getContext().startActivity(intent);
                            fragment = null;
                        }else{
                            fragment = WebViewFragment.fragmentWithUrl(period.url);
                        }
                        break;
                    // An UNKNOWN period opens nothing.
                    case UNKNOWN:
                        return;
                    // Every other type, BRANEREX_TICKETING included, opens the formatted detail
                    // HTML together with the event's server URL; an empty detail string is passed
                    // as empty HTML without being formatted.
                    default:
                        url = TmbServer.urlEventWithID(eid, true);
                        final String html = period.detail.isEmpty() ? "" : TmbContentManager.formatHtml(period.detail);
                        fragment = WebViewFragment.fragmentWithHtml(html, url, WebViewFragmentMode.LOGO);
                }
                // Only Branerex ticketing needs a signed-in user; without one, the fragment is
                // handed to the login flow so it can be opened after sign-in.
                boolean login = period.type == TmbPeriod.Type.BRANEREX_TICKETING && TmbUsr.usrPublic(TmbApp.get()) == null;

                if (login) {
                    TmbMainScreenManager.handleLogin(fragment);
                } else {
                    // sCurrentActivity can be null, and in that case the click opens nothing.
                    BaseActivity activity = BaseActivity.sCurrentActivity;
                    if (activity != null) {
                        activity.onFragment(fragment, false);
                    }
                }
            }
        });

        // In the layout editor, binds the sample event's first period so the preview shows
        // content; prs.get(0) needs that sample to have at least one period.
        if (isInEditMode()) {
            final TmbEvent e = TmbEvent.eventForTesting();
            final TmbEidAndPeriod mEidAndPeriod = new TmbEidAndPeriod(e.oid, e.prs.get(0));
            this.bindData(new Data(EventDetailTixItem.TIX, mEidAndPeriod, null), null);
        }
    }

    /**
     * Saves the WebView's current height into State, so the next bindData can give the container
     * that minimum height and the row does not collapse while the page lays out again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mData != null) {
            State state = (State) mData.mState;
            if (state != null && state.mWebView != null) {
                state.mMinHeight = state.mWebView.getHeight();
            }
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        mData = data;
        final String eid;
        final TmbPeriod period;
        {
            TmbEidAndPeriod e = (TmbEidAndPeriod) data.mObject;
            eid = e.mEid;
            period = e.mPeriod;
        }
        final String title = period.loc.name;
        // An empty image path leaves imgUrl empty instead of building a server URL from it.
        final String imgUrl = period.img.length() > 0 ? TmbServer.urlPicWithPath(period.img) : "";
        final String time = period.txt;
        final TmbPeriod.Type type = period.type;
        final String button = period.name;
        final String url = period.url;

        State state;
        String eventUrl = TmbServer.urlEventWithID(eid, true);
        final String html;
        html = period.detail.isEmpty() ? "" : TmbContentManager.formatHtml(period.detail);
        // One State exists per Data item and is reused on every bind of that item.
        if (data.mState == null) {
            state = new State();
            data.mState = state;
        } else {
            state = (State) data.mState;
        }

        // Applies the saved height before the WebView is attached; it is 0 on the first bind of an
        // item.
        mWebViewContainer.setMinimumHeight(state.mMinHeight);
        final WebView webView;
        // The WebView is created and configured only when State has none, so on later binds the
        // page, clients and listeners set below are reused unchanged; they are rebuilt only after
        // the POST handling clears mWebView.
        if (state.mWebView == null) {
            webView = new TmbListItemWebView(getContext());
            state.mWebView = webView;
            // The client outlives this call, so it holds this item's own State and not whatever
            // Data the row shows later.
            final State ownState = state;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            webView.setLayoutParams(params);
            // In the layout editor the WebView gets no clients, no JavaScript and no content.
            if (!isInEditMode()) {
                webView.setWebViewClient(new TmbWebViewClient() {

                    // mUrl holds the last intercepted POST URL. mCancelRequest swallows one URL
                    // load after a POST made while signed out. mStopIntercept turns interception
                    // off for good once the page has been handed to a fragment.
                    String mUrl;
                    boolean mCancelRequest;
                    boolean mStopIntercept;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // wa.me links leave the WebView through an external ACTION_VIEW intent,
                        // and the WebView does not load them.
                        if (url.contains(WHATSAPP_PREFIX)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            getContext().startActivity(intent);
                            return true;
                        }

                        // This is a one-shot cancel: the flag set during a signed-out POST blocks
                        // exactly the next override check, then clears itself.
                        if (mCancelRequest) {
                            mCancelRequest = false;
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(webView, url);
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                        // WebView calls this method on a background thread, so the view and
                        // fragment work is queued through BaseActivity.post instead of being done
                        // here; only POST requests are caught, and only until mStopIntercept is
                        // set.
                        boolean interceptRequest = !mStopIntercept && request.getMethod().equalsIgnoreCase("POST");
                        if (interceptRequest) {
                            mUrl = request.getUrl().toString();
                            final String url = mUrl;
                            BaseActivity.post(new Runnable() {
                                @Override
                                public void run() {
                                    BaseActivity a = BaseActivity.sCurrentActivity;
                                    if (a == null) {
                                        return;
                                    }
                                    // When signed out, the current fragment is remembered in
                                    // postLoginFragment and the login screen is opened on top of
                                    // it.
                                    if (TmbUsr.usrPublic(TmbApp.get()) == null) {
                                        a.postLoginFragment = a.currentFragment();
                                        a.onFragment(TmbLoginFragment.fragmentWithNothing(), false);
                                    } else {
                                        mPushForLink = false;
                                        // Saves the height and drops the WebView from State, so the next
                                        // bind of this item builds a new WebView instead of taking back the
                                        // one that moved.
                                        ownState.mMinHeight = view.getHeight();
                                        ownState.mWebView = null;
                                        ViewUtils.removeParent(view);
                                        // The WebView fills the fragment that takes it over;
                                        // bindData sets the height back to WRAP_CONTENT whenever
                                        // it places a WebView in a row.
                                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                                        if (lp != null) {
                                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        }
                                        WebViewFragHelper.sHardCodeWebView = view;
                                        a.onFragment(WebViewFragment.fragmentWithUrlAndTitle(new TmbUrl(url), "", false, WebViewFragmentMode.LOGO), false);
                                    }
                                }
                            });
                            // These flags are set at once on the request thread, before the queued
                            // Runnable runs: signed out cancels the next URL load once, and signed
                            // in stops any further interception.
                            if (TmbUsr.usrPublic(TmbApp.get()) == null) {
                                mCancelRequest = true;
                            } else {
                                mStopIntercept = true;
                            }
                        }
                        // The POST itself is not replaced here; the response comes from the base
                        // client.
                        WebResourceResponse response = super.shouldInterceptRequest(view, request);
                        return response;
                    }
                });
                // Records the height after each layout, but only while this WebView sits in this
                // row's container. A zero height is ignored. The value goes into the currently
                // bound mData's State.
                webView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (v.getParent() != mWebViewContainer || mWebViewContainer == null) {
                            return;
                        }

                        final int h = v.getHeight();
                        if (h != 0) {
                            ((State) mData.mState).mMinHeight = h;
                            // The container's minimum height is set in a posted Runnable, not
                            // during the layout callback itself.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mWebViewContainer != null) {
                                        mWebViewContainer.setMinimumHeight(h);
                                    }
                                }
                            });
                        }
                    }
                });
                // JavaScript is enabled for the period's detail HTML.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new TmbEventDetailTicketingWebChromeClient());
                // Sets the first content by type: EXTERNAL_TICKETING always tries the detail HTML,
                // BRANEREX_TICKETING does so only on API 21 and up, and every other type hides the
                // WebView.
                switch (type) {
                    case EXTERNAL_TICKETING:
                        showHtml(webView, eventUrl, html);
                        break;
                    case BRANEREX_TICKETING:
                        // Below API 21, Branerex ticketing shows no inline page, and the go button
                        // opens the detail instead (see the fall-through below).
                        if (Build.VERSION.SDK_INT >= 21) {
                            showHtml(webView, eventUrl, html);
                        } else {
                            webView.setVisibility(GONE);
                        }
                        break;
                    default:
                        webView.setVisibility(GONE);
                }
            }
        } else {
            webView = state.mWebView;
        }

        // Decides whether the go button shows and picks the button styles. For example,
        // EXTERNAL_TICKETING with an empty url gives detail false, so the go layout is hidden and
        // the blue styles are used.
        final boolean detail;
        final int goBg, btnBg, btnColor;
        switch (type) {
            case UNKNOWN:
                detail = false;
                goBg = R.drawable.rounded_button_shape_orange_effected;
                btnBg = R.drawable.event_detail_ticketing_button_shape_selector;
                btnColor = R.color.selector_enable_orange_gray;
                break;
            case EXTERNAL_TICKETING:
                detail = !url.isEmpty();
                goBg = R.drawable.rounded_button_shape_blue_effected;
                btnBg = R.drawable.selector_shape_event_detail_ticketing_button_external;
                btnColor = R.color.selector_enabled_blue_gray;
                break;
            case BRANEREX_TICKETING:
                // On API 21 and up the page is already shown inline, so the go button stays
                // hidden.
                if (Build.VERSION.SDK_INT >= 21) {
                    detail = false;
                    goBg = R.drawable.rounded_button_shape_orange_effected;
                    btnBg = R.drawable.event_detail_ticketing_button_shape_selector;
                    btnColor = R.color.selector_enable_orange_gray;
                    break;
                }
                // Below API 21, falls through to the default handling.
            default:
                // The go button shows only when the period has detail HTML to open.
                detail = !period.detail.isEmpty();
                goBg = R.drawable.rounded_button_shape_orange_effected;
                btnBg = R.drawable.event_detail_ticketing_button_shape_selector;
                btnColor = R.color.selector_enable_orange_gray;
                break;
        }

        ImageLoader.displayImage(imgUrl, mThumbnail, R.drawable.default_image_2, mDefaultThumbnail);
        mTitle.setText(title);
        mTime.setText(time);
        mButton.setText(button);
        mGoButton.setText(R.string.opt_go);

        // mButton only works as a label showing period.name; it stays disabled, so its look comes
        // from the disabled state of btnBg and btnColor.
        mButton.setEnabled(false);
        if (detail) {
            mGoButtonLayout.setVisibility(VISIBLE);
        } else {
            mGoButtonLayout.setVisibility(GONE);
        }

        mButton.setBackgroundResource(btnBg);
        mGoButton.setBackgroundResource(goBg);
        mButton.setTextColor(getResources().getColorStateList(btnColor));

        // Detaches the WebView from any earlier parent, such as another recycled row, and replaces
        // any old WebView at WEBVIEW_POS, so the container ends with this item's WebView in that
        // slot.
        ViewUtils.removeParent(webView);
        if (mWebViewContainer.getChildAt(WEBVIEW_POS) instanceof WebView) {
            mWebViewContainer.removeViewAt(WEBVIEW_POS);
        }
        mWebViewContainer.addView(webView, WEBVIEW_POS);
        // Sets the height back to WRAP_CONTENT so the row sizes itself to the page.
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }

    /**
     * Loads the HTML with the event URL as its base, so relative links in the detail resolve
     * against it; empty HTML hides the WebView instead.
     */
    private void showHtml(WebView webView, String eventUrl, String html) {
        if (!html.isEmpty()) {
            webView.loadDataWithBaseURL(eventUrl, html, "text/html", "utf-8", null);
            webView.setVisibility(VISIBLE);
        } else {
            webView.setVisibility(GONE);
        }
    }

    /**
     * Every console message finally goes to the default WebChromeClient handling.
     */
    private class TmbEventDetailTicketingWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message();
            if (message.startsWith("tmb.ev")) {
                String e;
                {
                    e = consoleMessage.message();
                    e = e.substring(7, e.length() - 1);
                }
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Per-item state that outlives row recycling: the item's WebView, and the height used as the
     * container's minimum so the row keeps its size between binds.
     */
    private static class State implements ItemView.State {
        WebView mWebView;

        int mMinHeight;
    }

    /**
     * The payload bindData and the go button expect in Data.mObject.
     */
    public static class TmbEidAndPeriod {
        public TmbPeriod mPeriod;
        public String mEid;

        public TmbEidAndPeriod(String eid, TmbPeriod period) {
            mEid = eid;
            mPeriod = period;
        }
    }
}
