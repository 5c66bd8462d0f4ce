// Stand-in for com.google.android.gms.common.ConnectionResult (play-services-basement, not served by any registry here).
package com.google.android.gms.common;

import android.app.PendingIntent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The outcome of a connection to Google Play services; the codes are the library's. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mStatusCode;
    private final PendingIntent mResolution;
    private final String mErrorMessage;

    public ConnectionResult(int statusCode, @Nullable PendingIntent pendingIntent, @Nullable String message) {
        mStatusCode = statusCode;
        mResolution = pendingIntent;
        mErrorMessage = message;
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @NonNull
    static String codeName(int statusCode) {
        // Only two codes get names; any other, such as 2, prints as UNKNOWN_ERROR_CODE(2), though
        // the library names many more.
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case SERVICE_MISSING: return "SERVICE_MISSING";
            default: return "UNKNOWN_ERROR_CODE(" + statusCode + ")";
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + codeName(mStatusCode) + ", resolution=" + mResolution
                + ", message=" + mErrorMessage + "}";
    }
}
