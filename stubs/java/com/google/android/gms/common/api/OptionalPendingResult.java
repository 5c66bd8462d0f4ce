// Stand-in for com.google.android.gms.common.api.OptionalPendingResult (play-services-base, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

/** A PendingResult whose result may already be there (isDone), then read with get(). */
public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    public abstract boolean isDone();

    /** The result; only valid when isDone() is true. */
    @NonNull
    public abstract R get();
}
