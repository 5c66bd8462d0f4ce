/*
 * Carries a notification's tag, title, text, URL and three flags. It is built empty, from server
 * JSON, or from a Bundle (plain, alarm or push), and is written back to a Bundle with toBundle
 * under the EXTRA_* keys. The alarm and push factories rewrite the tag under fixed prefixes.
 * Boolean extras may arrive as real booleans or as strings, which stringToBoolean normalises, so a
 * toBundle result reads back to the same values.
 */
package com.branerex.model;

import android.os.Bundle;

import com.branerex.model.util.TmbJSON;

public class TmbNotif {
    public static final String EXTRA_TAG = "/tmb/tag";
    public static final String EXTRA_TITLE = "/tmb/title";
    public static final String EXTRA_TEXT = "/tmb/txt";
    public static final String EXTRA_URL = "/tmb/url";
    public static final String EXTRA_AUTO_CANCEL = "/tmb/auto_cancel";
    public static final String EXTRA_BROWSER = "/tmb/browser";
    public static final String EXTRA_OPTIONAL = "/tmb/optional";

    /**
     * These defaults are what notifWithNothing returns and what the Bundle constructor falls back
     * to for missing keys.
     */
    public String mTag = "";
    public String mTitle = "";
    public String mDetail = "";
    public String mUrl = "";
    public boolean mBrowser = false;
    public boolean mOptional = true;
    public boolean mAutoCancel = true;


    private TmbNotif() {
    }

    public static TmbNotif notifWithNothing() {
        return new TmbNotif();
    }

    /**
     * The JSON form sets neither tag nor auto-cancel, so mTag stays "" and mAutoCancel stays true;
     * missing boolean paths keep the field defaults.
     */
    private TmbNotif(TmbJSON json) {
        mTitle = json.stringWithPathString("title");
        mDetail = json.stringWithPathString("detail");
        mUrl = json.stringWithPathString("url");
        mBrowser = json.boolWithPathString("browser", mBrowser);
        mOptional = json.boolWithPathString("optional", mOptional);
    }

    public static TmbNotif msgWithJSON(TmbJSON json) {
        return new TmbNotif(json);
    }

    private static final String TAG_ALARM_EVENT = "/notif/alarm/event";

    private TmbNotif(Bundle b) {
        // A missing tag becomes "", which notifWithPushBundle relies on to choose the bare push
        // tag.
        mTag = b.getString(EXTRA_TAG, "");
        mTitle = b.getString(EXTRA_TITLE, mTitle);
        mDetail = b.getString(EXTRA_TEXT, mDetail);
        mUrl = b.getString(EXTRA_URL, mUrl);
        mAutoCancel = stringToBoolean(b, TmbNotif.EXTRA_AUTO_CANCEL, mAutoCancel);
        mBrowser = stringToBoolean(b, TmbNotif.EXTRA_BROWSER, mBrowser);
        mOptional = stringToBoolean(b, TmbNotif.EXTRA_OPTIONAL, mOptional);
    }

    public static TmbNotif notifWithWithAlarmEventBundle(Bundle b) {
        TmbNotif msg = new TmbNotif(b);
        // Any tag carried in the bundle is overwritten with the alarm tag.
        msg.mTag = TAG_ALARM_EVENT;
        return msg;
    }

    private static final String TAG_PUSH = "/notif/push";

    public static TmbNotif notifWithPushBundle(Bundle b) {
        TmbNotif n = new TmbNotif(b);
        // E.g. a bundle tag "promo" becomes "/notif/push/promo", and an empty tag becomes
        // "/notif/push".
        if (n.mTag.isEmpty())
            n.mTag = TAG_PUSH;
        else
            n.mTag = TAG_PUSH + "/" + n.mTag;
        return n;
    }

    public static TmbNotif notifWithBundle(Bundle b) {
        return new TmbNotif(b);
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString(EXTRA_TAG, mTag);
        b.putString(EXTRA_TITLE, mTitle);
        b.putString(EXTRA_TEXT, mDetail);
        b.putString(EXTRA_URL, mUrl);
        // The flags are written as real booleans, which stringToBoolean reads back through its
        // Boolean branch.
        b.putBoolean(EXTRA_AUTO_CANCEL, mAutoCancel);
        b.putBoolean(EXTRA_BROWSER, mBrowser);
        b.putBoolean(EXTRA_OPTIONAL, mOptional);
        return b;
    }

    /**
     * Strings other than "1", "true", "0" and "false" (e.g. "yes"), other types and missing keys
     * all return def.
     */
    private static boolean stringToBoolean(Bundle b, String key, boolean def) {
        Object o = b.get(key);
        if (o instanceof String) {
            if (o.equals("1") || o.equals("true"))
                return true;
            else if (o.equals("0") || o.equals("false"))
                return false;
        }
        else if (o instanceof Boolean)
            return (boolean) o;
        return def;
    }
}
