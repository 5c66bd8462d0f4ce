/*
 * Shows a paged list of ticket groups, with a title row above each run of groups from the same
 * order. A PagingHelper fetches the pages, with local-before-remote loading and all-page caching
 * both turned on. The generator turns each result page into title, group or retry rows. The result
 * view hands those rows to the adapter on the UI thread, adding a loading row while more pages
 * remain. A TixGroupItemHelper updates the group rows and reports each loaded group so its row can
 * be redrawn. Both helpers live from onAttach to onDetach and follow the view lifecycle, so every
 * callback rechecks the fields it uses.
 */
package com.branerex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.common.TmbAppConfig;
import com.branerex.helper.TixGroupItemHelper;
import com.branerex.helper.paging.PagingHelper;
import com.branerex.manager.TmbTixCountManager;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbResultPage;
import com.branerex.model.result.TmbTixGroupResultPage;
import com.branerex.util.AppUtils;
import com.branerex.util.TmbDateFormatter;
import com.branerex.view.OKAlertView;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.TixGroupItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbLoadingItem;
import com.branerex.view.listview.listitem.TmbRetryItem;
import com.branerex.view.request.RequestView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbTixGroupFragment extends TmbFragment
{

    private RequestView mRequestView;
    private TmbListView mListView;

    private ItemViewListAdapter mAdapter;

    private PagingHelper<TmbTixGroupResultPage> mPagingHelper;

    /**
     * Fires when the loading row at the end of the list is shown, which is how the next page gets
     * requested as the user scrolls. The null check covers calls that arrive after onDetach.
     */
    private TmbLoadingItem.Listener mLoadingListener = new TmbLoadingItem.Listener()
    {
        @Override
        public void onLoading()
        {
            if (mPagingHelper != null)
                mPagingHelper.loadNextPage();
        }
    };

    /**
     * Handles the retry row that the generator emits for a failed page, and asks for that page
     * again.
     */
    private TmbRetryItem.Listener mRetryListener = new TmbRetryItem.Listener()
    {

        @Override
        public void onRetry()
        {
            if (mPagingHelper != null)
                mPagingHelper.loadNextPage();
        }
    };

    /**
     * One list holding both row listeners, shared by every ItemView.Data. It is created on the
     * first generate call and never reset.
     */
    private Collection<Object> mListeners;

    /**
     * Receives paging state from mPagingHelper and turns it into RequestView and adapter updates.
     */
    private PagingHelper.ResultView mPagingHelperResultView = new PagingHelper.ResultView()
    {

        // Each view update goes through runOnUiThread and rechecks the view, which may already be
        // destroyed.
        @Override
        public void showRetry(final String msg)
        {
            if (mActivity != null)
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mRequestView != null)
                            mRequestView.showRetry(msg);
                    }
                });
        }

        @Override
        public void showList(final List<ItemView.Data> vdds,
                LinkedHashMap<ItemView.Data, PagingHelper.Change> changeMap)
        {
            // Builds a new list so that appending the loading row leaves the helper's own list
            // unchanged.
            final List<ItemView.Data> myItemViews = new ArrayList<>();
            myItemViews.addAll(vdds);
            // A loading row is added only when another page exists, the list is not empty and the
            // last row is not RETRY. After a failed page the last row is RETRY, so no loading row
            // appears and no next page is requested on its own.
            if (mPagingHelper != null && mPagingHelper.hasNextPage()
                    && myItemViews.size() > 0
                    && myItemViews.get(myItemViews.size() - 1).mViewType != TixGroupItem.RETRY)
            {
                myItemViews.add(new ItemView.Data(
                        TixGroupItem.LOADING, null, mListeners));
            }

            // Lets the group helper update the group rows on the calling thread, before the list
            // is posted to the UI.
            if (mTixGroupItemHelper != null)
                mTixGroupItemHelper.updateTixGroupItems(myItemViews);

            if (mActivity != null)
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mRequestView != null)
                            mRequestView.showResult();
                        if (mAdapter != null)
                            mAdapter.setDataSet(myItemViews);
                    }
                });
        }

        @Override
        public void showLoading()
        {
            if (mActivity != null)
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mRequestView != null)
                            mRequestView.showLoading();
                    }
                });
        }

        @Override
        public void showEmpty()
        {
            if (mActivity != null)
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mRequestView != null)
                            mRequestView.showMessage(emptyText());
                    }
                });
        }

        // Scrolls back to the first row, offset by the top padding that onCreateView reserves for
        // the action bar.
        @Override
        public void onReloadPageOne()
        {
            if (mActivity != null)
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mListView != null)
                            mListView.setSelectionFromTop(0,
                                    mListView.getPaddingTop());
                    }
                });
        }
    };

    /**
     * Page loads are passed to onPagingHelperLoadPage. The path comes from tmbUrl and is null when
     * no URL is set.
     */
    private PagingHelper.UrlProvider mPagingHelperUrlProvider = new PagingHelper.UrlProvider()
    {
        @Override
        public void onLoadPage(int page)
        {
            TmbTixGroupFragment.this.onPagingHelperLoadPage(page);
        }

        @Override
        public String getUrlPath()
        {
            return tmbUrl != null ? tmbUrl.getApiPathWithQuery() : null;
        }
    };

    /**
     * Maps one result page to rows. Every row gets mListeners so that loading and retry rows can
     * call back into the fragment.
     */
    private ItemView.Generator<TmbTixGroupResultPage> mItemViewGenerator = new ItemView.Generator<TmbTixGroupResultPage>()
    {

        @Override
        public List<ItemView.Data> generate(TmbTixGroupResultPage tixGroupResultPage)
        {
            final List<ItemView.Data> newItems = new ArrayList<>();

            if (mListeners == null)
            {
                mListeners = new ArrayList<>();
                mListeners.add(mLoadingListener);
                mListeners.add(mRetryListener);
            }

            // If the activity is gone or the page status is not OK, the whole page becomes a
            // single RETRY row.
            if (mActivity != null
                    && tixGroupResultPage.mStatus == TmbOnePageResult.Status.OK)
            {

                // txId holds the transaction id of the previous group, so consecutive groups of
                // one order share a title. For example, ids A, A, B give TITLE, GROUP, GROUP,
                // TITLE, GROUP. txId is reset on each page, so an order that spans two pages gets
                // a second title.
                String txId = "";
                for (TmbTixGroup tixGroup : tixGroupResultPage.mObjects)
                {

                    if (!tixGroup.id_trxn.equals(txId))
                    {
                        // ts_born is formatted as a time in seconds. The second argument passes
                        // TmbAppConfig.DEBUG_MODE to the formatter.
                        String timeStr = TmbDateFormatter.normalStringFromTimeSecond(tixGroup.ts_born
                                , TmbAppConfig.DEBUG_MODE);
                        // The title is the order label, the hex id and the formatted time in
                        // parentheses.
                        String titleTxt = String.format("%s %s (%s)", mActivity.getString(R.string.field_order), tixGroup.id_hex, timeStr);
                        newItems.add(new ItemView.Data(
                                TixGroupItem.TITLE, titleTxt, mListeners));
                        txId = tixGroup.id_trxn;
                    }

                    newItems.add(new ItemView.Data(
                            TixGroupItem.TIX_GROUP, tixGroup, mListeners));
                }

            }
            else
            {
                newItems.add(new ItemView.Data(
                        TixGroupItem.RETRY, null, mListeners));
            }
            return newItems;
        }
    };

    /**
     * Every updated result page refreshes the shared ticket count. The cast relies on the helper
     * using the TmbTixGroupResultPage.Factory passed in onAttach. After a remote page loads, the
     * group helper is told to load the next remote group.
     */
    private PagingHelper.OptionalCallback mOptionalCallback = new PagingHelper.OptionalCallback()
    {

        @Override
        public void onResultPageUpdated(TmbResultPage rp)
        {
            TmbTixCountManager.getInstance().updateTixCountFromResultPage((TmbTixGroupResultPage) rp);
        }

        @Override
        public void onRemotePageLoaded()
        {
            if (mTixGroupItemHelper != null)
                mTixGroupItemHelper.loadNextRemoteTixGroup();
        }
    };

    /**
     * Redraws just the row for the loaded group, on the UI thread, if the adapter still exists.
     */
    private TixGroupItemHelper.OnTixGroupLoadedListener mOnTixGroupLoadedListener = new TixGroupItemHelper.OnTixGroupLoadedListener()
    {
        @Override
        public void onTixGroupLoaded(final ItemView.Data data)
        {
            if (mActivity != null)
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mAdapter != null)
                            mAdapter.refreshItemView(data);
                    }
                });
        }
    };

    private TixGroupItemHelper mTixGroupItemHelper;

    /**
     * Stores the URL in the arguments under the key "tmb_url".
     */
    public static TmbTixGroupFragment fragmentWithTmbUrl(TmbUrl url)
    {
        final Bundle args = new Bundle();
        args.putSerializable("tmb_url", url);
        final TmbTixGroupFragment fragment = new TmbTixGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl()
    {
        return new TmbUrl(TmbUrl.Screen.TIX);
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.menu_ticket);
    }

    /**
     * Returns an empty string when detached, because the resource lookup needs the activity.
     */
    protected String emptyText()
    {
        String emptyText = "";
        if (mActivity != null)
        {
            emptyText = mActivity.getString(R.string.msg_tix_empty);
        }

        return emptyText;
    }

    /**
     * The helpers are built here rather than with the view, so paging state outlives view
     * recreation and is released only in onDetach. The helper is fully configured before its
     * onAttach call.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        mPagingHelper = new PagingHelper<>(mPagingHelperResultView,
                mPagingHelperUrlProvider, new TmbTixGroupResultPage.Factory(),
                mItemViewGenerator);
        mPagingHelper.setLoadLocalBeforeLoadRemote(true);
        mPagingHelper.setCacheAllPage(true);
        mPagingHelper.setOptionalCallback(mOptionalCallback);
        mPagingHelper.onAttach(mActivity);

        mTixGroupItemHelper = new TixGroupItemHelper(mOnTixGroupLoadedListener);
        mTixGroupItemHelper.onAttach();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The helpers are nulled after being detached, so late listener calls hit the null checks
        // and do nothing.
        if (mPagingHelper != null)
        {
            mPagingHelper.onDetach();
            mPagingHelper = null;
        }
        if(mTixGroupItemHelper != null)
        {
            mTixGroupItemHelper.onDetach();
            mTixGroupItemHelper = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Returns no view while the back stack is being reset or when the fragment is detached.
        if (isResettingBackStack()) return null;

        if (mActivity == null) return null;

        // The helpers' view hooks run before the views exist, which is fine because their results
        // reach the views through runOnUiThread and null checks.
        if (mPagingHelper != null) mPagingHelper.onCreateView();
        if (mTixGroupItemHelper != null) mTixGroupItemHelper.onCreateView();

        View v = inflater.inflate(R.layout.tmb_frag_tix_group, container, false);
        mRequestView = (RequestView) v.findViewById(R.id.tixGroup_requestView);

        mListView = (TmbListView) v.findViewById(R.id.tixGroup_listview);

        if (mRequestView != null)
        {
            mRequestView.setResultView(mListView);
            // The RequestView's own retry control asks for the next page again, the same as the
            // retry row.
            mRequestView.setOnRetryListener(new RequestView.OnRetryListener()
            {
                @Override
                public void onRetry()
                {
                    if (mPagingHelper != null)
                        mPagingHelper.loadNextPage();
                }
            });
        }

        if (mListView != null)
        {
            int divHei = 0;
            if (mActivity != null)
            {
                divHei = mActivity.getResources().getDimensionPixelSize(R.dimen.listView_divider_height);
            }
            // Top padding is the action bar height plus one divider height, so the first row is
            // not hidden under the action bar.
            mListView.setPadding(0, AppUtils.getActionBarSize(mActivity) + divHei, 0, 0);

            mAdapter = new ItemViewListAdapter(
                    mActivity, TixGroupItem.values());
            mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>()
            {
                @Override
                public void onItemClick(View view, int position, ItemView.Data data)
                {
                    if(mActivity == null)
                        return;

                    // Only TIX_GROUP rows react to clicks. Title, loading and retry rows fall
                    // through to the default case.
                    switch ((TixGroupItem) data.mViewType)
                    {
                        case TIX_GROUP:
                            TmbTixGroup grp = (TmbTixGroup)data.mObject;
                            // A cached group opens its ticket screen. A group in error has its
                            // flags reset to needUpdate, its row redrawn and remote loading
                            // restarted. Any other group is still syncing, so the user gets an
                            // alert to wait.
                            if(grp.hasCache)
                            {
                                TmbTixFragment tixFrag = TmbTixFragment.fragmentWithTixGroup(grp);
                                mActivity.onFragment(tixFrag, false);
                            }
                            else if(grp.hasError)
                            {
                                grp.hasError = false;
                                grp.needUpdate = true;
                                mAdapter.refreshItemView(data);

                                if(mTixGroupItemHelper != null)
                                    mTixGroupItemHelper.loadNextRemoteTixGroup();
                            }
                            else
                            {
                                OKAlertView.showWithTitleAndMessage(mActivity, "", mActivity.getString(R.string.msg_sync_wait));
                            }

                            break;

                        default:
                            break;
                    }
                }
            });
            mListView.setAdapter(mAdapter);
        }

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Fields are nulled so that runnables still queued from the helpers find no view and skip
        // their work.
        mRequestView = null;
        if (mListView != null)
        {
            mListView.removeAllViewsInLayout();
            mListView = null;
        }
        mAdapter = null;

        // The helpers hear about view destruction only after the fragment's view fields are
        // cleared.
        if (mPagingHelper != null) mPagingHelper.onDestroyView();
        if (mTixGroupItemHelper != null) mTixGroupItemHelper.onDestroyView();
    }

    @Override
    public void onStart()
    {
        // The paging helper starts before super.onStart and stops after super.onStop, so it runs
        // only inside the fragment's started period.
        if (mPagingHelper != null) mPagingHelper.onStart();

        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (mPagingHelper != null) mPagingHelper.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }
}
