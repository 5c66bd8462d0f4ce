/*
 * Drives a paged list screen: page loads go out through a PagingLoader, and each delivered page is
 * stored in a TmbResult. The generator turns each page into item views, these are merged into one
 * flat list, and the ResultView is shown loading, the list, empty or retry. The hosting fragment
 * must forward its lifecycle calls. onAttach and onDetach register the helper for the static
 * force-reload flag, onStart loads or reloads page one and redraws, and onDestroyView stops
 * pending loads. Loader results pass through setResultPage and redraw only when the stored page
 * actually changed, carrying ADD and REMOVE marks for the affected items.
 */
package com.branerex.helper.paging;

import android.app.Activity;
import android.util.SparseArray;

import com.branerex.common.TmbApp;
import com.branerex.foundation.R;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbResult;
import com.branerex.model.result.TmbResultPage;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@SuppressWarnings("Convert2Diamond")
public class PagingHelper2<RP extends TmbResultPage> implements PagingHelperInterface {
    //<editor-fold desc="Static">
    private static int sID = 0;
    /**
     * Helpers between onAttach and onDetach; forceReloadPageOneWhenOnStart flags every helper in
     * this set.
     */
    private static Set<PagingHelper2> sInstances = new HashSet<PagingHelper2>();
    //</editor-fold>

    //<editor-fold desc="Members">
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(getClass().getSimpleName());
    private boolean mReverseOrder = false;
    /**
     * A negative value disables interval-based reloads in onStart; 0 or more is the minimum age of
     * the last page-one load before onStart reloads it.
     */
    private int mAutoReloadIntervalMs = -1;
    /**
     * Set by the static forceReloadPageOneWhenOnStart and cleared when the next acting onStart
     * consumes it.
     */
    private boolean mForceReloadPageOneWhenOnStart = false;
    /**
     * Wall-clock millis of the last page-one load request, or -1 if page one was never requested.
     */
    private long mLastLoadingPageOneTime = -1;
    private ResultView mResultView;
    private PagingLoader<RP> mLoader;
    private TmbResult<RP> mTmbResult = new TmbResult<RP>();
    /**
     * Flattened items of every stored page up to the last page, rebuilt in place on each page
     * change; getAllItemViewList hands out this same list.
     */
    private List<ItemView.Data> mAllItemViewList = new ArrayList<ItemView.Data>();
    /**
     * Pending item changes since the last shown list, kept in insertion order; a later put for the
     * same item overwrites its mark, so an item both removed and re-added ends up ADD.
     */
    private LinkedHashMap<ItemView.Data, Change> mLastChanges = new LinkedHashMap<ItemView.Data, Change>();
    private OptionalCallback mOptionalCallback;
    /**
     * Item views per page number; SparseArray keeps its keys sorted, which gives the page order
     * used when flattening.
     */
    private SparseArray<List<ItemView.Data>> mItemViewListForEachPage = new SparseArray<List<ItemView.Data>>();
    private ItemView.Generator<RP> mItemViewGenerator;
    //</editor-fold>

    //<editor-fold desc="Classes">
    public static class OptionalCallback {
        public boolean isShowing() {
            return true;
        }

        public void onResultPageUpdated(TmbResultPage resultPage) {

        }

        public void onRemotePageLoaded() {

        }
    }

    public enum Change {
        ADD,
        REMOVE
    }

    public interface ResultView {
        void onReloadPageOne();

        void showLoading();

        void showList(List<ItemView.Data> items, LinkedHashMap<ItemView.Data, Change> change);

        void showEmpty();

        void showRetry(String errorMessage);
    }
    //</editor-fold>

    //<editor-fold desc="Initialize">
    public PagingHelper2(ResultView resultView, PagingLoader<RP> loader, ItemView.Generator<RP> itemViewLoader) {
        mResultView = resultView;
        mLoader = loader;
        // A loaded page is stored and redraws the view only if it changed; completion of any load,
        // successful or failed, reaches the optional callback.
        mLoader.setListener(new PagingLoader.Listener<RP>() {
            @Override
            public void onLoaded(int page, RP resultPage) {
                setResultPageAndRefreshUiIfUpdated(page, resultPage);
            }

            @Override
            public void onError(int page, String message) {

            }

            @Override
            public void onCompleted(int page) {
                if (mOptionalCallback != null) {
                    mOptionalCallback.onRemotePageLoaded();
                }
            }
        });
        mItemViewGenerator = itemViewLoader;
    }

