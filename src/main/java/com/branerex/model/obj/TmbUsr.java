package com.branerex.model.obj;

import android.content.Context;
import android.content.SharedPreferences;

import com.branerex.manager.network.GoogleApiClientHelper;
import com.branerex.model.util.TmbJSON;
import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user: an organiser page as the server lists it, or the user of this app.
 *
 * The app has up to two users of its own, kept in the default preferences:
 * - the private user, an anonymous account the server gives every install (join_prv: oid, tid);
 * - the public user, the account logged in with a name and password or with Facebook / Google
 *   (login: elem.usr).
 * The current user is the public one when logged in, else the private one.
 *
 * The static userDefaults* methods read and write the app's preferences; a null context reads
 * the default value and writes nothing.
 *
 * Parsed keys, besides TmbObj's: tid, subtype, org.
 */
public class TmbUsr extends TmbObj implements Serializable {

    private static final long serialVersionUID = -8402312279357813453L;

    /**
     * Keys in the default preferences, read and written through the userDefaults*ForKey methods.
     */
    public static final String TmbUsrDfltLaunchCount = "/rate/launch_count";
    public static final String TmbUsrDfltPositiveActionCount = "/rate/positive_action_count";
    public static final String TmbUsrDfltIsRated = "/rate/is_rated";

    /** OAuth providers, as the server numbers them. */
    public static final int SUBTYPE_NONE = 0;
    /**
     * These numbers must match the server's; they are stored with the public user and read back
     * from its JSON.
     */
    public static final int SUBTYPE_FACEBOOK = 5;
    public static final int SUBTYPE_GOOGLE = 7;

    /**
     * Each key holds the raw JSON text of its user.
     */
    private static final String KEY_USR_PUBLIC = "/usr/public";
    private static final String KEY_USR_PRIVATE = "/usr/private";

    /** Page id of the user ("urbtix"); the private user's id for this install. */
    public String tid = "";
    /** A logged-in account (not the anonymous private user). */
    public boolean pub = false;
    /** Logs in as an organiser (page manager). */
    public boolean org = false;
    /** OAuth provider, SUBTYPE_NONE for a name and password. */
    public int subtype = SUBTYPE_NONE;

    /** Sent once at login, never stored. */
    private transient String mPassword = "";
    private transient String mToken = "";

    /**
     * Parsed users are reused while the stored text stays the same; the fields are only touched
     * under the TmbUsr.class lock. Callers share one instance, so changing its fields affects
     * every caller until the text changes.
     */
    private static String sCachedPublicJson;
    private static TmbUsr sCachedPublic;
    private static String sCachedPrivateJson;
    private static TmbUsr sCachedPrivate;

    /**
     * A user to log in: name (or "" for OAuth), mail and whether it is a public account; the
     * password or token is set afterwards.
     */
    public TmbUsr(Context context, String name, String mail, boolean pub) {
        super();
        this.name = name == null ? "" : name;
        this.mail = mail == null ? "" : mail;
        this.pub = pub;
    }

    private TmbUsr(TmbJSON json) {
        super(json);
        if (json == null || !json.isOk()) {
            return;
        }
        tid = json.smartStringWithPathString("tid");
        // A missing subtype means a name-and-password login.
        subtype = json.integerWithPathString("subtype", SUBTYPE_NONE);
        org = json.boolWithPathString("org");
    }

    //
    // Parsing
    //

    public static TmbUsr usrWithJSON(TmbJSON json) {
        return new TmbUsr(json);
    }

