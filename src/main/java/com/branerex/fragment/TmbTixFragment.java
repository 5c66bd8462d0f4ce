/*
 * Shows the tickets of one group as pages in a ViewPager, with a page-number indicator, a check-in
 * button and a WebView for the current ticket's QR code. The group comes from the arguments, and
 * its tickets are parsed from the group's cached JSON rather than fetched. Page selection,
 * scroll-state changes and the end of onCreateView all call updateButtonState and
 * updateQrCodeWebView. Together these enable the button and load a QR only while the pager rests
 * on a ticket page. Pressing the button shows the QR view and releasing it hides it. Brightness is
 * adjusted in onResume and onPause, and the menu offers detail and share actions.
 */
package com.branerex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.helper.TmbShareHelper;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.db.TixGroupCacheManager;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbTix;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.result.TmbTixGroupResult;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.PermissionUtils;
import com.branerex.view.listview.adapter.ItemViewPagerAdapter;
import com.branerex.view.listview.itemtype.TixItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbTixView;
import com.branerex.view.pager.NumberPageIndicator;
import com.branerex.view.request.RequestView;

import java.util.ArrayList;
import java.util.List;

public class TmbTixFragment extends TmbFragment
{
    /**
     * Argument key under which fragmentWithTixGroup stores the group, read back in onCreateView.
     */
    public static final String KEY_TIX_GROUP = "tix_group";

    private RequestView mRequestView;
    private ItemViewPagerAdapter mAdapter;
    private ViewPager mPager;
    private NumberPageIndicator mIndicator;
    private WebView mQrCodeWebView;

    private TmbTixGroup mTixGroup;

    /**
     * Last state reported by the pager. It starts idle, so the first updates, before any swipe,
     * treat the pager as resting.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private View mButton;

    /**
     * Always sets its own TIX screen URL, so callers supply only the group.
     */
    public static TmbTixFragment fragmentWithTixGroup(TmbTixGroup tixGroup)
    {
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", new TmbUrl(TmbUrl.Screen.TIX));
        args.putSerializable(KEY_TIX_GROUP, tixGroup);
        TmbTixFragment fragment = new TmbTixFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty-state message from resources, or an empty string while no activity is attached.
     */
    protected String emptyText()
    {
        if(mActivity != null) return mActivity.getString(R.string.msg_tix_empty);
        else return "";
    }

    @Override
    protected TmbUrl defaultTmbUrl()
    {
        return new TmbUrl(TmbUrl.Screen.TIX);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Sets "pos" to 0 on the URL, when one is set, so a page view tracked before any swipe
        // reports the first page.
        setTmbUrlPos(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both guards return no view. Without mActivity, the adapter and the margin lookup below
        // could not run.
        if(isResettingBackStack()) return null;
        if(mActivity == null) return null;

        View view = inflater.inflate(R.layout.tmb_frag_tix, container, false);
        mPager = (ViewPager) view.findViewById(R.id.tix_pager);
        mIndicator = (NumberPageIndicator) view.findViewById(R.id.tix_pagerIndicator);
        mQrCodeWebView = (WebView) view.findViewById(R.id.tix_webView_qrDetail);
        mButton = view.findViewById(R.id.tix_checkin);

        mRequestView = (RequestView) view.findViewById(R.id.tix_requestView);
        if(mRequestView != null)
        {
            // The result child is shown at once and there is no loading step, since the tickets
            // come from the cache.
            View emptyView = mRequestView.findViewById(R.id.tix_resultView);
            mRequestView.setResultView(emptyView);
            mRequestView.showResult();
        }

        if(mPager != null)
        {
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    mLogger.trace("onPageSelected(position: %s)", position);
                    // The adapter is null after onDestroyView, so a late pager callback stops
                    // here. Otherwise the UI is resynced and the new position is tracked.
                    if(mAdapter == null) return;
                    updateButtonState();
                    updateQrCodeWebView();
                    trackPagerPageSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    mLogger.trace("onPageScrolled(position: %s, %s)", position, positionOffset);
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    switch(state)
                    {
                        case ViewPager.SCROLL_STATE_DRAGGING: mLogger.trace("onPageScrollStateChanged: SCROLL_STATE_DRAGGING"); break;
                        case ViewPager.SCROLL_STATE_SETTLING: mLogger.trace("onPageScrollStateChanged: SCROLL_STATE_SETTLING"); break;
                        case ViewPager.SCROLL_STATE_IDLE: mLogger.trace("onPageScrollStateChanged: SCROLL_STATE_IDLE"); break;
                    }
                    // The state is stored before the two updates because both read mScrollState.
                    // Dragging or settling disables the button and blanks the QR, and idle
                    // restores them on a ticket page.
                    mScrollState = state;
                    updateButtonState();
                    updateQrCodeWebView();
                }
            });

            mAdapter = new ItemViewPagerAdapter(mActivity);
            Bundle args = getArguments();
            if(args != null)
            {
                List<ItemView.Data> dataSet = new ArrayList<>();
                mTixGroup = (TmbTixGroup) args.getSerializable(KEY_TIX_GROUP);
                if(mTixGroup != null)
                {
                    // Each ticket in the parsed cached result becomes one TIX page, in the
                    // result's order. With arguments but no group, the adapter gets an empty list.
                    // With no arguments, setDataSet is never called.
                    TmbTixGroupResult tixGroupResult = TmbTixGroupResult.parse(TmbJSON.jsonWithJSONString(TixGroupCacheManager.getTixGroupResultWithoutUpdateTIme(mTixGroup)));
                    for(TmbTix tix : tixGroupResult.mTixs)
                    {
                        dataSet.add(new ItemView.Data(TixItem.TIX, tix, null));
                    }
                }
                mAdapter.setDataSet(dataSet);
            }
            mPager.setAdapter(mAdapter);
        }