    public void setAutoReloadIntervalMs(int autoReloadIntervalMs) {
        mAutoReloadIntervalMs = autoReloadIntervalMs;
    }

    public void setReverseOrder(boolean reverseOrder) {
        mReverseOrder = reverseOrder;
    }

    public void setCacheAllPage(boolean cacheAllPage) {
        this.mTmbResult.setCacheAllPage(cacheAllPage);
    }
    //</editor-fold>

    //<editor-fold desc="Fragment Life Cycle">

    public void onCreateView() {

    }


    public void onAttach(Activity activity) {
        // Registration lets the static forceReloadPageOneWhenOnStart reach this helper while it is
        // attached.
        sInstances.add(this);
    }

    public void onDetach() {
        sInstances.remove(this);
    }

    public void onDestroyView() {
        // ServerPageLoader drops a response that arrives after stop, so pages requested before the
        // view went away are not delivered.
        mLoader.stopAll();
    }

    public void onStart() {
        mLogger.debug("onStart()");
        // With no callback the helper always acts; with one, it acts only while the callback
        // reports showing.
        if (mOptionalCallback == null || mOptionalCallback.isShowing()) {
            // This runs first and stamps the page-one load time, so the interval check right after
            // does not reload again on a fresh start unless the interval is 0.
            loadPageOneIfNotExist();
            reloadPageOneIfNeed();
            refreshUi();
        }
    }

