/*
 * Holds the HTML wrapper text loaded from bundled asset files, plus a favourite-search JSON string
 * cached in memory and persisted in user defaults. init must run with a non-null context before
 * formatHtml is used; otherwise both wrappers stay empty strings and formatHtml returns the html
 * unchanged. clear drops only the in-memory favourite, so the next getFavSearchUrl reloads it from
 * storage.
 */
package com.branerex.manager;

import android.content.Context;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.Lang;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.FileUtils;
import com.branerex.util.TmbLogger;

public class TmbContentManager {

    public static final int MAX_SIZE_OF_CACHING = 2;
    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbContentManager.class.getSimpleName());
    private static String sHtmlBegin = "";
    private static String sHtmlEnd = "";
    private static String sFavSearchUrl = null;


    public static void init(Context context) {
        if (context != null) {
            sHtmlBegin = TmbContentManager.buildInHtmlBegin();
            sHtmlEnd = TmbContentManager.buildInHtmlEnd();
        }
    }

    public static void clear() {
        sFavSearchUrl = null;
    }

    private static void saveString(String key, String value) {
        TmbUsr.setUserDefaultsStringForKey(TmbApp.get(), key, value);
    }

    private static String loadString(String key) {
        return TmbUsr.userDefaultsStringForKey(TmbApp.get(), key);
    }

    /**
     * Wraps the body between the loaded begin and end text.
     */
    public static String formatHtml(String html) {
        return String.format("%s%s%s", sHtmlBegin, html, sHtmlEnd);
    }

    /**
     * Writes to memory and to storage under the same key getFavSearchUrl reads, so the value
     * survives clear.
     */
    public static void saveFavSearchUrl(String json) {
        sFavSearchUrl = json;
        saveString("/usr/search/fav", json);
    }

    /**
     * A null cache triggers one storage read; the result, whatever it is, is cached until the next
     * clear.
     */
    public static String getFavSearchUrl() {
        if (sFavSearchUrl == null) {
            sFavSearchUrl = loadString("/usr/search/fav");
        }

        return sFavSearchUrl;
    }

    /**
     * Picks a bundled file by current language, e.g. a language code xx gives
     * home_blocks_default_xx.json.
     */
    private static TmbJSON buildInRefreshedJson() {
        return FileUtils.jsonWithFile(
                TmbApp.get(),
                String.format("home_blocks_default_%s.json",
                        Lang.currentLang())
        );

    }

    private static String buildInHtmlBegin() {
        return FileUtils.stringWithFile(TmbApp.get(), "20150504_html_begin.txt");
    }

    private static String buildInHtmlEnd() {
        return FileUtils.stringWithFile(TmbApp.get(), "20150504_html_end.txt");
    }
}
