// Stand-in for com.google.android.gms.common.api.ResultCallback (play-services-basement, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

/** Receives the result of a PendingResult. */
public interface ResultCallback<R extends Result> {
    void onResult(@NonNull R result);
}
