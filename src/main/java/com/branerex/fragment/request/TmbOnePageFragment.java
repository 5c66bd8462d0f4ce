/*
 * Base fragment that loads one page of data from a URL and shows it as a list of typed rows, with
 * loading, empty and retry states handled by a RequestView. When attached, it builds an
 * OnePageHelper around a server loader for the fragment's URL path and the subclass's result
 * factory. It then forwards lifecycle calls to that helper. The helper calls back through the
 * OnePageHelper.Api methods, which switch to the UI thread before touching views. Subclasses
 * provide the result factory, the adapter and the conversion of a result into rows.
 */
package com.branerex.fragment.request;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.fragment.TmbFragment;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.helper.paging.OnePageHelper;
import com.branerex.helper.paging.PageLoaderFactory;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.request.RequestView;

import java.util.List;

//* base fragment showing a single page result in a list
public abstract class TmbOnePageFragment<RS extends TmbOnePageResult> extends TmbFragment implements
        OnePageHelper.Api<RS> {
    /**
     * Exists only between onAttach and onDetach, and only when a URL path was available;
     * everything else null-checks it.
     */
    protected OnePageHelper<RS> mOnePageHelper;
    protected RequestView mRequestView;
    protected TmbListView mListView;
    /**
     * Created in onCreateView and released in onDestroyView; subclasses may declare their own
     * field of the same name.
     */
    protected TmbAdController mAdController;

    private ItemViewListAdapter mAdapter;

    //* life cycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The helper is not created when there is no URL or its path is null, and the fragment
        // then never loads.
        String urlPath = null;
        if (tmbUrl != null) {
            urlPath = tmbUrl.getApiPathWithQuery();
        }
        if (urlPath != null) {
            mOnePageHelper = new OnePageHelper<>(this, PageLoaderFactory.serverLoader(urlPath,
                    onCreateOnePageResultFactory()));
            mOnePageHelper.onAttach(mActivity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Detaching the helper before dropping it stops its callbacks from reaching a detached
        // fragment.
        if (mOnePageHelper != null) {
            mOnePageHelper.onDetach();
            mOnePageHelper = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // prevent create view
        if (isResettingBackStack()) {
            // A null view means no list, request view or adapter, and the show methods then do
            // nothing.
            return null;
        }

        if (mActivity == null) {
            return null;
        }

        // ad init
        mAdController = new TmbAdController(mActivity, this);

        // Called before the views are looked up; any result the helper shows in the meantime is
        // dropped, because showList checks the adapter.
        if (mOnePageHelper != null) {
            mOnePageHelper.onCreateView();
        }
        // Inflated without attaching, so the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.tmb_frag_onepage, container, false);

        // view
        mRequestView = (RequestView) view.findViewById(R.id.onePage_requestView);
        mListView = (TmbListView) view.findViewById(R.id.onePage_listview);

        // listener, adapter
        if (mRequestView != null) {
            // The request view toggles the list between the loading, result, message and retry
            // states.
            mRequestView.setResultView(mListView);
            // Retry asks the helper to load again; if the helper is gone the tap does nothing.
            mRequestView.setOnRetryListener(new RequestView.OnRetryListener() {
                @Override
                public void onRetry() {
                    if (mOnePageHelper != null) {
                        mOnePageHelper.loadResult();
                    }
                }
            });
        }
        if (mListView != null) {
            // The adapter is built only once the list view exists, so subclass setup can rely on
            // mActivity.
            mAdapter = onCreateAndSetupAdapter();
            mListView.setAdapter(mAdapter);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clean currently used view
        mRequestView = null;
        // Clearing the list's child views and adapter lets the old views go when the fragment
        // keeps only its state.
        if (mListView != null) {
            mListView.removeAllViewsInLayout();
            mListView = null;
        }
        mAdapter = null;

        // The helper outlives the view; only its view-bound part is torn down here.
        if (mOnePageHelper != null) {
            mOnePageHelper.onDestroyView();
        }

        // Ads are removed so no ad views outlive the destroyed list.
        if (mAdController != null) {
            mAdController.removeAllAds();
            mAdController = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mOnePageHelper != null) {
            mOnePageHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The popup ad is dropped before the helper stops.
        if (mAdController != null) {
            mAdController.removePopupAd();
        }

        if (mOnePageHelper != null) {
            mOnePageHelper.onStop();
        }
    }

    //* implement OnePageHelper.Api
    @Override
    public void showLoading() {
        // Each callback may arrive off the UI thread, so it returns when detached and otherwise
        // posts the work, checking the views again inside because they may be destroyed by then.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRequestView != null) {
                    mRequestView.showLoading();
                }
            }
        });
    }

    @Override
    public void showList(final List<ItemView.Data> itemViews) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRequestView != null) {
                    mRequestView.showResult();
                }
                // Rows are dropped when the view is gone.
                if (mAdapter != null) {
                    mAdapter.setDataSet(itemViews);
                }
            }
        });
    }

    @Override
    public void showEmpty() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is checked again because it may detach before the posted task runs.
                if (mActivity == null || mRequestView == null) {
                    return;
                }
                mRequestView.showMessage(mActivity.getString(R.string.msg_search_empty));
            }
        });
    }

    @Override
    public void showRetry(final String message) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRequestView != null) {
                    mRequestView.showRetry(message);
                }
            }
        });
    }

    @Override
    public String getUrlPath() {
        // Uses the same path that onAttach gave the server loader.
        if (tmbUrl != null) {
            return tmbUrl.getApiPathWithQuery();
        }
        return null;
    }

    //* sub should implement
    protected abstract TmbOnePageResult.Factory<RS> onCreateOnePageResultFactory();

    /**
     * @return adapter using by ListView
     */
    protected abstract ItemViewListAdapter onCreateAndSetupAdapter();

    //* sub should implement
    @Override
    public abstract List<ItemView.Data> itemViewsFromResult(RS rs);
}
