// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base, not served by any registry here).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Answers whether Google Play services can be used. This build has none, so the answer is
 * SERVICE_MISSING unless their package is on the device, and that is not something the user can
 * resolve (there is no store to install them from), so callers show no "get Google Play services"
 * dialog.
 */
public class GoogleApiAvailability {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    @NonNull
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * SUCCESS only on a device where the Google Play services package is installed (never in this
     * build's runs unless a test installs one), otherwise ConnectionResult.SERVICE_MISSING.
     */
    public int isGooglePlayServicesAvailable(@NonNull Context context) {
        try {
            // Presence alone counts; the library also checks version, signature and whether it is
            // enabled.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** False for every code: nothing can be installed or updated here. */
    public boolean isUserResolvableError(int errorCode) {
        // The library counts SERVICE_MISSING as resolvable.
        return false;
    }

    /** A plain dialog that says Google Play services are not available; null for SUCCESS. */
    @Nullable
    public Dialog getErrorDialog(@NonNull Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available on this device ("
                        + ConnectionResult.codeName(errorCode) + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
