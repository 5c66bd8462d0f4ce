/*
 * Drives one page's view from a PageLoader. Each loaded result replaces the stored result and item
 * list, and refreshUi picks loading, list, empty or retry from that state. The host's lifecycle
 * calls drive the work: onStart loads only when no result exists yet and then redraws, and
 * onDestroyView stops the loader. The constructor's listener is the only writer of mResult and
 * mItemViews. It ignores onCompleted and onError, so failures reach the view only as a result
 * whose state is null or error.
 */
package com.branerex.helper.paging;

import android.app.Activity;

import com.branerex.common.TmbApp;
import com.branerex.foundation.R;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper of single-page feature, such as event detail, etc.
 */
public class OnePageHelper<T extends TmbOnePageResult> {

    /**
     * Every method has a default, so callers override only what they need. Because isShowing
     * defaults to true, onStart loads unless it is overridden.
     */
    public static class OptionalCallback {

        public void onResultPageUpdated(TmbOnePageResult onePage) {}

        public void onRemotePageLoaded() {}

        public boolean isShowing() {
            return true;
        }
    }

    /**
     * 自定义Api
     */
    public interface Api<RS> {

        public void showLoading();

        String getUrlPath();

        List<ItemView.Data> itemViewsFromResult(RS result);

        public void showList(List<ItemView.Data> itemViews);

        public void showEmpty();

        public void showRetry(String message);

    }

    /**
     * Shared by all instances, so each helper's logger tag ends in a different number, starting at
     * 0.
     */
    private static int sID;

    private int mId;

    protected TmbLogger mLogger;

    private Api<T> mApi;

    private T mResult;

    private List<ItemView.Data> mItemViews = new ArrayList<ItemView.Data>();

    private OptionalCallback mOptionalCallback;

    private PageLoader<T> mPageLoader;

    /**
     * 初始化
     */
    public OnePageHelper(Api<T> api, PageLoader<T> pageLoader) {
        mId = sID++;

        mLogger = TmbLogger.getInstance(getClass().getSimpleName() + mId);

        mApi = api;

        mPageLoader = pageLoader;

        // Setting this listener replaces any listener the loader already had.
        mPageLoader.setListener(new PageLoader.Listener<T>() {
            @Override
            public void onLoaded(T result) {
                mResult = result;

                mLogger.debug("create result");

                // Cleared and refilled in place, so mItemViews stays the same list object that is
                // passed to showList.
                mItemViews.clear();

                mItemViews.addAll(mApi.itemViewsFromResult(mResult));

                refreshUi();

                if (mOptionalCallback != null) {
                    mOptionalCallback.onResultPageUpdated(mResult);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public void onAttach(Activity activity) {

    }

    public void onCreateView() {

    }

    public void onStop() {

    }

    /**
     * With the loaders in this package, stopping here makes a pending load report completion and
     * drop its result.
     */
    public void onDestroyView() {
        mPageLoader.stop();
    }

    public void onDetach() {

    }

    public void onStart() {
        mLogger.debug("onStart()");

        // If the callback reports not showing, nothing loads or redraws until a later onStart.
        if (mOptionalCallback == null || mOptionalCallback.isShowing()) {
            loadResultIfNotExist();

            refreshUi();
        }
    }

    public void setOptionalCallback(
            OptionalCallback callback) {
        mOptionalCallback = callback;
    }

    public T getResult() {
        return mResult;
    }

    public void loadResult() {
        mLogger.debug("load()");

        // With the loaders in this package, this does nothing while a load is already pending.
        mPageLoader.load();
    }

    private void loadResultIfNotExist() {
        // Any stored result, even a failed one, prevents a reload here, so retrying needs an
        // explicit loadResult call.
        if (mResult == null) {
            mLogger.debug("result not exist");
            loadResult();
        }
    }

    private void refreshUi() {
        mLogger.debug("refreshUi()");

        // No result yet means a load is pending or was never started, so the loading view shows.
        if (mResult != null) {
            if (mResult.isOk()) {
                if (mItemViews.isEmpty()) {
                    mLogger.debug("show empty");

                    mApi.showEmpty();
                } else {
                    mLogger.debug("show list, items.count: %s", mItemViews.size());
                    mApi.showList(mItemViews);
                }
            } else if (mResult.isNull()) {
                mLogger.debug("show error retry");

                // A null result carries no message of its own, so the generic retry text from
                // resources is used.
                mApi.showRetry(TmbApp.get().getResources().getString(R.string.err_retry));
            } else if (mResult.isError()) {
                mLogger.debug("show error: %s", mResult.mErrorMessage);

                mApi.showRetry(mResult.mErrorMessage);
            }
        } else {
            mApi.showLoading();
        }
    }
}
