// Stand-in for com.google.android.gms.common.api.Result (play-services-basement, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

/** The result of a Google Play services call. */
public interface Result {
    @NonNull
    Status getStatus();
}
