// Stand-in for com.google.android.gms.common.api.PendingResults (play-services-base, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

/** Makes pending results that already hold their result. */
public final class PendingResults {

    private PendingResults() {
    }

    @NonNull
    public static <R extends Result> OptionalPendingResult<R> immediatePendingResult(@NonNull R result) {
        return new PendingResult.Done<R>(result);
    }
}
