/*
 * Shows a paged, searchable list of user objects. A PagingHelper exists from onAttach to onDetach
 * and drives the loading. It asks mPagingHelperUrlProvider for the path built from tmbSearch. It
 * turns each result page into rows through mItemViewGenerator and reports states through
 * mPagingHelperResultView, which posts all view work to the UI thread. The request view, list and
 * adapter exist only between onCreateView and onDestroyView, so every callback null-checks them.
 * onCreateView, onStart and onStop are forwarded to the helper, and search menu input reaches the
 * same helper through TmbSearchView.
 */
package com.branerex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.helper.paging.PagingHelper;
import com.branerex.manager.click.TmbObjClick;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbPageListResultPage;
import com.branerex.view.TmbSearchView;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.PageListItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbLoadingItem;
import com.branerex.view.listview.listitem.TmbRetryItem;
import com.branerex.view.request.RequestView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbPageListFragment extends TmbFragment {

    /***********************************************************************************************
     * Factory
     **********************************************************************************************/

    public static TmbPageListFragment fragmentWithNothing() {
        // This fragment always puts a PAGE URL into the arguments, whereas the other fragments'
        // fragmentWithNothing pass null or nothing.
        return fragmentWithTmbUrl(new TmbUrl(TmbUrl.Screen.PAGE));
    }

    public static TmbPageListFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        // A null URL leaves "tmb_url" out of the bundle entirely, rather than storing a null
        // value.
        if (tmbUrl != null) {
            args.putSerializable("tmb_url", tmbUrl);
        }

        TmbPageListFragment fragment = new TmbPageListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /***********************************************************************************************
     * Constructor
     **********************************************************************************************/

    public TmbPageListFragment() {
        super();
    }

    /***********************************************************************************************
     * Init Data
     **********************************************************************************************/

    private TmbSearch tmbSearch;

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    public String getTitle() {
        // When the base title is empty, this falls back to the menu_page string, but only while
        // mActivity is set. Detached, an empty title is returned unchanged.
        String title = super.getTitle();
        if (title.isEmpty() && mActivity != null) {
            title = mActivity.getString(R.string.menu_page);
        }
        return title;
    }

    /**
     * Used as the message text in showEmpty. It returns "" when no activity is available.
     */
    protected String emptyText() {
        if (mActivity != null) {
            return mActivity.getString(R.string.msg_page_search_empty);
        } else {
            return "";
        }
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.PAGE);
    }

    /***********************************************************************************************
     * Paging Helper
     **********************************************************************************************/

    private PagingHelper<TmbPageListResultPage> mPagingHelper;
    /**
     * Switches between the loading, result, message and retry states, with mListView as its result
     * view. It is set in onCreateView and cleared in onDestroyView.
     */
    private RequestView mRequestView;
    private TmbListView mListView;
    private ItemViewListAdapter mAdapter;

    /**
     * This single collection is handed to every row's ItemView.Data. The generator fills it
     * lazily, on the first page it builds, with the loading and retry listeners.
     */
    private Collection<Object> mListeners;

    /**
     * Fires when a LOADING footer row is reached and requests the next page. The null check
     * matters because onDetach clears mPagingHelper.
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
     * The RETRY row asks for the same next page again, so a page that failed is simply requested
     * once more.
     */
    private TmbRetryItem.Listener mRetryListener = new TmbRetryItem.Listener() {
        @Override
        public void onRetry() {
            if (mPagingHelper != null) {
                mPagingHelper.loadNextPage();
            }
        }
    };

    /***********************************************************************************************
     * PagingHelper Things
     **********************************************************************************************/

    private PagingHelper.ResultView mPagingHelperResultView = new PagingHelper.ResultView() {
        // Like every method here, it hops to the UI thread and re-checks the view field inside the
        // runnable.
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

        // Copies the rows and appends a LOADING footer when more pages exist, the list is
        // non-empty and its last row is not RETRY. Example: 20 PAGE rows with hasNextPage gives 21
        // rows ending in LOADING. If a failed page left RETRY last, no footer is added, so only
        // the retry row shows. An empty list never gets a footer.
        @Override
        public void showList(final List<ItemView.Data> dataSet, LinkedHashMap<ItemView.Data, PagingHelper.Change> dataMap) {
            // The adapter receives this separate list, so appending the footer does not touch the
            // helper's dataSet.
            final List<ItemView.Data> myItemViews = new ArrayList<>();
            myItemViews.addAll(dataSet);

            if (mPagingHelper != null && mPagingHelper.hasNextPage()) {
                if (myItemViews.size() > 0) {
                    ItemView.Data lastItem = myItemViews.get(myItemViews.size() - 1);
                    if (lastItem.mViewType != PageListItem.RETRY) {
                        myItemViews.add(new ItemView.Data(PageListItem.LOADING, null, mListeners));
                    }
                }
            }

            // View changes go through runOnUiThread, and every view field is checked again because
            // the view may be destroyed before the runnable runs.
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
                    }
                });
            }
        }

        // emptyText() is read inside the runnable, so it uses mActivity as it is when the runnable
        // runs.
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

        // The retry message is supplied by the helper and shown as-is.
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

        // Scrolls back to the first row, offset by the list's top padding, when page one is
        // reloaded.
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
        }
    };
    /**
     * onLoadPage delegates to onPagingHelperLoadPage. getUrlPath returns null when no TmbSearch
     * was built in onAttach.
     */
    private PagingHelper.UrlProvider mPagingHelperUrlProvider = new PagingHelper.UrlProvider() {
        @Override
        public void onLoadPage(int page) {
            onPagingHelperLoadPage(page);
        }

        @Override
        public String getUrlPath() {
            if (tmbSearch != null) {
                return tmbSearch.getApiPathWithQuery();
            }
            return null;
        }
    };
    /**
     * Maps one result page to rows. An OK status gives one PAGE row per TmbUsr, and any other
     * status gives a single RETRY row. Example: OK with 3 users gives [PAGE, PAGE, PAGE], and a
     * failed page gives [RETRY].
     */
    private ItemView.Generator<TmbPageListResultPage> mItemViewGenerator = new ItemView.Generator<TmbPageListResultPage>() {
        @Override
        public List<ItemView.Data> generate(TmbPageListResultPage result) {
            List<ItemView.Data> list = new ArrayList<>();
            // Built once and then reused, so all rows share the same two listener objects.
            if (mListeners == null) {
                mListeners = new ArrayList<>();
                mListeners.add(mLoadingListener);
                mListeners.add(mRetryListener);
            }

            if (result.mStatus == TmbOnePageResult.Status.OK) {
                for (TmbUsr tmbUsr : result.mObjects) {
                    list.add(new ItemView.Data(PageListItem.PAGE, tmbUsr, mListeners));
                }
            } else {  // page not loaded: offer a retry item
                list.add(new ItemView.Data(PageListItem.RETRY, null, mListeners));
            }

            return list;
        }
    };

    /***********************************************************************************************
     * Fragment Life Cycle
     **********************************************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new helper is created on every attach from the three anonymous members and a
        // result-page factory. It receives mActivity only after super.onAttach has run.
        mPagingHelper = new PagingHelper<>(mPagingHelperResultView,
                mPagingHelperUrlProvider,
                new TmbPageListResultPage.Factory(),
                mItemViewGenerator);
        mPagingHelper.onAttach(mActivity);

        // tmbUrl comes from the base class. Without it, tmbSearch stays null, so getUrlPath
        // returns null, and trackPageView and onPagingHelperLoadPage do nothing.
        if (tmbUrl != null) {
            tmbSearch = TmbSearch.searchWithTmbUrl(tmbUrl);
        }
    }

    @Override
    public void onDetach() {
        // Clearing the field makes the loading and retry listeners' null checks stop any request
        // after detach.
        super.onDetach();
        if (mPagingHelper != null) {
            mPagingHelper.onDetach();
            mPagingHelper = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity no view is built, and the view fields stay null.
        if (mActivity == null) {
            return null;
        }

        if (mPagingHelper != null) {
            // The helper is notified before the layout is inflated and the view fields are
            // assigned.
            mPagingHelper.onCreateView();
        }

        View view = inflater.inflate(R.layout.tmb_frag_page_list, container, false);
        mRequestView = (RequestView) view.findViewById(R.id.pageList_requestView);
        mListView = (TmbListView) view.findViewById(R.id.pageList_listview);

        // initialize fragment view
        if (mRequestView != null) {
            // The list is registered as the result area. Its retry button loads the next page, the
            // same as the RETRY row.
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
            // PageListItem.values() gives the adapter every row type it may need: PAGE, LOADING
            // and RETRY.
            mAdapter = new ItemViewListAdapter(mActivity, PageListItem.values());
            mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {
                @Override
                public void onItemClick(View view, int position, ItemView.Data itemViewData) {
                    // Only PAGE rows react, by opening the tapped TmbUsr. Clicks on LOADING or
                    // RETRY rows fall through the switch and do nothing.
                    switch ((PageListItem) itemViewData.mViewType) {
                        case PAGE:
                            TmbObjClick.viewDetail((TmbUsr) itemViewData.mObject);
                            break;
                    }
                }
            });
            mListView.setAdapter(mAdapter);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mRequestView != null) {
            mRequestView = null;
        }
        if (mListView != null) {
            // Child views are dropped and the fields nulled so the destroyed hierarchy is not
            // retained. Runnables posted later then see null and skip their work.
            mListView.removeAllViewsInLayout();
            mListView = null;
        }
        mAdapter = null;
    }

    @Override
    public void onStart() {
        // The helper starts before super.onStart and, in onStop, stops after super.onStop,
        // mirroring each other.
        if (mPagingHelper != null) {
            mPagingHelper.onStart();
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mPagingHelper != null) {
            mPagingHelper.onStop();
        }
    }

    /***********************************************************************************************
     * Menu & Action Bar & Search Things
     **********************************************************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (mActivity == null) {
            return;
        }

        // The search action is wired to the same helper and URL. Collapsing the search view
        // submits an empty query through the same path.
        TmbSearchView.onCreateOptionsMenu(mActivity, this, tmbUrl, mPagingHelper, true, menu, R.id.action_page_list_search, new TmbSearchView.OnActionViewCollapsedListener() {
            @Override
            public void onCollapsed() {
                TmbSearchView.onQueryTextSubmit("", TmbPageListFragment.this, tmbUrl, mPagingHelper, true);
            }
        });
    }

    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();

    }

    /***********************************************************************************************
     * TmbTracker
     **********************************************************************************************/

    @Override
    public void trackPageView() {
        // Tracks the URL of the current search. Nothing is sent while there is no search.
        if (tmbSearch != null) {
            TmbGATracker.trackPageView(tmbSearch.getTmbUrl());
        }
    }

    /***********************************************************************************************
     * PagingHelper
     **********************************************************************************************/

    @Override
    protected void onPagingHelperLoadPage(int page) {
        if (tmbSearch != null) {
            // Writes the requested page number into the shared query map as a string, for example
            // page 3 becomes "page" = "3".
            tmbSearch.getQueryMap().put("page", Integer.toString(page));
        }

        // Page 1 is not tracked here. Only later pages send a page view from this method.
        if (page > 1) {
            trackPageView();
        }
    }
}
