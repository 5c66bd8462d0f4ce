/*
 * Runs at most one PageLoader per page number, creating each on demand from the factory, and
 * passes each loader's result and completion to one listener, tagged with the page. A page counts
 * as loading from load until its loader completes, fails or is stopped. All access to the loader
 * table is synchronized on it.
 */
package com.branerex.helper.paging;

import android.util.SparseArray;

import com.branerex.model.result.TmbResultPage;

public class PagingLoader<RP extends TmbResultPage> {
    /**
     * Maps each page number to its running loader and also serves as the lock for every access to
     * the table.
     */
    private final SparseArray<PageLoader> mLoaders = new SparseArray<PageLoader>();
    private PageLoader.Factory<RP> mFactory;
    private Listener<RP> mListener;

    public PagingLoader(PageLoader.Factory<RP> factory) {
        mFactory = factory;
    }

    public void load(final int page) {
        // Pages start at 1; lower numbers are ignored.
        if (page < 1) {
            return;
        }

        synchronized (mLoaders) {
            if (mLoaders.get(page) == null) {
                PageLoader<RP> pageLoader = mFactory.create(page);
                // null is acceptable
                if (pageLoader != null) {
                    mLoaders.append(page, pageLoader);
                    // The listener is attached before load() because a loader such as
                    // ServerPageLoader ignores load() while it has no listener.
                    pageLoader.setListener(new PageLoader.Listener<RP>() {
                        @Override
                        public void onLoaded(RP resultPage) {
                            if (mListener != null) {
                                mListener.onLoaded(page, resultPage);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            onFinished(page);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // Errors end the same way as completion, so the listener receives
                            // onCompleted for this page in both cases.
                            onFinished(page);
                        }
                    });
                    pageLoader.load();
                }
            }
        }
    }

    private void onFinished(int page) {
        synchronized (mLoaders) {
            if (mListener != null) {
                mListener.onCompleted(page);
            }
            // The loader is removed after notifying, so isLoading(page) is still true during the
            // onCompleted callback.
            mLoaders.remove(page);
        }
    }

    public void stop(int page) {
        if (page < 1) {
            return;
        }

        synchronized (mLoaders) {
            PageLoader pageLoader = mLoaders.get(page);
            if (pageLoader != null) {
                pageLoader.stop();
            }
            mLoaders.remove(page);
        }
    }

    public void stopAll() {
        synchronized (mLoaders) {
            // A copy is iterated because stopping a loader can call back into onFinished on this
            // thread, and the lock is reentrant, so mLoaders may shrink during the loop.
            SparseArray<PageLoader> loaders = mLoaders.clone();
            for (int i = 0; i < loaders.size(); i++) {
                PageLoader loader = loaders.valueAt(i);
                if (loader != null) {
                    loader.stop();
                }
            }
            mLoaders.clear();
        }
    }

    public boolean isLoading(int page) {
        synchronized (mLoaders) {
            return mLoaders.get(page) != null;
        }
    }

    public void setListener(Listener<RP> listener) {
        mListener = listener;
    }

    public interface Listener<RP extends TmbResultPage> {
        void onLoaded(int page, RP resultPage);

        void onError(int page, String errorMessage);

        void onCompleted(int page);

    }
}
