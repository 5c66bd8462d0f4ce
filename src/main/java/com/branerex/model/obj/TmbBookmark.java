/*
 * Builds bookmark records from a search, either as a favourite or as a history entry, taking the
 * owner id from the current user, the URL and title from the search, a list position, and a string
 * resource chosen from the search's "perm" query value. Both factories finish in getPermText,
 * which sets that resource on the passed object and returns the same object.
 */
package com.branerex.model.obj;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.model.TmbSearch;

public class TmbBookmark {
    
    public String tid         = "";
    public String url         = "";
    public String txt         = "";
    public int pos            = 0;
    public boolean is_history = false;
    public int ts_born        = 0;
    /**
     * Android string resource id set by getPermText; it stays 0 until then.
     */
    public int permDisplayText;
    
    static public TmbBookmark initBookmarkFav(TmbSearch search) {
        TmbBookmark book = new TmbBookmark();
        book.tid         = tid();
        
        // Url
        String url_str   = search.getTmbUrl().getBookmarkPath();
        if (url_str != null) { book.url = url_str; }
        
        // txt
        book.txt         = search.getTitle(TmbApp.get(), false);
        
        // pos
        book.pos         = MainSQLiteOpenManager.getMaxBookmarkPos() + 1;

        book.is_history = false;
        
        return getPermText(search, book);
    }
    
    static public TmbBookmark initBookmarkHistory(TmbSearch search) {
        TmbBookmark book = new TmbBookmark();
        book.tid         = tid();
        
        // Url
        String url_str   = search.getTmbUrl().getBookmarkPath();
        if (url_str != null) { book.url = url_str; }

        // txt
        book.txt         = search.getTitle(TmbApp.get(), false);
        
        // pos
        book.pos         = 0;

        book.is_history = true;
        
        return getPermText(search, book);
    }
    
    /**
     * "1" maps to loc, "2" to loc_resta, and any other value or a missing key to ev.
     */
    public static TmbBookmark getPermText(TmbSearch search, TmbBookmark book) {
        if (search.getQueryMap().containsKey("perm")) {
            if (search.getQueryMap().get("perm").equals("1")) {
                book.permDisplayText = R.string.loc;
            } else if (search.getQueryMap().get("perm").equals("2")) {
                book.permDisplayText = R.string.loc_resta;
            } else {
                book.permDisplayText = R.string.ev;
            }
        } else {
            book.permDisplayText = R.string.ev;
        }
        return book;
    }

    /**
     * Empty string when no current user is found.
     */
    static public String tid() {
        String tid = "";
        
        TmbUsr usr = TmbUsr.usrCurrent(TmbApp.get());
        if (usr != null) {
            tid = usr.tid;
        }
        
        return tid;
    }

}
