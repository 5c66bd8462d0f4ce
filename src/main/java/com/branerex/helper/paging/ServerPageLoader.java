/*
 * Loads one page with a GET request and delivers one result per load. The result is the factory's
 * parse of the remote response, or the cached copy for the same absolute URL when the remote
 * result is not OK and the cached one is. Remote JSON that parses OK is written to the URL cache.
 * load, stop and delivery share the mLoading flag under this object's lock, so whichever of stop
 * or the response comes first ends the load and the other sends no callbacks.
 */
package com.branerex.helper.paging;

import com.branerex.common.TmbApp;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;

public class ServerPageLoader<RS extends TmbOnePageResult> implements PageLoader<RS> {
    //<editor-fold desc="Members">
    private TmbLogger mLogger = TmbLogger.getInstance(getClass().getSimpleName());
    private String mUrlPath;
    private TmbConnectionHelper mTmbConnectionHelper;
    private TmbOnePageResult.Factory<RS> mFactory;
    /**
     * True from load until the response is delivered or stop runs.
     */
    private boolean mLoading;
    private Listener<RS> mListener;
    //</editor-fold>

    //<editor-fold desc="Init">
    public ServerPageLoader(String urlPath, TmbOnePageResult.Factory<RS> factory) {
        mUrlPath = urlPath;
        mFactory = factory;
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    @Override
    public synchronized void load() {
        // Nothing is requested until a listener is set, and a call made while a load is pending is
        // ignored.
        if (mListener != null) {
            if (!mLoading) {
                mLoading = true;
                if (mTmbConnectionHelper == null) {
                    mTmbConnectionHelper = TmbConnectionHelper.getInstance();
                }
                mTmbConnectionHelper.requestGet(mUrlPath, new TmbConnection.TmbConnectionListener() {
                    @Override
                    public void connectionDidFinishWithData(TmbConnection connection, TmbJSON data, String rawData) {
                        onLoaded(data);
                    }

                    @Override
                    public void connectionDidFailWithError(TmbConnection connection, String message, int statusCode) {
                        // A failure takes the same path with null data, so the cache fallback
                        // still gets a chance.
                        onLoaded(null);
                    }
                });
            }
        }
    }

    @Override
    public synchronized void stop() {
        if (mTmbConnectionHelper != null) {
            mTmbConnectionHelper.stop();
        }

        // onCompleted fires only if a load was still pending, so stopping an idle or finished
        // loader sends no callback.
        if (mListener != null && mLoading) {
            mLoading = false;
            mListener.onCompleted();
        }
    }

    @Override
    public void setListener(Listener<RS> listener) {
        mListener = listener;
    }
    //</editor-fold>

    //<editor-fold desc="Helper">
    private void onLoaded(TmbJSON jsonData) {
        if (mListener != null) {
            // The absolute URL is the key both for reading the cache and for saving to it.
            String url = TmbConnection.getAbsoluteURL(mUrlPath);

            RS resultPage = mFactory.fromRemote(url, jsonData);
            // If the cached copy is not OK either, the failed remote result is delivered.
            if (!resultPage.isOk()) {
                // fall back to the cached result only when it is usable
                RS cacheResultPage = mFactory.fromCache(url);
                if (cacheResultPage.isOk()) {
                    resultPage = cacheResultPage;
                }
            } else {
                saveResult(url, jsonData);
            }

            // Building the result runs outside the lock; only the mLoading check and delivery are
            // guarded, so a response that arrives after stop is dropped.
            synchronized (this) {
                if (mLoading) {
                    mLoading = false;
                    mListener.onLoaded(resultPage);
                    mListener.onCompleted();
                }
            }
        }
    }

    private void saveResult(String url, TmbJSON jsonData) {
        // Saves only when the URL, the data and the application object are all present.
        if (url != null && jsonData != null && TmbApp.get() != null) {
            URLCacheOpenHelper.getInstance().replace(url, jsonData.toString());
        }
    }
    //</editor-fold>

}
