/*
 * Keeps one shared SQLite database with a single bookmark table that holds both favourites and
 * search history for the current tid, and exposes it through static methods. openDb must run
 * first: it builds the singleton, whose constructor opens a writable connection. While sInstance
 * is null, every other method does nothing or returns an empty list, false or 0. Favourites carry
 * a positive pos that callers keep ordered through updateBookmarkFav, while history rows keep pos
 * at or below zero and are ordered by creation time. Each row read back passes through
 * readBookmark, which returns the object produced by TmbBookmark.getPermText.
 */
package com.branerex.manager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branerex.common.TmbApp;
import com.branerex.helper.db.CursorWrapper;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBookmark;
import com.branerex.util.TmbLogger;
import com.branerex.view.setting.TmbSearchHistorySettingRow;

import java.util.ArrayList;
import java.util.List;

public class MainSQLiteOpenManager extends SQLiteOpenHelper {

    private final static TmbLogger sLogger = TmbLogger.getInstance(MainSQLiteOpenManager.class.getSimpleName());

    private static final String DB_NAME = "branerex_main";
    private static final int DB_VERSION = 1;

    private static MainSQLiteOpenManager sInstance = null;
    /**
     * Connection opened once in the constructor and reused by every static query until closeDb.
     */
    private SQLiteDatabase mDb;