        if(mQrCodeWebView != null)
        {
            WebSettings webSettings = mQrCodeWebView.getSettings();
            // Overview mode with a wide viewport scales the QR page to the view's width.
            // about:blank clears the view until updateQrCodeWebView loads a ticket.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            mQrCodeWebView.loadUrl("about:blank");

            // Makes the QR view visible only when the current page is a ticket whose data object
            // is non-null. hideWebView hides it in every case.
            final Runnable showWebView = new Runnable()
            {
                @Override
                public void run()
                {
                    if(mAdapter == null) return;
                    int position = mPager.getCurrentItem();
                    if(!isTicketInViewPager(position)) return;
                    ItemView.Data data = (ItemView.Data) mAdapter.getData(mPager.getCurrentItem());
                    if(data.mObject == null) return;
                    if(mQrCodeWebView != null) mQrCodeWebView.setVisibility(View.VISIBLE);
                }
            };
            final Runnable hideWebView = new Runnable()
            {
                @Override
                public void run()
                {
                    if(mQrCodeWebView != null) mQrCodeWebView.setVisibility(View.GONE);
                }
            };
            if(mButton != null)
            {
                mButton.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        if(mActivity != null)
                        {
                            // Down shows the QR and sends a check-in event. Up or cancel hides it,
                            // so the code is visible only while the button is held. Returning
                            // false leaves the event unconsumed, so the button's own press
                            // handling still runs.
                            switch(motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    mActivity.runOnUiThread(showWebView);
                                    TmbGATracker.trackEvent("click", "checkin", "tix");
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL: mActivity.runOnUiThread(hideWebView); break;
                            }
                        }
                        return false;
                    }
                });
            }
        }

        if(mPager != null)
        {
            // Keeps two pages on each side of the current one alive, so nearby ticket views are
            // not rebuilt on every swipe.
            mPager.setOffscreenPageLimit(2);

            int margin = (int) mActivity.getResources().getDimension(R.dimen.tix_viewPager_pageMargin);
            mPager.setPageMargin(margin);

            if(mIndicator != null)
            {
                mIndicator.setViewPager(mPager);
                // The total page count is read once here, from the data set given at creation.
                mIndicator.setTotalPage(mAdapter.getCount());
            }
        }

        // Syncs the button and QR for the starting page, because no pager callback has fired yet.
        updateButtonState();
        updateQrCodeWebView();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mRequestView = null;
        if(mPager != null)
        {
            // Drops the page views and the pager. With mAdapter null, any pending listener or
            // runnable call returns early.
            mPager.removeAllViewsInLayout();
            mPager = null;
        }
        mAdapter = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Raises brightness only when it is below 1, while the ticket screen is in front. onPause
        // resets it through changeBrightness with -1.
        TmbApp.changeBrightnessIfLowerThan(mActivity, 1);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        TmbApp.changeBrightness(mActivity, -1);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        updateMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item is reported as handled, even when the fragment lacks the state needed to act
        // on it.
        if(mActivity == null || mPager == null || mAdapter == null || mTixGroup == null) return true;
        switch(item.getItemId())
        {
            case R.id.action_tix_detail:
            {
                TmbUrl tmbUrl = TmbUrl.getTixDetailTmbUrl(mTixGroup);
                if(tmbUrl != null)
                {
                    // Tags the detail URL with ref=tix before handing it to the screen manager. A
                    // null URL means no detail screen exists and nothing happens.
                    tmbUrl.getQueryMap().put("ref", "tix");
                    TmbScreenManager.handleTmbUrl(tmbUrl, false);
                }
                break;
            }
            case R.id.action_tix_share:
            {
                // Without permission, this tap only requests it and shares nothing. The share
                // event is tracked in both cases.
                if(PermissionUtils.checkShareTixPermission(mActivity))
                {
                    int position = mPager.getCurrentItem();
                    ItemView.Data data = mAdapter.getData(position);
                    View v = mAdapter.getViewByData(data);
                    // Shares the activity's whole content view, and only when the current page's
                    // view is a TmbTixView.
                    if(v instanceof TmbTixView)
                    {
                        // scroll the ticket's web content back to the top before sharing the screen
                        TmbTixView tixView = (TmbTixView) v;
                        tixView.scrollWebViewTo(0, 0);

                        View content = mActivity.findViewById(android.R.id.content);
                        TmbShareHelper.shareTix(mActivity, mTixGroup, content);
                    }
                }
                else
                {
                    PermissionUtils.requestShareTixPermission(mActivity);
                }
                TmbGATracker.trackEvent("click", "share", "tix");
                break;
            }
        }
        return true;
    }

    private void updateMenuItem()
    {
        if(mActivity == null || mToolbar == null) return;
        if(mTixGroup != null)
        {
            String oidName = mTixGroup.oid_name;
            // The detail item shows only for oid_name "bid", "eid" or "uid" with a non-empty oid.
            // For example, "eid" with oid "" hides it. With no group, visibility is left
            // unchanged.
            boolean showTmbObjDetail = oidName.equals("bid") || oidName.equals("eid") || oidName.equals("uid");
            showTmbObjDetail = showTmbObjDetail && mTixGroup.oid.length() > 0;
            mToolbar.setMenuItemVisible(R.id.action_tix_detail, showTmbObjDetail);
        }
    }


    private void trackPagerPageSelected(int position)
    {
        // The position is written into the URL first, so the tracked page view carries the new
        // pos.
        setTmbUrlPos(position);
        trackPageView();
    }

    private void setTmbUrlPos(int position)
    {
        if(tmbUrl != null)
        {
            tmbUrl.getQueryMap().put("pos", Integer.toString(position));
        }
    }

    private boolean isTicketInViewPager(int position)
    {
        // True only for an index the adapter holds whose data is of type TIX. A too-large index,
        // or a null adapter, gives false.
        return mAdapter != null && mAdapter.getCount() > position && ((ItemView.Data) mAdapter.getData(position)).mViewType == TixItem.TIX;
    }

    private void updateButtonState()
    {
        mLogger.debug("updateButtonState()");
        if(mPager == null || mAdapter == null || mButton == null) return;

        int currentPosition = mPager.getCurrentItem();
        if(!isTicketInViewPager(currentPosition))
        {
            mButton.setEnabled(false);
            return;
        }

        // On a ticket page, the button is enabled only while the pager is idle, so a check-in
        // press cannot happen mid-swipe. Any other state value leaves it unchanged.
        switch(mScrollState)
        {
            case ViewPager.SCROLL_STATE_IDLE:
                if(isTicketInViewPager(mPager.getCurrentItem()))
                    mButton.setEnabled(true);
                else
                    mButton.setEnabled(false);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
            case ViewPager.SCROLL_STATE_SETTLING:
                mButton.setEnabled(false);
                break;
        }
    }

    private void updateQrCodeWebView()
    {
        if(mPager == null || mAdapter == null || mQrCodeWebView == null) return;
        int position = mPager.getCurrentItem();
        // A swipe in progress or a non-ticket page blanks the QR, so a previous ticket's code
        // never stays visible on the wrong page.
        if(mScrollState != ViewPager.SCROLL_STATE_IDLE || !isTicketInViewPager(position))
        {
            mQrCodeWebView.loadUrl("about:blank");
            return;
        }
        ItemView.Data data = mAdapter.getData(position);
        if(data.mObject == null) return;
        TmbTix tix = (TmbTix) data.mObject;
        // Loads the ticket's html_qr markup as UTF-8 HTML with an empty base URL. A page whose
        // object is null returns earlier and keeps whatever was loaded before.
        mQrCodeWebView.loadDataWithBaseURL("", tix.html_qr, "text/html", "utf-8", null);
    }
}
