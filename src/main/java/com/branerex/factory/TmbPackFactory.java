package com.branerex.factory;

import com.branerex.helper.model.TmbPackHelper;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBookmark;

/**
 * Packs for dates, searches (TmbPackHelper) and saved searches.
 */
public class TmbPackFactory extends TmbPackHelper {

    /**
     * A saved search reopens as a result list titled with the bookmark text, with its favourite
     * star shown; a bookmark whose url names no search screen opens as a plain link.
     */
    public static TmbPack initWithBookmark(TmbBookmark bookmark) {
        // The bookmark url alone decides the screen; the bookmark text is used only as the title.
        TmbUrl url = new TmbUrl(bookmark.url);
        TmbPack pack;
        if (url.nativeScreen == TmbUrl.Screen.SEARCH) {
            pack = initWithSearch(TmbSearch.searchWithTmbUrl(url), bookmark.txt);
            // Only a reopened search shows the favourite star; a plain link keeps the pack's
            // default.
            pack.isShowFav = true;
        } else {
            // Any other screen, SEARCH_BASIC and SEARCH_ADVANCE included, opens as the url's own
            // pack.
            pack = TmbPack.initWithTmbUrl(url);
            pack.title = bookmark.txt;
        }
        return pack;
    }
}
