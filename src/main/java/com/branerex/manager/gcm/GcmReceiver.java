package com.branerex.manager.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * What Google Play services deliver to the app: the answer to a registration request
 * (Gcm.ACTION_REGISTRATION) and push messages (Gcm.ACTION_RECEIVE).
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The constant is compared against the action, so a null
        // action falls through without error.
        if (Gcm.ACTION_REGISTRATION.equals(intent.getAction())) {
            Gcm.onRegistration(context, intent);
        } else if (Gcm.ACTION_RECEIVE.equals(intent.getAction())) {
            Gcm.onMessage(intent);
        }
    }
}