    public void onStop() {
        mLogger.debug("onStop()");
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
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
    //</editor-fold>

    //<editor-fold desc="Paging">

    private void loadPage(int page) {
        mLogger.debug("loadPage(page: %s)", page);
        // The page-one time is stamped on every request, including one skipped below because that
        // page is already loading.
        if (page == 1) {
            mLogger.debug("update loading time");
            mLastLoadingPageOneTime = System.currentTimeMillis();
        }

        if (!isLoadingPage(page)) {
            mLoader.load(page);
        } else {
            mLogger.debug("page %s is loading", page);
        }
    }

    private void loadPageOneIfNotExist() {
        if (!mTmbResult.isPageOneExists()) {
            mLogger.debug("page 1 not exist");
            loadPage(1);
        }
    }

    public void loadNextPage() {
        mLogger.debug("loadNextPage()");

        if (hasNextPage()) {
            loadPage(mTmbResult.nextPageNumber());
        } else {
            mLogger.debug("already last page");
        }
    }

    private void reloadPageOne() {
        mLogger.debug("reloadPageOne()");
        // The view is told first, then stored pages, item lists and pending loads are dropped;
        // because clearAllResult stops all loaders, isLoadingPage(1) is false and the new request
        // goes through.
        mResultView.onReloadPageOne();
        clearAllResult();
        loadPage(1);
    }

    private void reloadPageOneIfNeed() {
        // A forced reload takes precedence over the interval check and fires only once per flag.
        if (mForceReloadPageOneWhenOnStart) {
            mForceReloadPageOneWhenOnStart = false;
            mLogger.debug("force reload");
            reloadPageOne();
        } else if (mAutoReloadIntervalMs >= 0) {
            long currentTime = System.currentTimeMillis();
            // Example: an interval of 60000 with the last page-one load 90000 ms ago gives 90000
            // >= 60000, so it reloads. An interval of 0 reloads on every acting onStart, and -1
            // (never loaded) always reloads. Math.abs counts a clock set backwards as elapsed
            // time.
            boolean reload = mForceReloadPageOneWhenOnStart || mLastLoadingPageOneTime == -1 || Math.abs(currentTime - mLastLoadingPageOneTime) >= mAutoReloadIntervalMs;
            if (reload) {
                mLogger.debug("auto reload");
                reloadPageOne();
            }
        }
    }

    /**
     * @return true on result page replaced
     */
    private boolean setResultPage(final int page, RP resultPage) {
        mLogger.debug("setResultPage(page: %s, resultPage.isCache: %s)", page, resultPage.mIsCache);

        // TmbResult decides whether the page replaced anything; an unchanged page skips all view
        // work and the caller skips redrawing.
        boolean changed = mTmbResult.setResultPage(resultPage, page);
        mLogger.debug("result page updated: %s", changed);
        if (changed) {
            mLogger.debug("changed, update model");

            List<ItemView.Data> newViews = mItemViewGenerator.generate(resultPage);
            // The slot key comes from TmbResultPage.getPageNumber, not directly from the requested
            // page.
            int pageNumber = TmbResultPage.getPageNumber(resultPage, page);
            List<ItemView.Data> oldViews = mItemViewListForEachPage.get(pageNumber);
            // Items previously shown for that page are marked REMOVE before the new ones are
            // marked ADD, so an item present in both ends as ADD.
            if (oldViews != null) {
                for (ItemView.Data item : oldViews) {
                    mLastChanges.put(item, Change.REMOVE);
                }
            }

            for (ItemView.Data item : newViews) {
                mLastChanges.put(item, Change.ADD);
            }

            mItemViewListForEachPage.put(pageNumber, newViews);
            // The list is rebuilt from scratch in ascending page order, stopping at the first page
            // past TmbResult's last page, so stored pages beyond it are left out.
            mAllItemViewList.clear();
            for (int i = 0; i < mItemViewListForEachPage.size(); i++) {
                int key = mItemViewListForEachPage.keyAt(i);
                if (key > mTmbResult.getLastPage()) {
                    break;
                }
                addItemsToAllItemViewList(mItemViewListForEachPage.get(key));
            }

            if (mOptionalCallback != null) {
                mOptionalCallback.onResultPageUpdated(resultPage);
            }
        } else {
            mLogger.debug("not changed");
        }

        return changed;
    }

    //</editor-fold>

    //<editor-fold desc="UI">
    private void refreshUi() {
        mLogger.debug("refreshUi()");

        // The screen state depends only on page one; the other pages only add items to the list.
        RP pageOne = mTmbResult.getPageOneResultPage();
        if (pageOne == null) {
            mResultView.showLoading();
        } else {
            if (pageOne.mStatus == TmbOnePageResult.Status.OK) {
                if (mAllItemViewList.isEmpty()) {
                    mLogger.debug("show empty");
                    mResultView.showEmpty();
                } else {
                    mLogger.debug("show list, items.count: %s", mAllItemViewList.size());
                    // Changes are cleared only after a list is shown, so marks gathered while the
                    // view showed loading, empty or retry are still passed to the next showList.
                    mResultView.showList(mAllItemViewList, mLastChanges);
                    mLastChanges.clear();
                }
            } else if (pageOne.mStatus == TmbOnePageResult.Status.NULL) {
                mLogger.debug("show error retry");
                mResultView.showRetry(TmbApp.get().getResources().getString(R.string.err_retry));
            } else if (pageOne.mStatus == TmbOnePageResult.Status.ERROR) {
                mLogger.debug("show error: %s", pageOne.mErrorMessage);
                mResultView.showRetry(pageOne.mErrorMessage);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Helper">
    private boolean isLoadingPage(int page) {
        return mLoader.isLoading(page);
    }

    private void addItemsToAllItemViewList(List<ItemView.Data> items) {
        // In reverse order each page's block is inserted at the front, so later pages come first
        // while items keep their order within a page: pages 1 [a,b] and 2 [c,d] give c,d,a,b
        // instead of a,b,c,d.
        if (!mReverseOrder) {
            mAllItemViewList.addAll(items);
        } else {
            mAllItemViewList.addAll(0, items);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Utils">
    private void clearAllResult() {
        mLogger.debug("clearAllResult()");
        mTmbResult.clear();
        mAllItemViewList.clear();
        mItemViewListForEachPage.clear();
        // Stopping the loaders also empties their in-progress table, which reloadPageOne relies on
        // before it requests page one.
        mLoader.stopAll();
    }

    @Override
    public void reloadPageOneAndRefreshUi() {
        reloadPageOne();
        // The view is redrawn right after page one is requested, without waiting for a changed
        // page.
        refreshUi();
    }

    private void setResultPageAndRefreshUiIfUpdated(final int page, RP resultPage) {
        mLogger.debug("setResultPageAndRefreshUiIfNeed(...)");
        boolean changed = setResultPage(page, resultPage);
        if (changed) {
            refreshUi();
        }
    }
    //</editor-fold>

    public static void forceReloadPageOneWhenOnStart() {
        // Only flags the helpers; each one reloads page one at its next onStart that acts, not
        // immediately.
        for (PagingHelper2 helper : sInstances) {
            helper.mForceReloadPageOneWhenOnStart = true;
        }
    }

}
