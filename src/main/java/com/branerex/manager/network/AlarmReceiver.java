/*
 * Tracks reminder alarms in the "tmb.reminder" preferences, mapping each event id to an integer
 * alarm id, and turns a fired alarm broadcast into an in-app notification. Scheduling code calls
 * newAlarmID to get an id: it first prunes ids whose pending broadcast is gone, then allocates one
 * above the largest id left. onReceive later shows the reminder and drops that event's id.
 */
package com.branerex.manager.network;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.branerex.foundation.R;
import com.branerex.manager.TmbNavigationManager;
import com.branerex.model.TmbNotif;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbUsr;

import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // An alarm without extras or without an event id is ignored; missing text becomes an empty
        // string.
        if (bundle == null) return;

        String eid = bundle.getString("/tmb/eid");
        String txt = bundle.getString("/tmb/txt");
        if (eid == null || eid.length() == 0) {
            return;
        }

        if (txt == null) {
            txt = "";
        }

        // The notification bundle carries the event page url, the reminder text, and a title made
        // of two string resources joined by a space.
        Bundle b = new Bundle();
        b.putString("/tmb/url", TmbUrl.getEventUrl(eid));
        b.putString("/tmb/txt", txt);
        b.putString("/tmb/title",
                context.getResources().getString(R.string.tmb)
                        + " " +
                        context.getResources().getString(R.string.title_remind)
        );

        TmbNotif notif = TmbNotif.notifWithWithAlarmEventBundle(b);
        TmbNavigationManager.handleNotif(notif);
        // The id is released after the notification is handled, so the event can be scheduled
        // again with a new id.
        cleanAlarmID(context, eid);
    }

    public static void cleanAlarmID(final Context aContext, final String aEid) {
        if (aEid == null || aEid.length() == 0) {
            return;
        }
        TmbUsr.getSharedPreferences(aContext, "tmb.reminder").edit().remove(aEid).commit();
    }

    // removes stored alarm ids whose pending broadcast no longer exists
    private static void cleanAllAlarmID(final Context aContext, final Intent aIntent) {
        Intent intent = aIntent;
        if (intent == null) {
            // The fallback intent targets this receiver; a pending broadcast matches only if it
            // was built from an equivalent intent with the same request code.
            intent = new Intent(aContext, AlarmReceiver.class);
        }

        SharedPreferences sharedPreferences = TmbUsr.getSharedPreferences(aContext, "tmb.reminder");
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Map<String, ?> all = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                Integer intValue = (Integer) entry.getValue();
                // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent, so
                // null means no alarm with this id is still pending and the entry can be removed.
                PendingIntent pintent = PendingIntent.getBroadcast(aContext, intValue, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (pintent == null) {
                    editor.remove(entry.getKey());
                }
            }
        }

        editor.commit();
    }

    public static int getAlarmID(final Context aContext, final String aEid) {
        if (aEid == null || aEid.length() == 0) {
            return 0;
        }
        // 0 means no id is stored, the same value returned for an empty event id.
        return TmbUsr.getSharedPreferences(aContext, "tmb.reminder").getInt(aEid, 0);
    }

    public static int newAlarmID(final Context aContext, final String aEid, Intent aIntent) {
        if (aEid == null || aEid.length() == 0) {
            return 0;
        }
        AlarmReceiver.cleanAllAlarmID(aContext, aIntent);

        SharedPreferences sharedPreferences = TmbUsr.getSharedPreferences(aContext, "tmb.reminder");
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Example: with {a:3, b:7} left after pruning, the new id is 8; with nothing stored it is
        // 1, so an allocated id is never 0.
        Integer max = 0;
        Map<String, ?> all = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                Integer intValue = (Integer) entry.getValue();
                if (intValue > max) max = intValue;
            }
        }
        Integer iid = max + 1;
        // Reusing an eid overwrites its previous id.
        editor.putInt(aEid, iid).commit();

        return iid;
    }

}
