package com.branerex.manager.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messaging set-up. The device's push registration id is kept in preferences together with
 * the app version it was made for, and handed to the API (join_push) once per id and version.
 *
 * This build carries no push-service client library, so no new registration id can be obtained
 * here: without a stored id the device stays unregistered (no push), and the app keeps working
 * with refresh messages and reminders.
 */
public class Gcm {

    private static final TmbLogger sLogger = TmbLogger.getInstance(Gcm.class.getSimpleName());

    private static final String PREFS_NAME = "tmb.gcm";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String PROPERTY_SENT = "sent_to_server";

    private Gcm() {
    }

    /**
     * Called once the app knows Google Play services are available.
     */
    public static void prepareGoogleCloudMessaging(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String regId = getRegistrationId(app);
        if (regId.isEmpty()) {
            sLogger.debug("no push registration id; push service not available in this build");
            return;
        }
        if (!getPreferences(app).getBoolean(PROPERTY_SENT, false)) {
            sendRegistrationIdToBackend(app, regId);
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
                if (json != null && json.isStatusOk() && regId.equals(getRegistrationId(context))) {
                    getPreferences(context).edit().putBoolean(PROPERTY_SENT, true).apply();
                }
            }

            @Override
            public void connectionDidFailWithError(TmbConnection connection, String error, int statusCode) {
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
            return 0;
        }
    }
}
