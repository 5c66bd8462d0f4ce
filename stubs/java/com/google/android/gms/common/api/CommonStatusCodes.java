// Stand-in for com.google.android.gms.common.api.CommonStatusCodes (play-services-basement, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

/** Status codes shared by the Google Play services APIs; the values are the library's. */
public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 16;

    protected CommonStatusCodes() {
    }

    @NonNull
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case CANCELED: return "CANCELED";
            // Library-named codes missing from this switch also land here.
            default: return "unknown status code: " + statusCode;
        }
    }
}
