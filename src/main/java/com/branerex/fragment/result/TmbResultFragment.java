/*
 * Shows a TmbSearch's results as a paged list, mixing in ads, cover rows and loading, retry and
 * empty rows. onAttach builds a PagingHelper wired to the inner URL provider, row generator and
 * result view. The URL provider stores the page index in the search query and returns the API
 * path. The generator turns each result page into ItemView.Data rows, and the result view adds its
 * own rows and hands the list to the adapter on the UI thread. tmbSearch must exist by
 * onCreateView or no view is made; views and the ad controller live until onDestroyView, the
 * helper until onDetach.
 */
package com.branerex.fragment.result;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.branerex.app.R;
import com.branerex.fragment.TmbFragment;
import com.branerex.fragment.tab.TmbTicketingTabFragment;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.helper.paging.PagingHelper;
import com.branerex.manager.click.ResultClick;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbSearch;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbResultPage;
import com.branerex.model.result.TmbResultResultPage;
import com.branerex.view.listener.OnTmbCoverClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.ResultItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbLoadingItem;
import com.branerex.view.listview.listitem.TmbRetryItem;
import com.branerex.view.request.RequestView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

// result 是包那些透過search得到的結果的fragments
public abstract class TmbResultFragment extends TmbFragment {

    public static final String KEY_HK_MOVIE = "hk_movie";

    /**
     * Built from tmbUrl in onAttach; onCreateView makes no view while it is null. Its query map is
     * edited in place: "page" on every load, and "ref" and "ref_pos" removed on tab switch.
     */
    protected TmbSearch tmbSearch;

    /**
     * Created in onAttach and set to null in onDetach; every use checks for null, so late listener
     * calls do nothing.
     */
    protected PagingHelper<TmbResultResultPage> mPagingHelper;

    private RequestView mRequestView;
    private TmbListView mListView;
    private ItemViewListAdapter mAdapter;

    /**
     * Set only between onCreateView and onDestroyView; ad rows get banners only while it exists.
     */
    protected TmbAdController mAdController = null;

    /**
     * One collection shared by every row; it is filled on the first generate call, so
     * addExtraListener runs once per fragment instance.
     */
    protected Collection<Object> mListeners;

    /**
     * Index passed to TmbListView.addAdToItemViews when page ads are placed; it stays 0 unless a
     * subclass changes it.
     */
    protected int addPos = 0;

    private OnTmbCoverClickListener mOnTmbCoverClickListener = new OnTmbCoverClickListener() {
        @Override
        public void onClick(View view, int position, TmbCover tmbCover) {
            ResultClick.cover(tmbCover);
        }
    };

    /**
     * The loading row appended in showList calls this, which asks the helper for the next page.
     */
    private TmbLoadingItem.Listener mLoadingListener = new TmbLoadingItem.Listener() {
        @Override
        public void onLoading() {
            if (mPagingHelper != null) {
                mPagingHelper.loadNextPage();
            }
        }
    };

    /**
     * Retry rows also just call loadNextPage; after onDetach the helper is null and nothing
     * happens.
     */
    private TmbRetryItem.Listener mRetryListener = new TmbRetryItem.Listener() {
        @Override
        public void onRetry() {
            if (mPagingHelper != null) {
                mPagingHelper.loadNextPage();
            }
        }
    };

