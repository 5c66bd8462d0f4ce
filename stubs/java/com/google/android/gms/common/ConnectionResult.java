// Stand-in for com.google.android.gms.common.ConnectionResult (play-services-basement, not served by any registry here).
package com.google.android.gms.common;

import android.app.PendingIntent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The outcome of a connection to Google Play services; the codes are the library's. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int SERVICE_INVALID = 9;
    public static final int DEVELOPER_ERROR = 10;
    public static final int LICENSE_CHECK_FAILED = 11;
    public static final int CANCELED = 13;
    public static final int TIMEOUT = 14;
    public static final int INTERRUPTED = 15;
    public static final int API_UNAVAILABLE = 16;

    private final int mStatusCode;
    private final PendingIntent mResolution;
    private final String mErrorMessage;

    public ConnectionResult(int statusCode) {
        this(statusCode, null, null);
    }

    public ConnectionResult(int statusCode, @Nullable PendingIntent pendingIntent) {
        this(statusCode, pendingIntent, null);
    }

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

    @Nullable
    public PendingIntent getResolution() {
        return mResolution;
    }

    public boolean hasResolution() {
        return mStatusCode != SUCCESS && mResolution != null;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    @NonNull
    static String codeName(int statusCode) {
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case SERVICE_MISSING: return "SERVICE_MISSING";
            case SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case SERVICE_DISABLED: return "SERVICE_DISABLED";
            case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case INVALID_ACCOUNT: return "INVALID_ACCOUNT";
            case RESOLUTION_REQUIRED: return "RESOLUTION_REQUIRED";
            case NETWORK_ERROR: return "NETWORK_ERROR";
            case INTERNAL_ERROR: return "INTERNAL_ERROR";
            case SERVICE_INVALID: return "SERVICE_INVALID";
            case DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case LICENSE_CHECK_FAILED: return "LICENSE_CHECK_FAILED";
            case CANCELED: return "CANCELED";
            case TIMEOUT: return "TIMEOUT";
            case INTERRUPTED: return "INTERRUPTED";
            case API_UNAVAILABLE: return "API_UNAVAILABLE";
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