    /**
     * A missing array gives an empty list.
     */
    public static List<TmbUsr> usrsWithJSON(TmbJSON json) {
        List<TmbUsr> usrs = new ArrayList<TmbUsr>();
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                TmbJSON item = json.jsonAtIndex(i);
                if (item != null) {
                    usrs.add(usrWithJSON(item));
                }
            }
        }
        return usrs;
    }

    public static TmbUsr thumbnailWithJSON(TmbJSON json) {
        return usrWithJSON(json);
    }

    /**
     * As Objects, so the list can be mixed with other rows.
     */
    public static ArrayList<Object> thumbnailsWithJSON(TmbJSON json) {
        ArrayList<Object> usrs = new ArrayList<Object>();
        usrs.addAll(usrsWithJSON(json));
        return usrs;
    }

    public static TmbUsr usrForTesting() {
        TmbUsr usr = new TmbUsr((TmbJSON) null);
        usr.oid = "1";
        usr.tid = "branerex";
        usr.name = "Branerex";
        usr.cnt_star = 4.5;
        usr.detail = "page detail, page detail, page detail";
        return usr;
    }

    //
    // Login data
    //

    public boolean isOAuth() {
        // Any non-zero subtype counts as OAuth, not only Facebook and Google.
        return subtype != SUBTYPE_NONE;
    }

    public void setPassword(String password) {
        mPassword = password == null ? "" : password;
    }

    public String getPassword() {
        return mPassword == null ? "" : mPassword;
    }

    public void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    public String getToken() {
        return mToken == null ? "" : mToken;
    }

    /**
     * Signs out of the OAuth provider (Facebook or Google) the user logged in with.
     */
    public static void logoutOAuth(int subtype) {
        // Other subtypes have no provider session, so nothing is done.
        if (subtype == SUBTYPE_FACEBOOK) {
            LoginManager.getInstance().logOut();
        } else if (subtype == SUBTYPE_GOOGLE) {
            GoogleApiClientHelper helper = GoogleApiClientHelper.getCurrentHelper();
            // Without a current Google helper there is nothing to sign out of.
            if (helper != null) {
                helper.logout();
            }
        }
    }

    //
    // The app's users
    //

    /**
     * The logged-in user, or null.
     */
    public static TmbUsr usrPublic(Context context) {
        String json = userDefaultsStringForKey(context, KEY_USR_PUBLIC);
        // An empty value means not logged in. This check runs before the cache, so a removed user
        // is never served from it.
        if (json.isEmpty()) {
            return null;
        }
        synchronized (TmbUsr.class) {
            // Parses again only when the stored text changed; on the first call the cached text is
            // null, so it always parses.
            if (!json.equals(sCachedPublicJson)) {
                // Malformed stored text gives a null json, which still yields a user with default
                // fields, not null.
                TmbUsr usr = usrWithJSON(TmbJSON.jsonWithJSONString(json));
                // pub is not part of the stored JSON; it follows from which key the user was read
                // from.
                usr.pub = true;
                sCachedPublic = usr;
                sCachedPublicJson = json;
            }
            return sCachedPublic;
        }
    }

    /**
     * The anonymous user of this install, or null before the server gave one.
     */
    public static TmbUsr usrPrivate(Context context) {
        String json = userDefaultsStringForKey(context, KEY_USR_PRIVATE);
        if (json.isEmpty()) {
            return null;
        }
        synchronized (TmbUsr.class) {
            if (!json.equals(sCachedPrivateJson)) {
                TmbUsr usr = usrWithJSON(TmbJSON.jsonWithJSONString(json));
                usr.pub = false;
                sCachedPrivate = usr;
                sCachedPrivateJson = json;
            }
            return sCachedPrivate;
        }
    }

    /**
     * The public user when logged in, else the private one; null when there is neither.
     */
    public static TmbUsr usrCurrent(Context context) {
        TmbUsr usr = usrPublic(context);
        return usr != null ? usr : usrPrivate(context);
    }

    /**
     * Keeps the user the server answered a login with as the public user; the OAuth provider and
     * the organiser flag of the login are kept with it when the answer leaves them out.
     */
    public static boolean saveUsrPublic(Context context, TmbJSON usrJSON, TmbUsr loginUsr) {
        // Only a JSON object is stored; arrays and bare values are refused.
        if (usrJSON == null || !(usrJSON.object() instanceof JSONObject)) {
            return false;
        }
        try {
            // Copied through its text, so the puts below do not change the caller's TmbJSON.
            JSONObject json = new JSONObject(usrJSON.toString());
            if (loginUsr != null) {
                // Values from the server answer win over those of the login.
                if (!json.has("subtype")) {
                    json.put("subtype", loginUsr.subtype);
                }
                if (!json.has("org")) {
                    json.put("org", loginUsr.org);
                }
            }
            return setUserDefaultsStringForKey(context, KEY_USR_PUBLIC, json.toString());
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Keeps the anonymous user the server gave this install (oid, tid).
     */
    public static boolean saveUsrPrivate(Context context, TmbJSON usrJSON) {
        if (usrJSON == null || !(usrJSON.object() instanceof JSONObject)) {
            return false;
        }
        // Stored as it is, with no subtype or org merged in.
        return setUserDefaultsStringForKey(context, KEY_USR_PRIVATE, usrJSON.toString());
    }

    /**
     * Logs the public user out of the app (the private user stays).
     */
    public static boolean removeUsrPublic(Context context) {
        // Only the public key is removed; a null context returns false.
        SharedPreferences prefs = context == null ? null : getDefaultSharedPreferences(context);
        return prefs != null && prefs.edit().remove(KEY_USR_PUBLIC).commit();
    }

    //
    // Preferences
    //

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // The same file name and mode that Android's default preferences use.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : getDefaultSharedPreferences(context);
    }

    /**
     * "" when not set.
     */
    public static String userDefaultsStringForKey(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        String value = prefs == null ? null : prefs.getString(key, "");
        return value == null ? "" : value;
    }

    public static boolean setUserDefaultsStringForKey(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        return prefs != null && prefs.edit().putString(key, value).commit();
    }

    public static int userDefaultsIntForKey(Context context, String key) {
        return userDefaultsIntForKey(context, key, 0);
    }

    public static int userDefaultsIntForKey(Context context, String key, int defaultValue) {
        SharedPreferences prefs = prefs(context);
        // As with every SharedPreferences getter, the key must hold an int, or getInt throws
        // ClassCastException.
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static boolean setUserDefaultsIntForKey(Context context, String key, int value) {
        SharedPreferences prefs = prefs(context);
        return prefs != null && prefs.edit().putInt(key, value).commit();
    }

    public static long userDefaultsLongForKey(Context context, String key, long defaultValue) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    public static boolean setUserDefaultsLongForKey(Context context, String key, long value) {
        SharedPreferences prefs = prefs(context);
        return prefs != null && prefs.edit().putLong(key, value).commit();
    }

    /**
     * false when not set.
     */
    public static boolean userDefaultsBooleanForKey(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        return prefs != null && prefs.getBoolean(key, false);
    }

    public static boolean setUserDefaultsBooleanForKey(Context context, String key, boolean value) {
        SharedPreferences prefs = prefs(context);
        return prefs != null && prefs.edit().putBoolean(key, value).commit();
    }
}
