/*
 * Drives a paged list by loading each page number through a LoadPage posted to the main looper,
 * optionally reading the cached copy first and then fetching remotely through the connection
 * helper. Each result page is stored in TmbResult, turned into item view data for its page, merged
 * with the other pages into one flat list, and pushed to the ResultView together with a map of
 * added and removed items. onStart loads page one if it is missing, reloads it when forced or when
 * the auto-reload interval has passed, and then refreshes the UI. onCreateView supplies the
 * connection helper; without it a load completes at once with null JSON. The static instance set
 * lets forceReloadPageOneWhenOnStart flag every helper that is attached.
 */
package com.branerex.helper.paging;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.branerex.common.TmbApp;
import com.branerex.foundation.R;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbResult;
import com.branerex.model.result.TmbResultPage;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class PagingHelper<RP extends TmbResultPage> implements PagingHelperInterface {
    /**
     * Incremented once per instance, so each helper gets a distinct id that is appended to its
     * logger tag.
     */
    private static int sID = 0;
    /**
     * Holds the helpers between onAttach and onDetach; forceReloadPageOneWhenOnStart iterates over
     * it.
     */
    private static Set<PagingHelper> sInstances = new HashSet<>();
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(getClass().getSimpleName() + mId);
    private UrlProvider mUrlProvider;
    private boolean mLoadLocalBeforeLoadRemote = false;
    private boolean mReverseOrder = false;
    /**
     * A value of -1 disables auto reload because reloadPageOneIfNeed requires a value of at least
     * zero; a value of 0 reloads page one on every onStart.
     */
    private int mAutoReloadIntervalMs = -1;
    private boolean mForceReloadPageOneWhenOnStart = false;
    /**
     * A value of -1 means page one has never been requested; loadPage records the time before its
     * duplicate check, so a request skipped as already loading still resets the timer.
     */
    private long mLastLoadingPageOneTime = -1;
    private TmbResult<RP> mTmbResult = new TmbResult<>();
    private List<ItemView.Data> mAllItemViewList = new ArrayList<>();
    /**
     * Maps items to ADD or REMOVE since the last showList. A later put for an equal key replaces
     * its change but keeps its first position.
     */
    private LinkedHashMap<ItemView.Data, Change> mLastChanges = new LinkedHashMap<>();
    /**
     * Item lists keyed by page number; SparseArray iterates keys in ascending order, and the flat
     * list is rebuilt in that order.
     */
    private SparseArray<List<ItemView.Data>> mItemViewListForEachPage = new SparseArray<>();
    private TmbResultPage.Factory<RP> mResultPageFactory;
    private ResultView mResultView;
    private ItemView.Generator<RP> mItemViewGenerator;
    /**
     * Remote requests still waiting for a reply, keyed by page; together with mLoadPages this
     * decides isLoadingPage.
     */
    private SparseArray<ConnectionListener> mConnectionListeners = new SparseArray<>();
    /**
     * LoadPage runnables posted but not yet run, keyed by page. The lock guards this map against a
     * load being posted and cleared at the same time.
     */
    private final SparseArray<LoadPage> mLoadPages = new SparseArray<>();
    private TmbConnectionHelper mTmbConnectionHelper;
    private OptionalCallback mOptionalCallback;

    public enum Change {
        ADD,
        REMOVE,
    }

    public PagingHelper(
            ResultView resultView,
            UrlProvider urlProvider,
            TmbResultPage.Factory<RP> resultPageFactory,
            ItemView.Generator<RP> itemViewGenerator) {
        mResultView = resultView;
        mUrlProvider = urlProvider;
        mResultPageFactory = resultPageFactory;
        mItemViewGenerator = itemViewGenerator;
    }

    // Option: 先從 local 讀取再從網路讀取
    public void setLoadLocalBeforeLoadRemote(boolean loadLocalBeforeLoadRemote) {
        mLoadLocalBeforeLoadRemote = loadLocalBeforeLoadRemote;
    }

    // Option: 若離面最後一次載入，已超過該毫秒，將於下次回到該畫面時重新整理
    public void setAutoReloadIntervalMs(int autoReloadIntervalMs) {
        mAutoReloadIntervalMs = autoReloadIntervalMs;
    }

    // Option: 反轉清單的順序
    public void setReverseOrder(boolean reverseOrder) {
        mReverseOrder = reverseOrder;
    }

    // Option: 快取所有頁面
    public void setCacheAllPage(boolean isCacheAllPage) {
        mTmbResult.setCacheAllPage(isCacheAllPage);
    }

    public void onAttach(Activity activity) {
        sInstances.add(this);
    }

    public void onDetach() {
        sInstances.remove(this);
    }

    public void onCreateView() {
        mTmbConnectionHelper = TmbConnectionHelper.getInstance();
    }

    public void onDestroyView() {
        if (mTmbConnectionHelper != null) {
            mTmbConnectionHelper.stop();
            mTmbConnectionHelper = null;
        }

        for (int i = 0; i < mConnectionListeners.size(); i++) {
            int key = mConnectionListeners.keyAt(i);
            ConnectionListener listener = mConnectionListeners.get(key);
            // Reports a failure with no connection, no message and code -1. The listener ignores
            // these arguments and hands null JSON to onRemotePageLoaded.
            listener.connectionDidFailWithError(null, null, -1);
        }

        mConnectionListeners.clear();
    }

    public void onStart() {
        mLogger.debug("onStart()");
        // When the callback says the list is not showing, onStart skips loading, reloading and
        // refreshing entirely.
        if (mOptionalCallback != null && !mOptionalCallback.isShowing()) return;
        loadPageOneIfNotExist();
        // If page one was just requested above, the load time is now, so a positive interval does
        // not trigger a second load. A forced reload clears mLoadPages, which makes the earlier
        // posted LoadPage do nothing when it runs.
        reloadPageOneIfNeed();
        refreshUi();
    }

    public void onStop() {
        mLogger.debug("onStop()");
    }

    public void setOptionalCallback(OptionalCallback optionalCallback) {
        mOptionalCallback = optionalCallback;
    }

    public List<ItemView.Data> getAllItemViewList() {
        return mAllItemViewList;
    }

    public boolean hasNextPage() {
        return mTmbResult.hasNextPage();
    }

    public RP getCurrentResultPage() {
        return mTmbResult.getCurrentResultPage();
    }

    public int getCountTotal() {
        return mTmbResult.getCountTotal();
    }

    /**
     * onLoadPage must run before getUrlPath so the provider returns the path for this page. The
     * load itself always runs on a later turn of the main looper, even when called from the main
     * thread.
     */
    private void loadPage(int page) {
        mLogger.debug("loadPage(page: %s)", page);
        if (page == 1) {
            mLogger.debug("update loading time");
            mLastLoadingPageOneTime = System.currentTimeMillis();
        }
        mLogger.debug("isLoadingPage=" + isLoadingPage(page));
        synchronized (mLoadPages) {
            if (!isLoadingPage(page)) {
                mUrlProvider.onLoadPage(page);
                String urlPath = mUrlProvider.getUrlPath();
                LoadPage loadPage = new LoadPage(page, urlPath);
                mLoadPages.put(page, loadPage);
                new Handler(Looper.getMainLooper()).post(loadPage);
            } else {
                mLogger.debug("page %s is loading", page);
            }
        }
    }

    private void loadPageOneIfNotExist() {
        if (!mTmbResult.isPageOneExists()) {
            mLogger.debug("page 1 not exist");
            loadPage(1);
        }
    }

    /**
     * Does nothing on the last page; otherwise TmbResult supplies the number of the page to
     * request.
     */
    public void loadNextPage() {
        mLogger.debug("loadNextPage()");
        if (hasNextPage()) {
            int pageNumber = mTmbResult.nextPageNumber();
            loadPage(pageNumber);
        } else {
            mLogger.debug("already last page");
        }
    }

    /**
     * Notifies the view, then drops all results, pending loads and in-flight requests before
     * requesting page one again.
     */
    private void reloadPageOne() {
        mResultView.onReloadPageOne();
        clearAllResult();
        loadPage(1);
    }

    private void reloadPageOneIfNeed() {
        if (mForceReloadPageOneWhenOnStart) {
            mForceReloadPageOneWhenOnStart = false;
            mLogger.debug("force reload");
            reloadPageOne();
        } else if (mAutoReloadIntervalMs >= 0) {
            long nowMs = System.currentTimeMillis();
            boolean needReload =
                    mForceReloadPageOneWhenOnStart
                            || mLastLoadingPageOneTime == -1
                            // 離開時間不少於設定值
                            || Math.abs(nowMs - mLastLoadingPageOneTime) >= mAutoReloadIntervalMs;
            if (needReload) {
                mLogger.debug("auto reload");
                reloadPageOne();
            }
        }
    }

    private void loadLocalPage(int page, String urlPath) {
        mLogger.debug("loadLocalPage(page: %s)", page);
        String absoluteUrl = TmbConnection.getAbsoluteURL(urlPath);
        mLogger.debug("create result page from cache");
        RP resultPage = mResultPageFactory.fromCache(absoluteUrl);
        setResultPageAndRefreshUiIfUpdated(page, resultPage);
    }

    private void loadRemotePage(int page, String urlPath) {
        mLogger.debug("loadRemotePage(page: %s)", page);
        // Only when a helper exists is a listener registered; its entry keeps the page marked as
        // loading until onRemotePageLoaded removes it.
        if (mTmbConnectionHelper != null) {
            ConnectionListener connectionListener = new ConnectionListener(page, urlPath);
            mConnectionListeners.put(page, connectionListener);
            mTmbConnectionHelper.requestGet(urlPath, connectionListener);
        }
    }

    private boolean setResultPage(int page, RP resultPage) {
        mLogger.debug("setResultPage(page: %s, resultPage.isCache: %s)", page, resultPage.mIsCache);
        // An invalid page that did not come from cache is swapped for the cached copy of the same
        // URL, but only when that copy is valid.
        if (mTmbResult.isInvalid(resultPage) && !resultPage.mIsCache) {
            mLogger.debug("error, create result page from cache");
            String absoluteUrl = resultPage.mAbsoluteUrl;
            RP resultPageFromCache = mResultPageFactory.fromCache(absoluteUrl);
            if (!mTmbResult.isInvalid(resultPageFromCache)) {
                mLogger.debug("not error");
                resultPage = resultPageFromCache;
            } else {
                mLogger.debug("error, keep original result page");
            }
        }

        // From here on, work happens only when TmbResult reports a change; the return value tells
        // the caller whether to refresh.
        boolean updated = mTmbResult.setResultPage(resultPage, page);
        mLogger.debug("result page updated: %s", updated);
        if (updated) {
            mLogger.debug("changed, update model");
            List<ItemView.Data> itemViewList = mItemViewGenerator.generate(resultPage);
            // The key comes from the result page with the requested number passed along, so it is
            // the key used for both the old and the new item lists.
            int pageNumber = TmbResultPage.getPageNumber(resultPage, page);
            List<ItemView.Data> oldItemViewList = mItemViewListForEachPage.get(pageNumber);
            if (oldItemViewList != null) {
                for (ItemView.Data itemViewData : oldItemViewList) {
                    mLastChanges.put(itemViewData, Change.REMOVE);
                }
            }
            for (ItemView.Data itemViewData : itemViewList) {
                mLastChanges.put(itemViewData, Change.ADD);
            }
            mItemViewListForEachPage.put(pageNumber, itemViewList);

            mAllItemViewList.clear();
            // Example: pages 1, 2 and 3 give items in that order; with reverse order each page is
            // inserted at the front, giving 3, 2, 1, while keeping item order within each page.
            for (int i = 0; i < mItemViewListForEachPage.size(); i++) {
                int findPageNumber = mItemViewListForEachPage.keyAt(i);
                // Relies on ascending keys. Lists for pages beyond the last page stay in the map
                // but are left out of the flat list.
                if (findPageNumber > mTmbResult.getLastPage()) break;
                List<ItemView.Data> findItemViewList =
                        mItemViewListForEachPage.get(findPageNumber);
                addItemsToAllItemViewList(findItemViewList);
            }

            if (mOptionalCallback != null) {
                mOptionalCallback.onResultPageUpdated(resultPage);
            }
        } else {
            mLogger.debug("not changed");
        }
        return updated;
    }

    /**
     * Chooses the view from page one alone; while page one is absent the loading view is shown
     * whatever other pages hold.
     */
    private void refreshUi() {
        mLogger.debug("refreshUi()");
        RP resultPageOne = mTmbResult.getPageOneResultPage();
        if (resultPageOne != null) {
            if (resultPageOne.mStatus == TmbOnePageResult.Status.OK) {
                if (mAllItemViewList.isEmpty()) {
                    mLogger.debug("show empty");
                    mResultView.showEmpty();
                } else {
                    mLogger.debug("show list, items.count: %s", mAllItemViewList.size());
                    mResultView.showList(mAllItemViewList, mLastChanges);
                    // Clearing after showList means the next call receives only newer changes. The
                    // showEmpty path does not clear them, so changes keep accumulating there.
                    mLastChanges.clear();
                }
            } else if (resultPageOne.mStatus == TmbOnePageResult.Status.NULL) {
                mLogger.debug("show error retry");
                Resources resources = TmbApp.get().getResources();
                mResultView.showRetry(resources.getString(R.string.err_retry));
            } else if (resultPageOne.mStatus == TmbOnePageResult.Status.ERROR) {
                mLogger.debug("show error: %s", resultPageOne.mErrorMessage);
                mResultView.showRetry(resultPageOne.mErrorMessage);
            }
        } else {
            mResultView.showLoading();
        }
    }

    private boolean isLoadingPage(int page) {
        // A page counts as loading while its runnable is posted or while its remote request is
        // pending.
        return mLoadPages.get(page) != null || mConnectionListeners.get(page) != null;
    }

    private void onRemotePageLoaded(int page, String urlPath, TmbJSON tmbJSON) {
        mLogger.debug("onRemotePageLoaded(page: %s, ...)", page);
        // Removed first so the page is no longer loading and can be requested again. tmbJSON is
        // null when the request failed or when no connection helper existed.
        mConnectionListeners.remove(page);

        mLogger.debug("create result");
        String absoluteUrl = TmbConnection.getAbsoluteURL(urlPath);
        RP resultPage = mResultPageFactory.fromRemote(absoluteUrl, tmbJSON);
        setResultPageAndRefreshUiIfUpdated(page, resultPage);

        if (mOptionalCallback != null) {
            mOptionalCallback.onRemotePageLoaded();
        }
    }

    private void addItemsToAllItemViewList(List<ItemView.Data> findItemViewList) {
        if (!mReverseOrder) {
            // 尾端新增
            mAllItemViewList.addAll(findItemViewList);
        } else {
            // 頭往前新增
            mAllItemViewList.addAll(0, findItemViewList);
        }
    }

    /**
     * Clearing mLoadPages makes any posted LoadPage skip its work. mLastChanges is left as it is,
     * and emptying the per-page lists means later loads record no REMOVE entries for the dropped
     * items.
     */
    private void clearAllResult() {
        mLogger.debug("clearAllResult()");
        mTmbResult.clear();
        mAllItemViewList.clear();
        mItemViewListForEachPage.clear();
        synchronized (mLoadPages) {
            mLoadPages.clear();
        }

        if (mTmbConnectionHelper != null) {
            mTmbConnectionHelper.stop();
            // Stops the current requests and takes a fresh helper instance before forgetting their
            // listeners.
            mTmbConnectionHelper = TmbConnectionHelper.getInstance();
            mConnectionListeners.clear();
        }
    }

    @Override
    public void reloadPageOneAndRefreshUi() {
        reloadPageOne();
        // Runs right after the clear, so page one is absent and the view shows loading.
        refreshUi();
    }

    private void setResultPageAndRefreshUiIfUpdated(int page, RP resultPage) {
        mLogger.debug("setResultPageAndRefreshUiIfNeed(...)");
        boolean updated = setResultPage(page, resultPage);
        if (updated) {
            refreshUi();
        }
    }

    /**
     * The helper calls onLoadPage and then getUrlPath; a null path makes LoadPage skip the load.
     */
    public interface UrlProvider {
        void onLoadPage(int page);

        String getUrlPath();
    }

    public interface ResultView {
        void onReloadPageOne();

        void showEmpty();

        void showRetry(String errorMessage);

        void showLoading();

        void showList(List<ItemView.Data> itemViewDataList,
                      LinkedHashMap<ItemView.Data, Change> dataChangeMap);
    }

    /**
     * Runs on the main looper and acts only if it is still the registered load for its page.
     */
    private class LoadPage implements Runnable {
        int mPage;
        String mUrlPath;

        private LoadPage(int page, String urlPath) {
            mPage = page;
            mUrlPath = urlPath;
        }

        @Override
        public void run() {
            synchronized (mLoadPages) {
                if (mLoadPages.get(mPage) == this) {
                    int page = mPage;
                    String urlPath = mUrlPath;
                    if (urlPath != null) {
                        if (mLoadLocalBeforeLoadRemote) {
                            loadLocalPage(page, urlPath);
                        }

                        // Without a connection helper the page completes at once as a failure with
                        // null JSON, which setResultPage may replace with the cached copy.
                        if (mTmbConnectionHelper != null) {
                            loadRemotePage(page, urlPath);
                        } else {
                            onRemotePageLoaded(mPage, urlPath, null);
                        }
                    }
                    // Removed even when the path was null, so the page can be requested again; a
                    // pending remote request stays marked through mConnectionListeners.
                    mLoadPages.remove(mPage);
                }
            }
        }
    }

    /**
     * Both outcomes end in onRemotePageLoaded; on success the JSON is passed along whatever the
     * error message says.
     */
    private class ConnectionListener extends TmbConnection.TmbConnectionListener {
        int mPage;
        String mUrlPath;

        private ConnectionListener(int page, String urlPath) {
            mPage = page;
            mUrlPath = urlPath;
        }

        @Override
        public void connectionDidFinishWithData(
                TmbConnection connection, TmbJSON tmbJSON, String errorMessage) {
            onRemotePageLoaded(mPage, mUrlPath, tmbJSON);
        }

        @Override
        public void connectionDidFailWithError(
                TmbConnection connection, String errorMessage, int errorCode) {
            onRemotePageLoaded(mPage, mUrlPath, null);
        }
    }

    /**
     * Defaults report the list as showing and ignore both events; subclasses override only what
     * they need.
     */
    public static class OptionalCallback {
        public boolean isShowing() {
            return true;
        }

        public void onResultPageUpdated(TmbResultPage resultPage) {}

        public void onRemotePageLoaded() {}
    }

    /**
     * Flags only helpers that are currently attached; each flag is consumed and reset by that
     * helper's next onStart.
     */
    public static void forceReloadPageOneWhenOnStart() {
        for (PagingHelper pagingHelper : sInstances) {
            pagingHelper.mForceReloadPageOneWhenOnStart = true;
        }
    }
}
