/*
 * Loads a remote list page by page into one flat list of item views and tells a ResultView which
 * state to show. loadPage marks a page busy and posts a LoadPage to the main looper. LoadPage
 * optionally reads the cache and then requests the page through TmbConnectionHelper; success or
 * failure comes back through ConnectionListener into onRemotePageLoaded. The factory turns the
 * response into a page, setResultPage merges it, and the UI refreshes only when the model changed.
 * Item lists are kept per page in a SparseArray and joined into mAllItemViewList, while
 * mLastChanges collects removals and additions until showList consumes them. Expected call order
 * is onAttach, onCreateView, then onStart; onDestroyView stops the connection and fails every
 * pending request.
 */
package com.branerex.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.branerex.foundation.R;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.result.TmbResult;
import com.branerex.model.result.TmbResultPage;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PagingHelper<RP extends TmbResultPage> {
	// id(begin 0)
	private static int sID = 0;
	/**
	 * Each instance takes the next id from 0 upward, and the id is added to the logger name so
	 * that the logs of several helpers can be told apart.
	 */
	private int mId = sID++;

	// log
	protected TmbLogger mLogger = TmbLogger.getInstance(getClass().getSimpleName() + mId);

	// 讀取 remote 之前先讀取 cache
	private boolean mLoadLocalBeforeLoadRemote = false;
	// 後面 page 的資料排在上面
	private boolean mReverseOrder = false;
	// < 0 為不自動更新 page 1
	private int mAutoReloadIntervalMs = -1;
	/**
	 * -1 means page 1 was never requested, which reloadPageOneIfNeed treats as a first load.
	 */
	private long mLastLoadingPageOneTime = -1;

	// model
	private TmbResult<RP> mTmbResult = new TmbResult<RP>();
	private List<ItemView.Data> mAllItemViewList = new ArrayList<ItemView.Data>();

	public enum Change {ADD, REMOVE}
	/**
	 * Insertion order is kept. Putting the same item again overwrites its change but keeps its
	 * first position.
	 */
	private LinkedHashMap<ItemView.Data, Change> mLastChanges = new LinkedHashMap<ItemView.Data, Change>();

	// cache for all update
	private SparseArray<List<ItemView.Data>> mItemViewListForEachPage = new SparseArray<List<ItemView.Data>>();

	// connection
	private Activity mActivity;
	private TmbConnectionHelper mTmbConnectionHelper;

	/**
	 * Holds a page entry while its remote request is waiting for a response; onRemotePageLoaded
	 * removes it.
	 */
	private SparseArray mConnectionListeners = new SparseArray();
	// 正在處理的網頁工作 (為了不讓正在處理的工作再做一次)
	private SparseArray mLoadPages = new SparseArray();

	// helper
	private UrlProvider mUrlProvider;
	private TmbResultPage.Factory<RP> mResultPageFactory;
	private ItemView.Generator<RP> mItemViewGenerator;

	// format
	private ResultView mResultView;

	public PagingHelper(ResultView resultView, UrlProvider urlProvider, TmbResultPage.Factory<RP> resultPageFactory, ItemView.Generator<RP> itemViewGenerator) {
		mResultView = resultView;
		mUrlProvider = urlProvider;
		mResultPageFactory = resultPageFactory;
		mItemViewGenerator = itemViewGenerator;
	}

	public void setLoadLocalBeforeLoadRemote(boolean yes) {
		mLoadLocalBeforeLoadRemote = yes;
	}

	public void setAutoReloadIntervalMs(int milliseconds) {
		mAutoReloadIntervalMs = milliseconds;
	}

	public void setReverseOrder(boolean yes) {
		mReverseOrder = yes;
	}

	public void setCacheAllPage(boolean yes) {
		mTmbResult.setCacheAllPage(yes);
	}

	public void onAttach(Activity activity) {
		mActivity = activity;
	}

	public void onDetach() {
		mActivity = null;
	}

	public void onCreateView() {
		if (mActivity != null) {
			mTmbConnectionHelper = TmbConnectionHelper.getInstance(mActivity);
		}
	}

	public void onDestroyView() {
		if (mTmbConnectionHelper != null) {
			mTmbConnectionHelper.stop();
			mTmbConnectionHelper = null;
		}

		// callback 會從 mConnectionListeners 移除自己，所以用 copy 來逐一呼叫
		SparseArray listeners = mConnectionListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			int page = listeners.keyAt(i);
			((TmbConnection.TmbConnectionListener) listeners.get(page)).connectionDidFailWithError(null, null, -1);
		}
		mConnectionListeners.clear();
	}

	public void onStart() {
		mLogger.debug("onStart()");
		// Without a callback this always runs; with one, it runs only while isShowing returns
		// true.
		if (mOptionalCallback == null || mOptionalCallback.isShowing()) {
			// 有 page 1 的資料會保存
			loadPageOneIfNotExist();
			// 只有最新資料才有需要 reload
			reloadPageOneIfNeed();

			refreshUi();
		}
	}

	public void onStop() {

	}

	public interface UrlProvider {
		void onLoadPage(int page);
		String getUrlPath();
	}

	public interface ResultView {
		public void showEmpty();
		public void showLoading();
		public void showRetry(String errorText);
		public void showList(List<ItemView.Data> allItems, LinkedHashMap<ItemView.Data, Change> lastChanges);

		public void onReloadPageOne();
	}

	public static class OptionalCallback {
		public void onResultPageUpdated(TmbResultPage tmbResultPage) {}
		public void onRemotePageLoaded() {}
		public boolean isShowing() { return true; }
	}
	private OptionalCallback mOptionalCallback;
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

	private void loadPage(int page) {
		mLogger.debug("loadPage(page: %s)", page);

		// The timestamp is updated even when page 1 is already loading.
		if (page == 1) {
			mLogger.debug("update loading time");
			mLastLoadingPageOneTime = System.currentTimeMillis();
		}

		// A page that is queued in mLoadPages or waiting in mConnectionListeners is not requested
		// twice.
		if (!isLoadingPage(page)) {
			// onLoadPage is called before getUrlPath, so the provider can set up the path for this
			// page first.
			mUrlProvider.onLoadPage(page);
			final String urlPath = mUrlProvider.getUrlPath();

			final LoadPage loadPage = new LoadPage(page, urlPath);
			mLoadPages.put(page, loadPage);
			// The work runs later on the main thread; the mLoadPages entry covers the gap until it
			// does.
			new Handler(Looper.getMainLooper()).post(loadPage);

		} else {
			mLogger.debug("page %s is loading", page);
		}
	}

	@Deprecated
	public void loadPageOneIfNotExist() {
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
		// The view is told before the model is cleared and page 1 is requested again.
		mResultView.onReloadPageOne();

		clearAllResult();
		loadPage(1);
	}

	private void reloadPageOneIfNeed() {
		if (mAutoReloadIntervalMs < 0) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		boolean isFirstLoading = (mLastLoadingPageOneTime == -1);
		// Example: with an interval of 60000 ms and the last load at 100000, a check at 130000
		// gives 30000 and no reload, while a check at 160000 gives 60000 and reloads.
		boolean isTimeEnough = (currentTime - mLastLoadingPageOneTime >= mAutoReloadIntervalMs);

		if (isFirstLoading || isTimeEnough) {
			mLogger.debug("auto reload");
			reloadPageOne();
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

		if (mTmbConnectionHelper != null) {
			ConnectionListener listener = new ConnectionListener(page, urlPath);
			mConnectionListeners.put(page, listener);
			mTmbConnectionHelper.requestGet(urlPath, listener);
		}
	}

	// return true: resultPage 有更新，需要 refresh
	// return false: 沒有變更，不必 refresh list
	private boolean setResultPage(int page, RP tmbResultPage) {
		mLogger.debug("setResultPage(page: %s, resultPage.isCache: %s)", page, tmbResultPage.mIsCache);
		RP resultPage = tmbResultPage;
		
		// Only an invalid remote page falls back to the cache. An invalid cached page is passed on
		// as it is, and so is an invalid cache fallback.
		if (mTmbResult.isInvalid(resultPage) && !resultPage.mIsCache) {
			mLogger.debug("error, create result page from cache");
			RP cachePage = mResultPageFactory.fromCache(resultPage.mAbsoluteUrl);
			
			if (!mTmbResult.isInvalid(cachePage)) {
				mLogger.debug("not error");
				resultPage = cachePage;
				
			} else {
				mLogger.debug("error, keep original result page");
			}
		}
		
		// model

		boolean changed = mTmbResult.setResultPage(resultPage, page);
		mLogger.debug("result page updated: %s", changed);

		if (changed) {
			mLogger.debug("changed, update model");

			// generate
			List<ItemView.Data> willAddCollection = mItemViewGenerator.generate(resultPage);
			int pageNumber = TmbResultPage.getPageNumber(resultPage, page);

			// compare two lists: put all items to changes
			List<ItemView.Data> tmbEventViewList = mItemViewListForEachPage.get(pageNumber);
			// The page's old items are marked REMOVE first and its new items ADD, so an item
			// present in both lists ends up as ADD.
			if (tmbEventViewList != null) {
				for(ItemView.Data oldItem : tmbEventViewList) {
					mLastChanges.put(oldItem, Change.REMOVE);
				}
			}

			for(ItemView.Data newItem : willAddCollection) {
				mLastChanges.put(newItem, Change.ADD);
			}

			// update: put willAddCollection
			mItemViewListForEachPage.put(pageNumber, willAddCollection);

			// 只加入到 last page 為止的資料
			mAllItemViewList.clear();
			// SparseArray keys iterate in ascending order, so the loop stops at the first page
			// past the last page. For example, with cached pages 1, 2 and 3 and a last page of 2,
			// only pages 1 and 2 are shown.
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

			return changed;

		} else {
			mLogger.debug("not changed");
			return changed;
		}
	}

	// TODO: Refactor: switch -> polymorphism
	private void refreshUi() {
		mLogger.debug("refreshUi()");

		// While detached nothing is shown, and mLastChanges keeps accumulating.
		if (mActivity != null) {
			RP tmbResultPage = mTmbResult.getPageOneResultPage();

			// The view state depends only on the page 1 result. A missing page 1 shows loading, OK
			// shows the list or an empty view, NULL shows a generic retry text, and ERROR shows
			// the page's own message.
			if (tmbResultPage != null) {
				if (tmbResultPage.mJsonType == TmbResultPage.JsonType.OK) {
					if (mAllItemViewList.isEmpty()) {
						mLogger.debug("show empty");
						mResultView.showEmpty();

					} else {
						mLogger.debug("show list, items.count: %s", mAllItemViewList.size());
						mResultView.showList(mAllItemViewList, mLastChanges);
						// Changes are cleared right after showList, so each change is reported
						// once. showEmpty leaves them pending.
						mLastChanges.clear();
					}

				} else if (tmbResultPage.mJsonType == TmbResultPage.JsonType.NULL) {
					mLogger.debug("show error retry");
					mResultView.showRetry(mActivity.getResources().getString(R.string.err_retry));

				} else if (tmbResultPage.mJsonType == TmbResultPage.JsonType.ERROR) {
					mLogger.debug("show error: %s", tmbResultPage.mErrorMessage);
					mResultView.showRetry(tmbResultPage.mErrorMessage);
				}

			} else {
				mResultView.showLoading();
			}
		}
	}

	private boolean isLoadingPage(int page) {
		return (mLoadPages.get(page) != null || mConnectionListeners.get(page) != null);
	}

	// 無論有沒有拿到資料都會呼叫此 function
	private void onRemotePageLoaded(int page, String urlPath, TmbJSON json) {
		mLogger.debug("onRemotePageLoaded(page: %s, ...)", page);

		// 拿到資料了，移除 mConnectionListeners[page]，下次 loadPage() 才可正常執行
		mConnectionListeners.remove(page);

		mLogger.debug("create result");
		String absoluteUrl = TmbConnection.getAbsoluteURL(urlPath);

		// model
		RP resultPage = mResultPageFactory.fromJson(absoluteUrl, json);
		// The remote-loaded callback fires whether or not the page changed the model.
		setResultPageAndRefreshUiIfUpdated(page, resultPage);

		if (mOptionalCallback != null) {
			mOptionalCallback.onRemotePageLoaded();
		}
	}

	// helper

	private class ConnectionListener extends TmbConnection.TmbConnectionListener {

		int mPage;
		String mUrlPath;

		private ConnectionListener(int page, String urlPath) {
			mPage = page;
			mUrlPath = urlPath;
		}

		@Override
		public void connectionDidFinishWithData(TmbConnection connection, TmbJSON tmbJSON, String data) {
			onRemotePageLoaded(mPage, mUrlPath, tmbJSON);
		}

		@Override
		public void connectionDidFailWithError(TmbConnection connection, String error, int errorCode) {
			onRemotePageLoaded(mPage, mUrlPath, null);
		}
	}

	private void addItemsToAllItemViewList(List<ItemView.Data> itemViewList) {
		if (!mReverseOrder) {
			mAllItemViewList.addAll(itemViewList);

		} else {
			// In reverse order each page is inserted as a block at the front, so later pages sit
			// above earlier ones while the order inside a page is kept.
			mAllItemViewList.addAll(0, itemViewList);
		}
	}

	private void clearAllResult() {
		mLogger.debug("clearAllResult()");
		mTmbResult.clear();
		mAllItemViewList.clear();
		mItemViewListForEachPage.clear();
	}

	public void reloadPageOneAndRefreshUi() {
		reloadPageOne();
		refreshUi();
	}

	private void setResultPageAndRefreshUiIfUpdated(int page, RP resultPage) {
		mLogger.debug("setResultPageAndRefreshUiIfNeed(...)");

		boolean changed = setResultPage(page, resultPage);
		if (changed) {
			refreshUi();
		}
	}

	/**
	 * Runs on the main thread. When caching is enabled, the cached page may refresh the UI before
	 * the network answers. Without a connection helper, the page is reported as a failed remote
	 * load at once.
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
			int page = mPage;
			String urlPath = mUrlPath;
			if (urlPath != null) {
				if (mLoadLocalBeforeLoadRemote) {
					loadLocalPage(page, urlPath);
				}
				if (mTmbConnectionHelper != null) {
					loadRemotePage(page, urlPath);
				} else {
					onRemotePageLoaded(mPage, urlPath, null);
				}
			}

			// The queued mark is cleared even when urlPath is null. After a request starts, the
			// ConnectionListener entry keeps the page busy until the response arrives.
			mLoadPages.remove(mPage);
		}
	}
}
