// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** An error from the ads stand-in: a code, a message and a domain. */
public class AdError {

    public static final String UNDEFINED_DOMAIN = "undefined";

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, @NonNull String message, @NonNull String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @NonNull
    public String getDomain() {
        return mDomain;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", message=" + mMessage + ", domain=" + mDomain + "}";
    }
}
