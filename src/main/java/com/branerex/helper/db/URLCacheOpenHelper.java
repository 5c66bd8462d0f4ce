/*
 * Caches page data in a SQLite table keyed by user tid and URL, so each user's entries stay apart.
 * getInstance builds a helper for the current user's tid; with no user the tid is empty and
 * replace and select do nothing. Each public operation opens the database, runs one statement and
 * closes it. Timestamps are stored as UTC text in the same layout as CURRENT_TIMESTAMP, which lets
 * select compare ts_update against a cutoff as a string. Any schema upgrade or downgrade drops the
 * table and recreates it, losing cached data.
 */
package com.branerex.helper.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class URLCacheOpenHelper extends SQLiteOpenHelper {

	private final TmbLogger logger = TmbLogger.getInstance(getClass().getSimpleName());

    private static final int DB_VERSION = 3;
    private static final String DB_NAME = "branerex";
    private static final String DB_TABLE = "tb_cache";
    private static final int MAX_LENGTH_KEY = 1000;
    private static final int MAX_LENGTH_CACHE = 1000000;
    private static final String KEY_TID = "tid";
    private static final String KEY_URL = "url";
    private static final String KEY_HTML = "html";
    private static final String KEY_TS = "ts";
    /**
     * tid plus url form the primary key, so REPLACE INTO overwrites an existing entry instead of
     * adding a second row.
     */
    private static final String DB_TABLE_CREATE =
        "CREATE TABLE " + DB_TABLE + " (\n" +
        "  " + KEY_TID + "       TEXT NOT NULL,\n" +
        "  " + KEY_URL + "       TEXT NOT NULL,\n" +
        "  data      TEXT NOT NULL,\n" +
        "  ts_born   INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
        "  ts_update INTEGER NOT NULL DEFAULT 0,\n" +
        "  PRIMARY KEY (" + KEY_TID + "," + KEY_URL + ")\n" +
        ");";

    private String tid = "";
    private static URLCacheOpenHelper sDefault = null;

    /**
     * Creates a new helper on every call instead of reusing one.
     */
    public static URLCacheOpenHelper getInstance() {
        TmbApp    app = TmbApp.get();
        TmbUsr    usr = TmbUsr.usrCurrent(app);
        String    tmp = usr != null ? usr.tid : "";
        return new URLCacheOpenHelper(app, tmp);
    }

    public static void setDefaultInstance(URLCacheOpenHelper cache) {
        sDefault = cache;
    }

    public URLCacheOpenHelper(Context context, String tid) {
        super(context, DB_NAME, null, DB_VERSION);
        this.tid = tid;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	logger.debug("onCreate(db: %s)", db);
        logger.debug("DB_TABLE_CREATE: %s", DB_TABLE_CREATE);
        db.execSQL(DB_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	logger.debug("onUpgrade(db: %s, oldVersion: %s, newVersion: %s)", db, oldVersion, newVersion);
    	if (oldVersion < 2) {
    		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
    		onCreate(db);
    	} else if (oldVersion < 3) {
    		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
    		onCreate(db);
    	}
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	logger.debug("onDowngrade(db: %s, oldVersion: %s, newVersion: %s)", db, oldVersion, newVersion);
    	db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(db);
    }

    public void clean() {
    	logger.debug("clean()");
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes rows created more than 180 days before today, compared by calendar day.
        db.execSQL("DELETE FROM " + DB_TABLE + " WHERE DATE(ts_born)<DATE('now','-180 days');");
        db.close();
    }

    public void clear() {
    	logger.debug("clear()");
        SQLiteDatabase db = this.getWritableDatabase();
        int            deleted = db.delete(DB_TABLE, null, null);
        db.close();
        logger.debug("deleted: %s", deleted);
    }

    public void replace(String url, String html) {
    	replace(url, html, -1);
    }

    /**
     * Inputs outside the limits are dropped silently: url must be 1 to 1000 chars and html 1 to
     * 1000000. With ts of -1 both timestamps are set to now; otherwise ts_update records ts
     * seconds since the epoch, e.g. 86400 gives 1970-01-02 00:00:00, while ts_born is still reset
     * to now.
     */
    public void replace(String url, String html, int ts) {
        //  check parameters
        if (tid.isEmpty()) return;
        if (url.length() <= 0 || url.length() > MAX_LENGTH_KEY   ) return;
        if (html.length() <= 0 || html.length() > MAX_LENGTH_CACHE) return;
        SQLiteDatabase db = null;
        String         sql = null;
        String[]       bindArgs = null;

        if (ts == -1) {
	        //  SQL
	        sql =
	        	"REPLACE INTO " + DB_TABLE + " (" + KEY_TID + "," + KEY_URL + ",data,ts_born,ts_update) " +
	            "VALUES (?,?,?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP);";
	        //  query
	        bindArgs = new String[] { this.tid, url, html };
        }
        else {
        	//  SQL
            sql =
            	"REPLACE INTO " + DB_TABLE + " (" + KEY_TID + "," + KEY_URL + ",data,ts_born,ts_update) " +
                "VALUES (?,?,?,CURRENT_TIMESTAMP,?);";

            String timeString = timeSecondToTimeString(ts);
            bindArgs = new String[] { this.tid, url, html, timeString };
        }

        //  replace into cache
        db = this.getWritableDatabase();
        db.execSQL(sql, bindArgs);
        db.close();
    }

    /**
     * Drops and recreates the table, discarding every user's entries.
     */
    private void reset() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
        onCreate(db);
        db.close();
    }

    public String select(String url) {
    	return select(url, -1);
    }

    /**
     * Returns an empty string when the tid is empty or no row matches. With ts other than -1, only
     * rows whose ts_update is at or after ts as UTC text match, so older entries count as misses;
     * e.g. ts 86400 excludes a row updated at 1970-01-01 12:00:00.
     */
    public String select(String url, int ts) {
        String html = "";
        if (tid.isEmpty()) return html;

        //  initialize
        SQLiteDatabase db = this.getReadableDatabase();
        String         sql = null;
        String[]       bindArgs = null;

        if (ts == -1) {
        	//  SQL
            sql =
            	"SELECT data FROM " + DB_TABLE + " WHERE " + KEY_TID + "=? AND " + KEY_URL + "=?;";
            //  query parameters
            bindArgs = new String[] { tid, url };
        }
        else {
        	//  SQL
            sql =
            	"SELECT data FROM " + DB_TABLE + " WHERE " + KEY_TID + "=? AND " + KEY_URL + "=? AND ts_update >= ?;";

            String timeString = timeSecondToTimeString(ts);
            bindArgs = new String[] { tid, url, timeString };
        }

 		//  query
 		Cursor c = db.rawQuery(sql, bindArgs);
 		// Only the first row is read, since the primary key allows at most one match.
 		if (c != null && c.moveToFirst()) {
 			html = c.getString(0);
 		}

 		if (c != null) c.close();

 		db.close();

 		return html != null ? html : "";
    }

    private static String timeSecondToTimeString(int ts) {
    	// The date is formatted in UTC, like CURRENT_TIMESTAMP. ts is widened to long before
    	// multiplying, so seconds beyond about 24 days do not overflow an int.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	Date date = new Date((long) ts * 1000);
    	return sdf.format(date);
    }

}
