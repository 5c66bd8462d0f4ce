package com.branerex.manager.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.branerex.app.R;
import com.branerex.manager.TmbNavigationManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbNotif;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messaging set-up. The device's push registration id is kept in preferences together with
 * the app version it was made for, and handed to the API (join_push) once per id and version.
 *
 * This build carries no push-service client library: a registration id is asked of Google Play
 * services with their intents (REGISTER; the id comes back to GcmReceiver as REGISTRATION), and
 * push messages arrive there as RECEIVE. Without Play services the device stays unregistered (no
 * push), and the app keeps working with refresh messages and reminders.
 */
public class Gcm {

    private static final TmbLogger sLogger = TmbLogger.getInstance(Gcm.class.getSimpleName());

    private static final String PREFS_NAME = "tmb.gcm";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String PROPERTY_SENT = "sent_to_server";

    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private Gcm() {
    }

    /**
     * Called once the app knows Google Play services are available.
     */
    public static void prepareGoogleCloudMessaging(Context context) {
        if (context == null) {
            return;
        }
        // The connection listener keeps this context, so the application context is used where
        // available, to avoid holding an Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String regId = getRegistrationId(app);
        // With no usable id, registration is requested. Sending to the API then happens in
        // onRegistration.
        if (regId.isEmpty()) {
            requestRegistrationId(app);
            return;
        }
        // An id that is stored but not confirmed by the API is sent again on every call until one
        // send succeeds.
        if (!getPreferences(app).getBoolean(PROPERTY_SENT, false)) {
            sendRegistrationIdToBackend(app, regId);
        }
    }

    /**
     * Asks Google Play services for a registration id for the app's sender id; the answer comes
     * to GcmReceiver.
     */
    private static void requestRegistrationId(Context context) {
        Intent register = new Intent(ACTION_REGISTER);
        register.setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        // identifies the asking app to Play services
        register.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        register.putExtra("sender", context.getString(R.string.gcm_sender_id));
        try {
            // startService can throw, for example IllegalStateException when the app may not start
            // a service from the background. The device then stays unregistered until the next
            // call.
            context.startService(register);
        } catch (RuntimeException e) {
            sLogger.debug("%s", "push registration not requested: " + e);
        }
    }

    /**
     * Play services' answer: a new id is kept for this app version and handed to the API; an
     * answer with an error leaves the device unregistered.
     */
    static void onRegistration(Context context, Intent intent) {
        String regId = intent.getStringExtra("registration_id");
        if (regId == null || regId.isEmpty()) {
            sLogger.debug("%s", "push registration failed: " + intent.getStringExtra("error"));
            return;
        }
        // commit writes synchronously, so the send callback below finds this id when it compares.
        // Clearing the sent flag makes a new id count as unsent.
        getPreferences(context).edit()
                .putString(PROPERTY_REG_ID, regId)
                .putInt(PROPERTY_APP_VERSION, getAppVersion(context))
                .remove(PROPERTY_SENT)
                .commit();
        sendRegistrationIdToBackend(context, regId);
    }

    /**
     * A push message (its data as extras, see TmbNotif) becomes a notification.
     */
    static void onMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            TmbNavigationManager.handleNotif(TmbNotif.notifWithPushBundle(extras));
        }
    }

    /**
     * The stored id, or "" when there is none or it was made for another app version.
     */
    private static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String regId = prefs.getString(PROPERTY_REG_ID, "");
        if (regId.isEmpty()) {
            return "";
        }
        // The Integer.MIN_VALUE default never matches a real version. On a version change the id
        // and sent flag are dropped, which forces a new registration.
        if (prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            prefs.edit().remove(PROPERTY_REG_ID).remove(PROPERTY_SENT).apply();
            return "";
        }
        return regId;
    }

    private static void sendRegistrationIdToBackend(final Context context, final String regId) {
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        keys.add("reg_id");
        values.add(regId);
        keys.add("os");
        values.add("android");
        TmbConnection connection = new TmbConnection(context, new TmbConnection.TmbConnectionListener() {
            @Override
            public void connectionDidFinishWithData(TmbConnection connection, TmbJSON json, String data) {
                // The sent flag is set only if the id is still the current one. An id replaced
                // while the request was running stays unsent.
                if (json != null && json.isStatusOk() && regId.equals(getRegistrationId(context))) {
                    getPreferences(context).edit().putBoolean(PROPERTY_SENT, true).apply();
                }
            }

            @Override
            public void connectionDidFailWithError(TmbConnection connection, String error, int statusCode) {
                // The sent flag stays unset, so the next prepareGoogleCloudMessaging call retries.
                sLogger.debug("%s", "push registration not sent: " + error);
            }
        });
        connection.usrRequestPostPath(TmbUrl.getApiPath(TmbServer.TmbServerPathApiJoinPush, null), keys, values);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package is not found.
            return 0;
        }
    }
}
