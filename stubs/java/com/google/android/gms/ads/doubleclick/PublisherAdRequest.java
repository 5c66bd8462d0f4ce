// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (older Google Mobile Ads SDK API, not served by any registry here).
package com.google.android.gms.ads.doubleclick;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;

/** Older name of the Ad Manager ad request. The stand-in never sends it anywhere. */
public final class PublisherAdRequest {

    public static final String DEVICE_ID_EMULATOR = AdRequest.DEVICE_ID_EMULATOR;

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        /** Marks a device as a test device. Nothing to mark here. */
        @NonNull
        public Builder addTestDevice(@NonNull String deviceId) {
            return this;
        }

        @NonNull
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