    private MainSQLiteOpenManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // getWritableDatabase creates or migrates the file here, so onCreate or onUpgrade run
        // during the first openDb rather than on a later query.
        mDb = getWritableDatabase();
    }

    /**
     * The three transaction helpers act on the shared connection and do nothing while it is
     * closed; a multi-statement change such as a favourite move can be bracketed with begin,
     * setTransactionSuccessful and end.
     */
    public static void beginTransaction() {
        if (sInstance != null) sInstance.mDb.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        if (sInstance != null) sInstance.mDb.setTransactionSuccessful();
    }

    public static void endTransaction() {
        if (sInstance != null) sInstance.mDb.endTransaction();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        sLogger.debug("onCreate(db: %s)", db);
        db.execSQL(CREATE_BOOKMARK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        sLogger.debug("onUpgrade(db: %s, oldVersion: %s, newVersion: %s)", db, oldVersion, newVersion);
        // With DB_VERSION at 1 there is no migration path: any older schema is dropped and
        // rebuilt, so stored bookmarks are lost.
        if (oldVersion < 2) {
            dropAllTable(db);
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        sLogger.debug("onDowngrade(db: %s, oldVersion: %s, newVersion: %s)", db, oldVersion, newVersion);
        // A downgrade also discards every row by recreating the schema.
        dropAllTable(db);
        onCreate(db);
    }

    public static void clear() {
        sLogger.debug("clear()");
        // The file is deleted only while a manager exists; deleteDatabase runs on the application
        // context with DB_NAME.
        if (sInstance != null) {
            TmbApp.get().deleteDatabase(DB_NAME);
        }
    }

    public static void openDb() {
        if (sInstance == null) {
            sInstance = new MainSQLiteOpenManager(TmbApp.get());
        }
    }

    /**
     * Clearing sInstance lets a later openDb build a fresh helper and connection.
     */
    public static void closeDb() {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    private static void dropAllTable(SQLiteDatabase db) {
        // Only the bookmark table exists, so dropping it empties the schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
    }

    // bookmark table
    // -----
    // url: bookmark link
    // txt: bookmark text
    // -----
    // pos: position of favorite bookmark
    // is_history: true = history, false = favorite

    private static final String TABLE_BOOKMARK = "tb_bookmark";
    /**
     * The primary key (tid,url,is_history) lets the same url exist once as a favourite and once as
     * history; no column has a default, so inserts must supply every value, including
     * CURRENT_TIMESTAMP for ts_born.
     */
    private static final String CREATE_BOOKMARK =
            "CREATE TABLE " + TABLE_BOOKMARK + " (\n" +
                    "  tid         TEXT    NOT NULL,\n" +
                    "  url         TEXT    NOT NULL,\n" +
                    "  txt         TEXT    NOT NULL,\n" +
                    "  pos         INTEGER NOT NULL,\n" +
                    "  is_history  BOOL    NOT NULL,\n" +
                    "  ts_born     INTEGER NOT NULL,\n" +
                    "  PRIMARY KEY (tid,url,is_history));";

    public static List<TmbBookmark> getBookmarkFavs() {
        return getBookmarks(false);
    }

    public static List<TmbBookmark> getBookmarkHistories() {
        return getBookmarks(true);
    }

    private static List<TmbBookmark> getBookmarks(boolean aIsHistory) {
        ArrayList<TmbBookmark> r = new ArrayList<>();
        if (sInstance != null) {
            // ts_born is stored as SQLite CURRENT_TIMESTAMP text; strftime('%s') turns it into
            // Unix seconds so readBookmark can read it as an int.
            String cols = "tid,url,txt,pos,is_history,CAST(strftime('%s',ts_born) AS INTEGER) AS ts_born";
            // History is returned newest first, favourites in ascending pos.
            String q = aIsHistory ? "SELECT " + cols + " FROM " + TABLE_BOOKMARK + " WHERE tid=? AND is_history = ? ORDER BY ts_born DESC;"
                    : "SELECT " + cols + " FROM " + TABLE_BOOKMARK + " WHERE tid=? AND is_history = ? ORDER BY pos;";
            // Booleans are bound as the strings "true" or "false" made by concatenation, the same
            // text replaceBookmark writes, so the filter compares like with like.
            Cursor c = sInstance.mDb.rawQuery(q, new String[]{TmbBookmark.tid(), aIsHistory + ""});
            if (c != null) {
                while (c.moveToNext()) {
                    r.add(readBookmark(new CursorWrapper(c)));
                }
            }
            if (c != null) c.close();
        }
        return r;
    }

    public static boolean isBookmarkFav(final TmbSearch aSearch) {
        return isBookmark(TmbBookmark.initBookmarkFav(aSearch));
    }

    /**
     * Matches on tid and url among favourite rows only, because is_history is bound to false
     * whatever the bookmark holds.
     */
    private static boolean isBookmark(final TmbBookmark aBookmark) {
        boolean r = false;
        if (sInstance != null) {
            String q = "SELECT * FROM " + TABLE_BOOKMARK + " WHERE tid=? AND url = ? AND is_history = ? ORDER BY ts_born DESC;";
            Cursor c = sInstance.mDb.rawQuery(q, new String[]{aBookmark.tid, aBookmark.url + "", false + ""});
            if (c != null && c.moveToNext()) {
                r = true;
            }
            if (c != null) c.close();
        }
        return r;
    }

    public static int getMaxBookmarkPos() {
        int r = 0;
        if (sInstance != null) {
            // Takes the maximum over the whole table, across every tid and both kinds of row.
            String q = "SELECT MAX(pos) as max FROM " + TABLE_BOOKMARK + ";";
            Cursor c = sInstance.mDb.rawQuery(q, null);
            if (c != null && c.moveToNext()) {
                r = c.getInt(0);
            }
            if (c != null) c.close();
        }
        return r;
    }

    public static void bookmarkHistory(TmbSearch aSearch, String aTxt) {
        // When the history setting is off, nothing is recorded.
        if (TmbSearchHistorySettingRow.isSearchHistoryEnable() == false) {
            return;
        }

        TmbBookmark b = TmbBookmark.initBookmarkHistory(aSearch);
        b.txt = aTxt;
        replaceBookmark(b);
    }

    public static void bookmarkFav(TmbSearch aSearch, String aTxt) {
        TmbBookmark b = TmbBookmark.initBookmarkFav(aSearch);
        b.txt = aTxt;
        replaceBookmark(b);
    }

    private static void replaceBookmark(final TmbBookmark aBookmark) {
        sLogger.debug("replaceBookmark url: %s", aBookmark.url);
        if (sInstance != null) {
            // Enforces the pos rule: a favourite needs pos > 0 and a history entry needs pos <= 0;
            // any other bookmark is dropped without an error.
            if ((aBookmark.pos <= 0) && (aBookmark.is_history == false)) return;
            if ((aBookmark.pos > 0) && (aBookmark.is_history == true)) return;

            // REPLACE overwrites an existing row with the same tid, url and is_history, so
            // bookmarking the same url again updates txt and pos and resets ts_born to now instead
            // of adding a duplicate.
            String q = "REPLACE INTO " + TABLE_BOOKMARK +
                    " (tid,url,txt,pos,is_history,ts_born)" +
                    " VALUES (?,?,?,?,?,CURRENT_TIMESTAMP);";
            // tid comes from TmbBookmark.tid(), not from the bookmark's own tid field.
            sInstance.mDb.execSQL(q, new String[]{
                            TmbBookmark.tid(),
                            aBookmark.url,
                            aBookmark.txt,
                            aBookmark.pos + "",
                            aBookmark.is_history + ""
                    }
            );
        }
    }

    public static void updateBookmarkFav(final TmbBookmark aBookmark, final int aPos) {
        // Both positions must be positive; moving a bookmark to its current position does nothing.
        if (aBookmark.pos > 0 && aPos > 0) {
            if (aBookmark.pos == aPos) {
                return;
            } else {
                // update another favs
                updateBookmarkFavPosRange(Math.min(aBookmark.pos, aPos), Math.max(aBookmark.pos, aPos), (aBookmark.pos < aPos) ? -1 : 1);
                aBookmark.pos = aPos;
                replaceBookmark(aBookmark);
            }
        }
    }

    private static void updateBookmarkFavPosRange(int aPosMin, int aPosMax, int aOffset) {
        if (sInstance != null) {
            // BETWEEN includes both ends of the range.
            String q = "UPDATE " + TABLE_BOOKMARK + " SET pos=pos+? WHERE tid=? AND is_history=? AND pos BETWEEN ? AND ?";
            sInstance.mDb.execSQL(q, new String[]{aOffset + "", TmbBookmark.tid(), false + "", aPosMin + "", aPosMax + ""});
        }
    }

    public static void removeBookmarkFav(final TmbSearch aSearch) {
        removeBookmark(TmbBookmark.initBookmarkFav(aSearch));
    }

    public static void removeBookmark(final TmbBookmark aBookmark) {
        sLogger.debug("removeBookmark url: %s", aBookmark.url);
        if (sInstance != null) {
            String q = "DELETE FROM " + TABLE_BOOKMARK + " WHERE tid=? AND url=? AND is_history=?";
            sInstance.mDb.execSQL(q, new String[]{
                            TmbBookmark.tid(),
                            aBookmark.url,
                            aBookmark.is_history + ""
                    }
            );
        }
    }

    public static void removeAllBookmarkHistory() {
        removeAllBookmark(true);
    }

    private static void removeAllBookmark(boolean aIsHistory) {
        if (sInstance != null) {
            String q = "DELETE FROM " + TABLE_BOOKMARK + " WHERE tid=? AND is_history=?";
            sInstance.mDb.execSQL(q, new String[]{TmbBookmark.tid(), aIsHistory + ""});
        }
    }

    private static TmbBookmark readBookmark(final CursorWrapper aC) {
        final TmbBookmark b = new TmbBookmark();
        b.tid = aC.getString("tid");
        b.url = aC.getString("url");
        b.txt = aC.getString("txt");
        b.pos = aC.getInt("pos");
        b.is_history = aC.getBoolean("is_history");
        b.ts_born = aC.getInt("ts_born");

        // The returned object is whatever getPermText yields for the search rebuilt from the url,
        // so it need not be b itself.
        TmbBookmark rPerm = TmbBookmark.getPermText(TmbSearch.searchWithTmbUrl(new TmbUrl(b.url)), b);
        sLogger.debug("readBookmark url: %s", rPerm.url);
        return rPerm;
    }
}
