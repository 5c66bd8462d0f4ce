// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (play-services-basement, not served by any registry here).
package com.google.android.gms.common;

import android.content.Intent;

import androidx.annotation.NonNull;

/** Google Play services are present but need the user to repair them (never thrown here). */
public class GooglePlayServicesRepairableException extends Exception {

    private final Intent mIntent;

    /**
     * Ignores connectionStatusCode, which the library keeps.
     */
    public GooglePlayServicesRepairableException(int connectionStatusCode, @NonNull String msg,
            @NonNull Intent intent) {
        super(msg);
        mIntent = intent;
    }

    @NonNull
    public Intent getIntent() {
        return new Intent(mIntent);
    }
}
