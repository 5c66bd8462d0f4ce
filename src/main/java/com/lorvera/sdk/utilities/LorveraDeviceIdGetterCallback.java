/*
 * Notified on the UI thread once the getter's device id is saved.
 */
package com.lorvera.sdk.utilities;

public interface LorveraDeviceIdGetterCallback {
    public void didDeviceIDReceived(LorveraDeviceIdGetter getter);
}
