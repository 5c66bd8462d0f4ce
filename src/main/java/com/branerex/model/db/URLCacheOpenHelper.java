/*
 * Caches response text in SQLite, keyed by a user tid and a URL, with a timestamp on each row.
 * getInstance binds a helper to the current user's tid; with an empty tid, replace and select do
 * nothing and select returns "". Every public method opens the database and closes it before
 * returning. Moving from a schema below version 2, or downgrading from any version, drops the
 * table and recreates it, which loses all cached rows.
 */
package com.branerex.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branerex.common.TmbApplication;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class URLCacheOpenHelper extends SQLiteOpenHelper {
    /**
     * The composite primary key (tid, url) lets db.replace overwrite the existing row for the same
     * user and URL. When no ts is supplied, it defaults to SQLite's CURRENT_TIMESTAMP, a UTC
     * "yyyy-MM-dd HH:mm:ss" string.
     */
    private static final String DB_TABLE_CREATE = String.format(
            "CREATE TABLE %s (%s TEXT, %s TEXT, %s VARCHAR, %s DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (%s, %s));",
            "tt_cache_url", "tid", "url", "html", "ts", "tid", "url");

    private final TmbLogger logger = TmbLogger.getInstance(this.getClass().getSimpleName());
    private String tid = "";

    public URLCacheOpenHelper(Context context, String tid) {
        // Raising the version number here makes SQLiteOpenHelper run onUpgrade, and lowering it
        // runs onDowngrade.
        super(context, "branerex", null, 2);
        this.tid = tid;
    }

    public static URLCacheOpenHelper getInstance() {
        Context context = TmbApplication.getApplication();
        TmbUsr user = TmbUsr.usrCurrent(context);
        String s = "";
        
        // With no current user the tid stays empty, which turns this instance's cache into a
        // no-op.
        if (user != null)
            s = user.tid;
        
        return new URLCacheOpenHelper(context, s);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        logger.debug("onCreate(db: %s)", db);
        logger.debug("DB_TABLE_CREATE: %s", DB_TABLE_CREATE);
        db.execSQL(DB_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.debug("onUpgrade(db: %s, oldVersion: %s, newVersion: %s)", db, oldVersion, newVersion);
        // Upgrades that start at version 2 or later leave the table and its rows untouched.
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS tt_cache_url");
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.debug("onDowngrade(db: %s, oldVersion: %s, newVersion: %s)", db, oldVersion, newVersion);
        db.execSQL("DROP TABLE IF EXISTS tt_cache_url");
        onCreate(db);
    }

    public void clean() {
        logger.debug("clean()");

        final SQLiteDatabase db = this.getWritableDatabase();
        // JULIANDAY differences are measured in days, so this deletes rows older than 180 days for
        // every tid, not just this one.
        int deleted = db.delete("tt_cache_url", "JULIANDAY(CURRENT_TIMESTAMP)-JULIANDAY(ts)>180", null);

        db.close();
        logger.debug("deleted: %s", deleted);
    }

    public void clear() {
        logger.debug("clear()");

        final SQLiteDatabase db = this.getWritableDatabase();

        // Deletes rows for every user, regardless of this helper's tid.
        int deleted = db.delete("tt_cache_url", null, null);
        db.close();
        logger.debug("deleted: %s", deleted);
    }

    public void replace(final String url, final String html) {
        this.replace(url, html, -1);
    }

    /**
     * Skips the write when there is no tid, when url is empty or longer than 1000 chars, or when
     * html is empty or longer than 1,000,000 chars; a null url or html throws. A timeSecond of -1
     * leaves ts to the column default, which is the time of the write, because SQLite's REPLACE
     * deletes the old row and inserts a new one.
     */
    public void replace(final String url, final String html, final int timeSecond) {
        if (tid.isEmpty() || url.length() <= 0 || url.length() > 1000 || html.length() <= 0
                || html.length() > 1000000) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("tid", tid);
        values.put("url", url);
        values.put("html", html);
        if (timeSecond != -1) {
            values.put("ts", URLCacheOpenHelper.timeSecondToTimeString(timeSecond));
        }

        final SQLiteDatabase db = this.getWritableDatabase();

        db.replace("tt_cache_url", null, values);
        db.close();
    }

    public String select(final String url) {
        return this.select(url, -1);
    }

    /**
     * A timeSecond of -1 means no age limit; otherwise only rows with ts at or after that moment
     * match. Returns "" on a miss, on a null column, or when there is no tid.
     */
    public String select(final String url, final int timeSecond) {
        String html = "";

        if (!tid.isEmpty()) {
            final SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;

            if (timeSecond != -1) {
                // ts is compared as text, which follows time order only because both sides use the
                // same zero-padded UTC format.
                final String whereClauseWithTS = String.format("%s = ? AND %s = ? AND %s >= ?", "tid", "url", "ts");
                cursor = db.query("tt_cache_url", new String[] { "html" }, whereClauseWithTS,
                        new String[] { this.tid, url, URLCacheOpenHelper.timeSecondToTimeString(timeSecond) }, null,
                        null, null);

            } else {
                final String whereClause = String.format("%s = ? AND %s = ?", "tid", "url");
                cursor = db.query("tt_cache_url", new String[] { "html" }, whereClause, new String[] { tid, url }, null,
                        null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                html = cursor.getString(0);
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();

            if (html == null) {
                html = "";
            }
        }

        return html;
    }

    /**
     * Produces the same UTC layout as CURRENT_TIMESTAMP, so stored and queried values compare
     * correctly; for example, 0 becomes "1970-01-01 00:00:00".
     */
    private static String timeSecondToTimeString(final int timeSecond) {
        // The long literal keeps the multiplication in long arithmetic; 1,700,000,000 × 1000 would
        // overflow int, whose maximum is 2,147,483,647.
        final long timeMs = timeSecond * 1000l;
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMs));
    }
}
