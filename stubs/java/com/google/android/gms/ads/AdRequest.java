// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** An ad request. The stand-in never sends it anywhere. */
public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Test device id of emulators (older SDK API, named by the older ad controller). */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    protected AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        /** Older SDK API: marks a device as a test device. Nothing to mark here. */
        @NonNull
        public Builder addTestDevice(@NonNull String deviceId) {
            return this;
        }

        @NonNull
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
