package com.branerex.manager.network;

import android.content.Context;

import com.branerex.common.TmbApp;
import com.branerex.model.util.TmbJSON;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A TmbConnection whose answer is waited for: start a request on mTmbConnection, then start()
 * blocks the calling thread until the answer (or failure) has arrived. The answer is taken on the
 * worker thread, so start() may be called on the main thread.
 */
public class TmbSyncConnection {

    private static final long TIMEOUT_MS = 30000;

    public final TmbConnection mTmbConnection;
    /**
     * True once an answer or a failure has been received.
     */
    public volatile boolean mFinished;
    public volatile TmbJSON mJson;
    public volatile String mData;
    public volatile String mError;
    public volatile int mStatusCode;

    /**
     * Counted down once, by whichever callback comes first; one latch means each instance serves
     * one request.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);

    public TmbSyncConnection() {
        this(TmbApp.get());
    }

    public TmbSyncConnection(Context context) {
        mTmbConnection = new TmbConnection(context, new TmbConnection.TmbConnectionListener() {
            @Override
            public void connectionDidFinishWithData(TmbConnection connection, TmbJSON json, String data) {
                mJson = json;
                mData = data;
                // A success is always reported as status 200.
                mStatusCode = 200;
                // mFinished is written after the result fields and all are volatile, so a thread
                // that sees it true also sees the result.
                mFinished = true;
                mLatch.countDown();
            }

            @Override
            public void connectionDidFailWithError(TmbConnection connection, String error, int statusCode) {
                mError = error;
                mStatusCode = statusCode;
                mFinished = true;
                mLatch.countDown();
            }
        });
        // The answer comes on the worker thread; if it waited for the main looper while start()
        // blocks the main thread, the latch would only give way at the timeout.
        mTmbConnection.mDeliverOnMainLooper = false;
    }

    /**
     * Waits for the request already started on mTmbConnection; returns at once when none was started.
     */
    public void start() {
        // Without a started request nothing would count the latch down.
        if (!mTmbConnection.isStarted()) {
            return;
        }
        try {
            // After 30 s without an answer the request is stopped rather than left running.
            if (!mLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                mTmbConnection.stop();
            }
        } catch (InterruptedException e) {
            mTmbConnection.stop();
            // The interrupt flag is set again so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
