/*
 * Chains two loaders. Load starts the first; when the first completes or errors, the second
 * starts. The outer listener receives the first loader's results only if they are ok, but receives
 * all of the second loader's results. Completion and error come only from the second loader or
 * from stop. mLoading is shared by both inner listeners and gates each forward, so late callbacks
 * after a stop are ignored.
 */
package com.branerex.helper.paging;

public class CombinedPageLoader<RS extends LoaderResult> implements PageLoader<RS> {

    private PageLoader<RS> mLoader1;
    private PageLoader<RS> mLoader2;
    private Listener<RS> mListener;

    private boolean mLoading;

    /**
     * The inner listeners set here replace any listener the two loaders already had.
     */
    public CombinedPageLoader(PageLoader<RS> loader1, PageLoader<RS> loader2) {

        mLoader1 = loader1;
        mLoader2 = loader2;

        mLoader1.setListener(new Listener<RS>() {
            @Override
            public void onLoaded(RS result) {
                // A failed first result is not forwarded, so the outer listener shows nothing
                // wrong before the second loader has run.
                if (mListener != null && result.isOk() && mLoading)
                {
                    mListener.onLoaded(result);
                }
            }

            @Override
            public void onCompleted() {
                // Completion and error of the first loader both hand over to the second, so the
                // second runs unless the chain was stopped.
                if (mLoading)
                {
                    mLoader2.load();
                }
            }

            @Override
            public void onError(String message) {
                if (mLoading)
                {
                    mLoader2.load();
                }
            }
        });

        mLoader2.setListener(new Listener<RS>() {
            @Override
            public void onLoaded(RS result) {

                synchronized (CombinedPageLoader.this) {
                    if (mListener != null && mLoading) {
                        mListener.onLoaded(result);
                    }
                }
            }

            @Override
            public void onCompleted() {
                synchronized (CombinedPageLoader.this) {
                    if (mListener != null && mLoading) {
                        // Cleared before forwarding, so a later load call can start a new chain.
                        mLoading = false;
                        mListener.onCompleted();
                    }
                }
            }

            @Override
            public void onError(String message) {
                synchronized (CombinedPageLoader.this) {
                    if (mListener != null && mLoading) {
                        mLoading = false;
                        mListener.onError(message);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void load() {
        if (mListener != null && !mLoading)
        {
            mLoading = true;
            mLoader1.load();
        }
    }

    @Override
    public synchronized void stop() {
        if (mListener != null && mLoading) {

            // Cleared before stopping the inner loaders because BasePageLoader.stop calls
            // onCompleted. With mLoading still true, that call would start the second loader and
            // report completion twice.
            mLoading = false;

            mLoader1.stop();
            mLoader2.stop();

            mListener.onCompleted();
        }
    }

    @Override
    public void setListener(Listener<RS> listener) {
        mListener = listener;
    }

}
