/*
 * Runs a subclass's onCreateResult on a background thread through AsyncTask.execute and reports
 * the result to one listener. A stop can end a pending load early. Each load is checked against a
 * generation count, so a stopped task can't deliver its result later.
 */
package com.branerex.helper.paging;

import android.os.AsyncTask;

public abstract class BasePageLoader<RS extends LoaderResult> implements PageLoader<RS> {

    private Listener<RS> mListener;

    private boolean mLoading;

    /**
     * Increased on each load, so a running task can tell whether it still belongs to the current
     * load after a stop and a new load.
     */
    private int mGeneration;

    @Override
    public synchronized void load() {
        // Without a listener, or while a load is pending, the call does nothing, so repeated loads
        // don't start duplicate tasks.
        if (mListener != null && !mLoading)
        {
            mLoading = true;
            final int generation = ++mGeneration;

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (mLoading)
                    {
                        // Built outside the lock, so a slow result doesn't block stop or a new
                        // load while it runs.
                        RS result = onCreateResult();

                        synchronized (BasePageLoader.this) {
                            // Example: load (generation 1), stop, load (generation 2). When the
                            // first task finishes, 1 != 2, so its result is dropped and only the
                            // second task reports.
                            if (mLoading && generation == mGeneration)
                            {
                                mLoading = false;

                                mListener.onLoaded(result);
                                mListener.onCompleted();
                            }
                        }
                    }
                }
            });
        }
    }

    protected abstract RS onCreateResult();

    @Override
    public synchronized void stop() {
        if (mListener != null && mLoading) {

            mLoading = false;
            // Stop reports completion itself and clears mLoading, so the pending task no longer
            // reports.
            mListener.onCompleted();
        }
    }

    @Override
    public void setListener(Listener<RS> listener) {
        mListener = listener;
    }
}
