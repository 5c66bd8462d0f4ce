// Stand-in for com.google.android.gms.common.api.Status (play-services-basement, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A status code with an optional message. */
public final class Status implements Result {

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, @Nullable String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Nullable
    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    public boolean isCanceled() {
        return mStatusCode == CommonStatusCodes.CANCELED;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Status)) return false;
        Status other = (Status) o;
        return mStatusCode == other.mStatusCode
                && (mStatusMessage == null ? other.mStatusMessage == null : mStatusMessage.equals(other.mStatusMessage));
    }

    @Override
    public int hashCode() {
        return mStatusCode * 31 + (mStatusMessage == null ? 0 : mStatusMessage.hashCode());
    }

    @NonNull
    @Override
    public String toString() {
        // Only the three codes in this stub's CommonStatusCodes get a name, and any other code
        // prints as an unknown status code, unlike the library, which names all of its common
        // codes.
        return "Status{statusCode=" + CommonStatusCodes.getStatusCodeString(mStatusCode)
                + ", statusMessage=" + mStatusMessage + "}";
    }
}
