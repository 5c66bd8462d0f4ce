/*
 * Shows a page's detail screen as one list, built from a loaded TmbPageDetailResult.
 * itemViewsFromResult turns the result into rows: banner, action bar, an optional HTML detail and
 * contact row, then future, past and push event sections. Each section ends in a "more" button
 * whose title is kept in a field, so the click handler can match it and open a search or push
 * screen. Scrolling, menu preparation and showList all call updateToolbar, which switches between
 * a toolbar background and the top overlay drawable. onViewCreated captures that drawable.
 */
package com.branerex.fragment.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.click.PageDetailClick;
import com.branerex.manager.click.TmbObjClick;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbPageDetailResult;
import com.branerex.util.AppUtils;
import com.branerex.util.ObjectUtils;
import com.branerex.view.TmbListItemWebView;
import com.branerex.view.listener.OnReadMoreClickListener;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listener.TmbOnScrollListener;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.BlogDetailItem;
import com.branerex.view.listview.itemtype.PageDetailItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbPageDetailExpandableDetail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbPageDetailFragment extends TmbOnePageFragment<TmbPageDetailResult> implements TmbOnScrollListener {

    /**
     * Builds a PAGE screen URL whose only starting query entry is the user's tid. It passes that
     * URL and the user to TmbUrl.replaceQueryRef, then creates the fragment with an empty title.
     */
    public static TmbPageDetailFragment fragmentWithTmbUsr(TmbUsr usr) {

        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        queryMap.put("tid", usr.tid);
        TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.PAGE, queryMap);
        TmbUrl.replaceQueryRef(tmbUrl, usr);
        return fragmentWithTmbUrlAndTitle(tmbUrl, "");
    }

    /**
     * Stores the URL and title as serializable arguments under the keys "tmb_url" and "title".
     */
    public static TmbPageDetailFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title) {
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        args.putSerializable("title", title);

        TmbPageDetailFragment f = new TmbPageDetailFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering this fragment as a scroll listener is what drives onScrolled and the toolbar
        // updates.
        ViewGroup v = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        if(mListView != null) {
            mListView.setPadding(0, 0, 0, 0);
                mListView.addTmbOnScrollListener(this);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(view != null) {
            ViewGroup rootView = (ViewGroup)view;
            // The overlay is inflated without attaching and then inserted at the toolbar's index,
            // which pushes the toolbar one index later so it draws above the overlay. If the
            // toolbar is not a child, nothing is added and mTopOverlay is left unchanged.
            View topOverlay = LayoutInflater.from(view.getContext()).inflate(R.layout.tmb_frag_page_detail_topoverlay, rootView, false);
            int toolbarIndex = rootView.indexOfChild(mToolbar);
            if (toolbarIndex >= 0) {
                rootView.addView(topOverlay, toolbarIndex);
                mTopOverlay = topOverlay.getBackground();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the overlay drawable together with the destroyed view, so the toolbar calls no
        // longer reach it.
        mTopOverlay = null;
    }

    /**
     * Returns null until the helper exists and a result has been loaded, so callers must handle a
     * missing user.
     */
    private TmbUsr getUser() {
        if (mOnePageHelper == null) return null;
        TmbPageDetailResult result = mOnePageHelper.getResult();
        if (result == null) return null;
        return result.mTmbUsr;
    }

    @Override
    protected ItemViewListAdapter onCreateAndSetupAdapter() {
        ItemViewListAdapter adapter = new ItemViewListAdapter(mActivity, BlogDetailItem.values());
        adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {
            @Override
            public void onItemClick(View view, int position, ItemView.Data data) {
                // For BUTTON, the row's string is compared with the titles saved by
                // itemViewsFromResult. A future match opens SEARCH with m=f and a past match opens
                // SEARCH with m=p, both carrying the user's rg and city. A push match opens PUSH
                // with m=f. Every match adds the user's tid and passes the user's name to
                // TmbPack.initWithTmbUrl. If no title matches, or no user is loaded, nothing
                // opens.
                PageDetailItem viewType = (PageDetailItem) data.mViewType;
                switch (viewType) {
                    case BANNER:
                        TmbUsr usr = (TmbUsr)data.mObject;
                        PageDetailClick.pageBanner(usr);
                        break;

                    case CONTACT:
                        TmbObj contactObj = (TmbObj) data.mObject;
                        PageDetailClick.contact(contactObj);
                        break;

                    case EVENT:
                        TmbEvent event = (TmbEvent) data.mObject;
                        PageDetailClick.event(event);
                        break;

                    case BUTTON:
                        TmbUrl tmbUrl = null;
                        TmbUsr user = getUser();
                        if (user == null)
                            break;
                        String title = (String)data.mObject;
                        if (ObjectUtils.equals(title, mFutureMore)) {
                            tmbUrl = new TmbUrl(TmbUrl.Screen.SEARCH);
                            tmbUrl.getQueryMap().put("m", "f");
                            if (getUser() != null) {
                                tmbUrl.getQueryMap().put("rg", user.rg);
                                tmbUrl.getQueryMap().put("city", user.city);
                            }
                        } else if (ObjectUtils.equals(title, mPastMore)) {
                            tmbUrl = new TmbUrl(TmbUrl.Screen.SEARCH);
                            tmbUrl.getQueryMap().put("m", "p");
                            if (getUser() != null) {
                                tmbUrl.getQueryMap().put("rg", user.rg);
                                tmbUrl.getQueryMap().put("city", user.city);
                            }
                        } else if (ObjectUtils.equals(title, mPushMore)) {
                            tmbUrl = new TmbUrl(TmbUrl.Screen.PUSH);
                            tmbUrl.getQueryMap().put("m", "f");
                        }
                        if (tmbUrl != null) {
                            tmbUrl.getQueryMap().put("tid", user.tid);
                            TmbScreenManager.handleTmbPack(TmbPack.initWithTmbUrl(tmbUrl, user.name, null), false);
                        }
                        break;
                }
            }
        });
        return adapter;
    }

    @Override
    protected TmbOnePageResult.Factory<TmbPageDetailResult> onCreateOnePageResultFactory() {
        return new TmbPageDetailResult.Factory();
    }

    @Override
    public void showList(List<ItemView.Data> list) {
        super.showList(list);
        // The share item's visibility and the toolbar state depend on the data just shown, so both
        // are refreshed through a runnable on the UI thread.
        BaseActivity.runOnUiThreadStatic(new Runnable() {
            @Override
            public void run() {
                updateMenuItem();
                updateToolbar(false);
            }
        });
    }

    @Override
    public List<ItemView.Data> itemViewsFromResult(TmbPageDetailResult result) {
        // The listener collection is created once and reused by every later result. If the
        // activity or the user is null, the method returns an empty list. Rows are added in a
        // fixed order; for example, a user with HTML detail, no contact and two future events
        // yields banner, action bar, detail, title, event, event, button.
        final TmbUsr tmbUsr = result.mTmbUsr;
        List<ItemView.Data> itemList = new ArrayList<ItemView.Data>();
        if (mListeners == null) {
            mListeners = new ArrayList<Object>();
            mListeners.add(mTmbObjActionListener);
            mListeners.add(mOnReadMoreClickListener);
        }

        if(mActivity != null && tmbUsr != null) {
            itemList.clear();

            // PUT BANNER ON THE TOP //
            ItemView.Data banner = new ItemView.Data(PageDetailItem.BANNER, tmbUsr, null);
            itemList.add(banner);

            // PUT ACTION BAR UNDER BANNER IMAGE //
            ItemView.Data actionBar = new ItemView.Data(PageDetailItem.ACTIONBAR, tmbUsr, mListeners);
            itemList.add(actionBar);

            if(tmbUsr.html_detail.trim().length() > 0) {

                LayoutInflater inflater =
                        (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final TmbPageDetailExpandableDetail viewGroup =
                        (TmbPageDetailExpandableDetail) inflater.inflate(
                                R.layout.tmb_page_detail_expandabledetail, null);
                // The detail view is inflated with no parent. Its web view load and read-more
                // listener are set inside a posted runnable, not inline.
                BaseActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.initView();
                        TmbListItemWebView webView = (TmbListItemWebView) viewGroup.findViewById(R.id.listitem_webView);
                        webView.loadTmbObj(tmbUsr);
                        viewGroup.setOnReadMoreClickListener(mOnReadMoreClickListener);
                    }
                });
                ItemView.Data itemDetail = new ItemView.Data(PageDetailItem.DETAIL, viewGroup);
                itemList.add(itemDetail);
            }

            if (!TmbObjClick.isContactEmpty(tmbUsr)) {
                ItemView.Data itemContact = new ItemView.Data(PageDetailItem.CONTACT, tmbUsr, null);
                itemList.add(itemContact);
            }


            // Each "more" title is p_more formatted with the section title. It is stored in a
            // field because the BUTTON click handler identifies the button by this exact string.
            String moreFormat = mActivity.getString(R.string.p_more);

            String futureTitle = mActivity.getString(R.string.title_future);
            String pastTitle = mActivity.getString(R.string.title_past);
            String pushTitle = mActivity.getString(R.string.title_push);

            if (!result.mFutureEvents.isEmpty()) {
                itemList.add(new ItemView.Data(PageDetailItem.TITLE, futureTitle, null));
                for (TmbEvent event : result.mFutureEvents) {
                    itemList.add(new ItemView.Data(PageDetailItem.EVENT, event, null));
                }
                mFutureMore = String.format(moreFormat, futureTitle);
                itemList.add(new ItemView.Data(PageDetailItem.BUTTON, mFutureMore, null));
            }

            if (!result.mPastEvents.isEmpty()) {
                itemList.add(new ItemView.Data(PageDetailItem.TITLE, pastTitle, null));
                for (TmbEvent event : result.mPastEvents) {
                    itemList.add(new ItemView.Data(PageDetailItem.EVENT, event, null));
                }
                mPastMore = String.format(moreFormat, pastTitle);
                itemList.add(new ItemView.Data(PageDetailItem.BUTTON, mPastMore, null));
            }

            if (!result.mPushEvents.isEmpty()) {
                itemList.add(new ItemView.Data(PageDetailItem.TITLE, pushTitle, null));
                for (TmbEvent event : result.mPushEvents) {
                    itemList.add(new ItemView.Data(PageDetailItem.EVENT, event, null));
                }
                mPushMore = String.format(moreFormat, pushTitle);
                itemList.add(new ItemView.Data(PageDetailItem.BUTTON, mPushMore, null));
            }
        }
        return itemList;

    }

    /**
     * Listeners handed to the action bar item
     */
    private Collection<Object> mListeners;

    /**
     * Passing true forces the toolbar colours and background to be reapplied even if the shown
     * state has not changed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuItem();
        updateToolbar(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_share:
                PageDetailClick.share(getUser());
                break;
        }
        // Returns true for every item, so unmatched items are also reported as handled.
        return true;
    }

    /**
     * Share is shown only once a user has loaded, because the share action passes getUser().
     */
    private void updateMenuItem() {
        if (mToolbar != null) {
            boolean visible = getUser() != null;
            mToolbar.setMenuItemVisible(R.id.action_share, visible);
        }
    }

    /**
     * Titles of the "more" buttons */
    private String mFutureMore;
    private String mPastMore;
    private String mPushMore;

    /**
     * Forwards each action-bar action, with its object, to the matching PageDetailClick method.
     */
    private TmbObjActionListener mTmbObjActionListener = new TmbObjActionListener() {

        @Override
        public void onLike(TmbObj obj, boolean isUpdating) {
            PageDetailClick.like(obj, isUpdating);
        }

        @Override
        public void onDislike(TmbObj obj, boolean isUpdating) {
            PageDetailClick.dislike(obj, isUpdating);
        }

        @Override
        public void onComment(TmbObj obj) {
            PageDetailClick.comment(obj);
        }

        @Override
        public void onShare(TmbObj obj) {
            PageDetailClick.share(obj);
        }

    };

    public OnReadMoreClickListener mOnReadMoreClickListener = new OnReadMoreClickListener() {
        @Override
        public void onClick() {
            PageDetailClick.readMore();
        }
    };

    private Drawable mTopOverlay;

    /**
     * -1 marks the header height as not yet computed; updateToolbar computes it once.
     */
    private int mHeaderHeight = -1;
    /**
     * Remembers the last applied state, so scroll events only animate when the state actually
     * flips.
     */
    private boolean mToolbarBackgroundShowed;

    @Override
    public void onScrolled(View view, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount, int scrollState) {
        updateToolbar(false);
    }

    private void updateToolbar(boolean updateAnyway) {
        if (mActivity == null) return;

        // Header height is screen width divided by the integer ratio, using integer division, and
        // the ratio must be non-zero. For example, a width of 1080 and a ratio of 2 gives 540.
        if (mHeaderHeight == -1) {
            int width = AppUtils.getScreenWidthInPx(mActivity);
            int ratio = mActivity.getResources().getInteger(R.integer.cover_width_height_ratio);
            int height = width / ratio;
            mHeaderHeight = height;
        }

        // The background is hidden only when row 0 is visible and its bottom is at least half the
        // header height. With a 540 header, a bottom at 300 hides it and a bottom at 200 shows it.
        boolean shouldShowToolbarBackground = true; // Default should show if something is unsure
        if (mListView != null &&
                mListView.getChildCount() != 0 &&
                mListView.getFirstVisiblePosition() == 0 &&
                mListView.getChildAt(0).getBottom() >= mHeaderHeight/2) {
            shouldShowToolbarBackground = false;
        }

        // Acts only when the desired state differs from mToolbarBackgroundShowed, unless
        // updateAnyway is set. Item icons turn white exactly when the background is hidden.
        if (shouldShowToolbarBackground &&
                (updateAnyway || !mToolbarBackgroundShowed)) {
            mToolbarBackgroundShowed = true;
            animateToolbarBackground(true);
            setActionBarItemToWhite(false);
        } else if (!shouldShowToolbarBackground &&
                   (updateAnyway || mToolbarBackgroundShowed)) {
            mToolbarBackgroundShowed = false;
            animateToolbarBackground(false);
            setActionBarItemToWhite(true);
        }

    }

    /**
     * The toolbar background and the top overlay are always set to opposite visibility.
     */
    private void animateToolbarBackground(boolean show) {
        if (mToolbar != null) {
            mToolbar.setBackgroundVisible(show, true);
            mToolbar.setDrawableVisible(mTopOverlay, !show, true);
        }
    }

    private void setActionBarItemToWhite(boolean setWhite) {
        if (mToolbar != null) {
            mToolbar.setAllItemToWhiteColor(setWhite);
        }
    }

}
