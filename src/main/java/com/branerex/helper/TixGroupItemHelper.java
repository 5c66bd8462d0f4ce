/*
 * Refreshes ticket-group items in a list one at a time. updateTixGroupItems uses
 * TixGroupCacheManager to mark each TmbTixGroup as cached and as needing an update or not.
 * loadNextRemoteTixGroup then requests the first item still needing an update through
 * TmbConnectionHelper. Each response, success or failure, goes to the cache and the listener, then
 * triggers the next request, until no item needs updating. onAttach must run before loading, since
 * requests are skipped while the connection helper is null; onDetach stops it.
 */
package com.branerex.helper;

import com.branerex.manager.db.TixGroupCacheManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.ItemView.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TixGroupItemHelper {

    private TmbLogger mLogger;

    /**
     * The items scanned by loadNextRemoteTixGroup; updateTixGroupItems replaces this field with
     * the caller's list.
     */
    private List<Data> mLoadingItems = Collections.synchronizedList(new ArrayList<ItemView.Data>());
    private OnTixGroupLoadedListener mOnTixGroupLoadedListener;

    private TmbConnectionHelper mTmbConnectionHelper;

    /**
     * True while one request is in flight, so at most one request runs at a time.
     */
    private boolean mIsLoading;

    public TixGroupItemHelper(OnTixGroupLoadedListener listener) {
        mLogger = TmbLogger.getInstance(getClass().getSimpleName());
        mOnTixGroupLoadedListener = listener;
    }

    public void onCreateView() {

    }

    public void onDestroyView() {

    }

    public void onAttach() {
        // Without this call before loading, requests are skipped.
        mTmbConnectionHelper = TmbConnectionHelper.getInstance();
    }

    /**
     * Clearing mIsLoading lets loading start again after a later onAttach, even if a pending
     * response never arrives.
     */
    public void onDetach() {
        if (mTmbConnectionHelper != null) {
            mTmbConnectionHelper.stop();
            mTmbConnectionHelper = null;
        }
        mIsLoading = false;
    }

    public void updateTixGroupItems(List<Data> items) {
        mLogger.debug("updateTixGroupItems()");
        for (Data data : items) {
            if (data.mObject instanceof TmbTixGroup) {
                TmbTixGroup item = (TmbTixGroup) data.mObject;
                // flagUpdated makes the cache check run only once per item, even if the same list
                // is passed again.
                if (!item.flagUpdated) {
                    // A non-empty result from the update-time check means the cache is current and
                    // no reload is needed. Otherwise any cached result still sets hasCache, and
                    // the item is marked for reload.
                    if (TixGroupCacheManager.getTixGroupResultWithUpdateTime(item).length() > 0) {
                        item.hasCache = true;
                        item.needUpdate = false;
                    } else {
                        if (TixGroupCacheManager.getTixGroupResultWithoutUpdateTIme(item).length() > 0) {
                            item.hasCache = true;
                        }
                        item.needUpdate = true;
                    }
                    mLogger.trace("hasCache: %s, needUpdate: %s", item.hasCache, item.needUpdate);
                    item.flagUpdated = true;
                }
            }
        }
        mLoadingItems = items;
    }

    public void loadNextRemoteTixGroup() {
        mLogger.debug("loadNextRemoteTixGroup()");
        if (mIsLoading) {
            return;
        }
        // Only the first item with needUpdate is handled. The loop breaks even when no connection
        // helper is set, so nothing loads until onAttach.
        for (Data data : mLoadingItems) {
            if (data.mObject instanceof TmbTixGroup) {
                TmbTixGroup item = (TmbTixGroup) data.mObject;
                if (item.needUpdate) {
                    String path = item.getApiPathWithQuery();
                    mLogger.debug("load: %s", path);
                    if (mTmbConnectionHelper != null) {
                        // mIsLoading is set only when a request is actually issued.
                        mIsLoading = true;
                        mTmbConnectionHelper.requestGet(path, new ConnectionListener(data));
                    }
                    break;
                }
            }
        }
    }

    private void onRemoteTixGroupLoaded(Data data, TmbJSON json) {
        mLogger.debug("onTixGroupLoaded()");
        TmbTixGroup item = (TmbTixGroup) data.mObject;
        // needUpdate is cleared even on failure, so a failed item is not requested again in this
        // pass and the chain moves on.
        item.needUpdate = false;
        // A failed connection passes null json here. An item ends with hasError only when this
        // store does not succeed and no cache existed before.
        if (TixGroupCacheManager.setTixGroupResultIfOk(item, json)) {
            item.hasCache = true;
        } else if (!item.hasCache) {
            item.hasError = true;
        }
        mLogger.debug("hasCache: %s, hasError: %s", item.hasCache, item.hasError);
        if (mOnTixGroupLoadedListener != null) {
            mOnTixGroupLoadedListener.onTixGroupLoaded(data);
        }
        // The flag is cleared before the next call so that call can issue the following request.
        // The chain ends when no item needs an update.
        mIsLoading = false;
        loadNextRemoteTixGroup();
    }

    /**
     * Carries the item its request was for, so each response is matched to that item. Both
     * outcomes go to onRemoteTixGroupLoaded.
     */
    private class ConnectionListener extends TmbConnection.TmbConnectionListener {

        private Data mItem;

        private ConnectionListener(Data item) {
            mItem = item;
        }

        @Override
        public void connectionDidFinishWithData(TmbConnection connection, TmbJSON json, String query) {
            onRemoteTixGroupLoaded(mItem, json);
        }

        @Override
        public void connectionDidFailWithError(TmbConnection connection, String query, int code) {
            onRemoteTixGroupLoaded(mItem, null);
        }
    }

    public interface OnTixGroupLoadedListener {
        public void onTixGroupLoaded(Data item);
    }

}
