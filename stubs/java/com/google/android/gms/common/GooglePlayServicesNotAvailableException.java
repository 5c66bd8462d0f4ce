// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (play-services-basement, not served by any registry here).
package com.google.android.gms.common;

/** Google Play services are not on the device and can not be made available. */
public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + ConnectionResult.codeName(errorCode));
        this.errorCode = errorCode;
    }
}