    /**
     * Each view change goes through runOnUiThread; if the activity is gone the change is
     * dropped.
     */
    private PagingHelper.ResultView mPagingHelperResultView = new PagingHelper.ResultView() {
        // Scrolls the list back to its first row, placed just below the top padding.
        @Override
        public void onReloadPageOne() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            mListView.setSelectionFromTop(0, mListView.getPaddingTop());
                        }
                    }
                });
            }

            // Banners are removed straight away on the calling thread, while the scroll above is
            // posted to the UI thread.
            if (mAdController != null) {
                mAdController.removeBannerAds();
            }
        }

        @Override
        public void showLoading() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            mRequestView.showLoading();
                        }
                    }
                });
            }
        }

        // Works on a copy, so the loading, ad and empty rows added here stay out of the list the
        // helper passed in.
        @Override
        public void showList(List<ItemView.Data> itemViews, LinkedHashMap<ItemView.Data, PagingHelper.Change> itemViewChanges) {
            final List<ItemView.Data> myItemViews = new ArrayList<>();
            myItemViews.addAll(itemViews);

            // 還有下一頁時，在尾部加一個載入項
            if (mPagingHelper != null && mPagingHelper.hasNextPage() && myItemViews.size() > 0) {

                ItemView.Data lastItemView = myItemViews.get(myItemViews.size() - 1);
                // A page that failed ends in a retry row, so no loading row is added after it and
                // only one of the two appears at the end.
                if (lastItemView.mViewType != ResultItem.RETRY && lastItemView.mViewType != ResultItem.RETRY_NO_PADDING) {

                    // Each of the two styles adds its own loading row type.
                    switch (itemStyle()) {
                        case BLOCK:
                            myItemViews.add(new ItemView.Data(ResultItem.LOADING, null, mListeners));

                            break;

                        case BEAUTIFUL:

                            myItemViews.add(new ItemView.Data(ResultItem.LOADING_NO_PADDING, null, mListeners));

                            break;
                    }

                }
            }

            // Only AD rows get a banner request, and only while the ad controller exists.
            if (mAdController != null) {
                for (int i = 0; i < myItemViews.size(); i++) {
                    final ItemView.Data item = myItemViews.get(i);
                    if (item.mViewType == ResultItem.AD) {
                        // Default banner is R.dimen.xs high with no bottom padding; a "perm" query
                        // value of "1" or "2", or a blog list, raises both height and padding to
                        // R.dimen.l.
                        int paddingBottom = 0;
                        int height = getResources().getDimensionPixelSize(R.dimen.xs);

                        if ((tmbSearch.getQueryMap().containsKey("perm") && (tmbSearch.getQueryMap().get("perm").equals("1") || tmbSearch.getQueryMap().get("perm").equals("2")) || isBlogList())) {
                            paddingBottom = getResources().getDimensionPixelSize(R.dimen.l);
                            height = getResources().getDimensionPixelSize(R.dimen.l);
                        }

                        mAdController.requestBannerToItemView(item, 0, height, paddingBottom);
                    }
                }
            }

            // 要show "沒有資料"
            mLogger.debug("empty view checking=" + hasDigestPanel() + " " + (myItemViews.size() <= 1) + " " + (hasDigestPanel() && myItemViews.size() <= 1));
            // With a digest panel, a list of one row still counts as empty; without one, only zero
            // rows do.
            if (hasDigestPanel() && myItemViews.size() <= 1
                    || !hasDigestPanel() && myItemViews.size() == 0) {
                mLogger.debug("empty view checking= show empty view");
                myItemViews.add(new ItemView.Data(ResultItem.EMPTY, emptyText(), mListeners));
            }

            // With no activity the rows are dropped and nothing on screen changes.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            mRequestView.showResult();
                        }

                        if (mAdapter != null) {
                            mAdapter.setDataSet(myItemViews);
                        }

                        if (mListView != null) {
                            // Top padding starts from the subclass's listViewPaddingTop and grows
                            // by one divider height when the first row is an EVENT or LOC row.
                            int paddingTop = listViewPaddingTop();

                            if (mActivity != null && myItemViews.size() > 0 && myItemViews.get(0).mViewType == ResultItem.EVENT || myItemViews.get(0).mViewType == ResultItem.LOC) {
                                paddingTop += mActivity.getResources().getDimensionPixelSize(R.dimen.listView_divider_height);
                            }

                            // Left, right and bottom padding are reset to zero on every call.
                            mListView.setPadding(0, paddingTop, 0, 0);
                        }
                    }
                });
            }
        }

        // Replaces the list with the request view's message, using the same text as the empty row.
        @Override
        public void showEmpty() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            mRequestView.showMessage(emptyText());
                        }
                    }
                });
            }
        }

        // The helper's message is shown by the request view, whose retry button calls
        // loadNextPage.
        @Override
        public void showRetry(final String message) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            mRequestView.showRetry(message);
                        }
                    }
                });
            }
        }
    };

    private PagingHelper.UrlProvider mPagingHelperUrlProvider = new PagingHelper.UrlProvider() {
        // Hands the index to onPagingHelperLoadPage, which stores it in the "page" query value of
        // tmbSearch.
        @Override
        public void onLoadPage(int index) {
            TmbResultFragment.this.onPagingHelperLoadPage(index);
        }

        // Null when onAttach had no tmbUrl to build a search from.
        @Override
        public String getUrlPath() {
            if (tmbSearch != null) {
                return tmbSearch.getApiPathWithQuery();
            }

            return null;
        }
    };

    private PagingHelper.OptionalCallback mOptionalCallback = new PagingHelper.OptionalCallback() {
        @Override
        public boolean isShowing() {
            return isParentFragmentCurrentFragmentEqualsThisOrNoParentFragment();
        }

        // Page updates are passed on only when the parent is a TmbTicketingTabFragment; other
        // parents, or none, ignore them.
        @Override
        public void onResultPageUpdated(TmbResultPage resultPage) {
            Fragment parentFragment = getParentFragment();

            if (parentFragment instanceof TmbTicketingTabFragment) {
                ((TmbTicketingTabFragment) parentFragment).onPagingHelperResultPageUpdated(resultPage);
            }
        }
    };

    /**
     * Builds the rows for one result page; the result view adds loading, banner and empty handling
     * afterwards.
     */
    private ItemView.Generator<TmbResultResultPage> mItemViewGenerator = new ItemView.Generator<TmbResultResultPage>() {
        @Override
        public List<ItemView.Data> generate(TmbResultResultPage resultPage) {

            List<ItemView.Data> list = new ArrayList<>();

            if (mListeners == null) {
                mListeners = new ArrayList<>();

                mListeners.add(mOnTmbCoverClickListener);
                mListeners.add(mLoadingListener);
                mListeners.add(mRetryListener);

                addExtraListener();
            }

            // Any status other than OK yields a single retry row.
            if (resultPage.mStatus == TmbOnePageResult.Status.OK) {

                // Subclass title rows are added before the object rows, though a cover row added
                // later on page one still goes in front of them.
                addTitleExtraItem(list, resultPage);


                // Objects other than TmbEvent, TmbLoc or TmbBlog get no row.
                for (Object tmbObj : resultPage.mObjects) {
                    if (tmbObj instanceof TmbEvent) {

                        switch (itemStyle()) {
                            case BLOCK:
                                list.add(new ItemView.Data(ResultItem.EVENT, tmbObj, mListeners));

                                break;

                            case BEAUTIFUL:

                                list.add(new ItemView.Data(ResultItem.EVENT_BEAUTIFUL, tmbObj, mListeners));

                                break;
                        }

                    } else if (tmbObj instanceof TmbLoc) {

                        // Locations get a row only in BLOCK style; in BEAUTIFUL style they are
                        // skipped.
                        switch (itemStyle()) {
                            case BLOCK:
                                list.add(new ItemView.Data(ResultItem.LOC, tmbObj, mListeners));

                                break;
                        }

                    } else if (tmbObj instanceof TmbBlog) {

                        // Blogs, like locations, are shown only in BLOCK style.
                        switch (itemStyle()) {
                            case BLOCK:
                                list.add(new ItemView.Data(ResultItem.BLOG, tmbObj, mListeners));

                                break;

                        }
                    }
                }

                // Ads are placed only when the page produced at least one row; an empty page drops
                // its ads.
                if (list.size() > 0 && !TmbListView.addAdToItemViews(list, addPos, resultPage.mAds, ResultItem.AD, mListeners)) {
                    // 如果沒有插入成功，就把第一個广告直接加到队尾。
                    if (resultPage.mAds.size() > 0) {
                        list.add(new ItemView.Data(ResultItem.AD, resultPage.mAds.get(0), mListeners));
                    }
                }


                // Covers go in after the ads were placed, so addPos counts rows without the cover
                // row.
                if (resultPage.mPageNumber == 1 && resultPage.mCovers.size() > 0) {
                    // 放到第一頁的第一個

                    switch (itemStyle()) {
                        case BLOCK:
                            list.add(0, new ItemView.Data(ResultItem.COVERS, resultPage.mCovers, mListeners));

                            break;

                        case BEAUTIFUL:

                            list.add(0, new ItemView.Data(ResultItem.COVERS_ORANGE_LINE, resultPage.mCovers, mListeners));

                            break;
                    }

                }

                // Runs last, so subclass rows see the page's complete list, ads and covers
                // included.
                addExtraItem(list, resultPage);


            } else {

                // showList sees this retry as the last row and adds no loading row after it.
                switch (itemStyle()) {
                    case BLOCK:
                        list.add(new ItemView.Data(ResultItem.RETRY, null, mListeners));

                        break;

                    case BEAUTIFUL:

                        list.add(new ItemView.Data(ResultItem.RETRY_NO_PADDING, null, mListeners));

                        break;
                }
            }

            return list;
        }
    };

    enum Style {BLOCK, BEAUTIFUL}

    /**
     * Falls back to an empty string once the activity is gone.
     */
    protected String emptyText() {
        return mActivity != null ? mActivity.getString(R.string.msg_search_empty) : "";
    }

    protected Style itemStyle() {
        return Style.BLOCK;
    }

    protected void addExtraListener() {
    }

    protected void addTitleExtraItem(List<ItemView.Data> dataList, TmbResultResultPage resultPage) {
    }

    protected void addExtraItem(List<ItemView.Data> dataList, TmbResultResultPage resultPage) {
    }

    /**
     * Changes the empty check in showList from zero rows to at most one row.
     */
    protected boolean hasDigestPanel() {
        return false;
    }

    protected boolean shouldAutoPerformSearchOnCreateView() {
        return true;
    }

    protected boolean shouldShowBannerAd() {
        return true;
    }

    protected boolean shouldShowHKMovieAd() {
        return false;
    }

    /**
     * Answered to the paging helper through the optional callback's isShowing.
     */
    protected boolean isParentFragmentCurrentFragmentEqualsThisOrNoParentFragment() {
        return true;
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


    /**
     * Each attach makes a new PagingHelper, replacing the one dropped in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mPagingHelper = new PagingHelper<>(mPagingHelperResultView, mPagingHelperUrlProvider, new TmbResultResultPage.Factory(), mItemViewGenerator);
        mPagingHelper.setOptionalCallback(mOptionalCallback);
        mPagingHelper.onAttach(mActivity);

        // Without tmbUrl, tmbSearch keeps its earlier value, or stays null on the first attach.
        if (tmbUrl != null) {
            tmbSearch = TmbSearch.searchWithTmbUrl(tmbUrl);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mPagingHelper != null) {
            mPagingHelper.onDetach();
            // Clearing it makes the loading, retry and request view handlers do nothing after
            // detach.
            mPagingHelper = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No view and no ad controller are made while the back stack is being reset.
        if (isResettingBackStack()) {
            return null;
        }

        // Without an activity or a search this returns null and leaves the views unset.
        if (mActivity != null && tmbSearch != null) {
            mAdController = new TmbAdController(mActivity, this, tmbSearch.gps());

            if (mPagingHelper != null) {
                mPagingHelper.onCreateView();
            }

            View rootView = inflater.inflate(R.layout.tmb_frag_result, container, false);

            mRequestView = (RequestView) rootView.findViewById(R.id.searchResult_requestView);
            mListView = (TmbListView) rootView.findViewById(R.id.searchResult_listview);

            if (mRequestView != null) {
                // The request view switches between loading, message and retry states and this
                // list.
                mRequestView.setResultView(mListView);
                mRequestView.setOnRetryListener(new RequestView.OnRetryListener() {
                    @Override
                    public void onRetry() {

                        if (mPagingHelper != null) {
                            mPagingHelper.loadNextPage();
                        }

                    }
                });
            }

            if (mListView != null) {
                mAdapter = new ItemViewListAdapter(mActivity, ResultItem.values());
                mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {
                    @Override
                    public void onItemClick(View itemView, int position, ItemView.Data data) {

                        // Only event, location and blog rows react here; any other row type does
                        // nothing.
                        switch ((ResultItem) data.mViewType) {

                            case EVENT:

                                ResultClick.event((TmbEvent) data.mObject);

                                break;

                            case EVENT_BEAUTIFUL:

                                ResultClick.event((TmbEvent) data.mObject);

                                break;

                            case LOC:

                                ResultClick.loc((TmbLoc) data.mObject);

                                break;

                            case BLOG:

                                ResultClick.blog((TmbBlog) data.mObject);

                                break;
                        }
                    }
                });
                mListView.setAdapter(mAdapter);
            }

            // The toolbar is inflated into the root last; subclasses may replace it through
            // onInflateToolBar.
            onInflateToolBar(inflater, (ViewGroup) rootView);

            return rootView;
        }

        return null;
    }

    /**
     * Clearing the view fields makes runnables still queued by the result view skip their UI work.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mRequestView = null;
        if (mListView != null) {
            mListView.removeAllViewsInLayout();
            mListView = null;
        }
        mAdapter = null;

        if (mPagingHelper != null) {
            mPagingHelper.onDestroyView();
        }

        // The next onCreateView creates a new controller.
        if (mAdController != null) {
            mAdController.removeAllAds();
            mAdController = null;
        }
    }

    @Override
    public void onStart() {

        if (mPagingHelper != null) {
            mPagingHelper.onStart();
        }

        super.onStart();
    }

    /**
     * The popup ad is removed before the helper is told to stop.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mAdController != null) {
            mAdController.removePopupAd();
        }

        if (mPagingHelper != null) {
            mPagingHelper.onStop();
        }
    }

    protected void onInflateToolBar(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.tmb_toolbar, container);
    }

    /**
     * Read again on every showList call, so it may depend on current state.
     */
    protected abstract int listViewPaddingTop();

    public void reloadPageOne() {
        if (mPagingHelper != null) {
            mPagingHelper.reloadPageOneAndRefreshUi();
        }
    }

    /**
     * Later requests go out without "ref" and "ref_pos" in the query.
     */
    @Override
    public void resetTmbUrlWhenSwitchTab() {
        super.resetTmbUrlWhenSwitchTab();

        if (tmbSearch != null) {
            tmbSearch.getQueryMap().remove("ref");
            tmbSearch.getQueryMap().remove("ref_pos");
        }
    }

    @Override
    public void trackPageView() {
        if (tmbSearch != null) {
            TmbGATracker.trackPageView(tmbSearch.getTmbUrl());
        }
    }

    protected boolean isBlogList() {
        return false;
    }

    /**
     * Example: index 3 sets "page" to "3" and tracks a page view; index 1 sets "page" to "1" and
     * tracks nothing here.
     */
    @Override
    protected void onPagingHelperLoadPage(int index) {
        if (tmbSearch != null) {
            tmbSearch.getQueryMap().put("page", Integer.toString(index));
        }

        // i.e. load next page
        if (index > 1) {
            trackPageView();
        }
    }


}
