// Stand-in for com.google.android.gms.common.api.PendingResult (play-services-basement, not served by any registry here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * A result that arrives later. The stand-in's results are all known at once (nothing is ever
 * asked of Play services); the callback still hears them on the main thread, as the library's do.
 */
public abstract class PendingResult<R extends Result> {

    /** The result, blocking until it is there (it always is here). */
    @NonNull
    public abstract R await();

    public abstract boolean isCanceled();

    public abstract void cancel();

    public abstract void setResultCallback(@NonNull ResultCallback<? super R> callback);

    /** A pending result that already holds its result. */
    static class Done<R extends Result> extends OptionalPendingResult<R> {
        private final R mResult;
        private boolean mCanceled;

        Done(@NonNull R result) {
            mResult = result;
        }

        @NonNull
        @Override
        public R await() {
            return mResult;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public void setResultCallback(@NonNull final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!mCanceled) {
                        callback.onResult(mResult);
                    }
                }
            });
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @NonNull
        @Override
        public R get() {
            return mResult;
        }
    }
}
