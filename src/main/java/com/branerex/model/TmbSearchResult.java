/*
 * Turns a search response into one page of thumbnails plus paging counts. The constructor branches
 * on search.path: the page endpoint yields users, and any other path yields events with an
 * optional list of cover headers. Display labels come from string resources. When the response is
 * null or not ok, or the search is null, every field keeps its default: empty lists, null
 * resultClass, zero counts, and page and pageLast of 1.
 */
package com.branerex.model;

import android.content.Context;

import com.branerex.foundation.R;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;

public class TmbSearchResult implements Serializable {

    /**
     * Tells callers which type resultObjects contains, so they know how to cast its elements.
     */
    public Class<?> resultClass;
    public ArrayList<Object> resultObjects = new ArrayList<Object>();

    public ArrayList<TmbCover> resultHeader = new ArrayList<TmbCover>();

    public int cntPerPage = 0;
    public int cntTotal = 0;
    public int page = 1;
    public int pageLast = 1;
    public String objText = "";
    public String objsText = "";

    public static TmbSearchResult resultWithJSON(final Context mContext, final TmbJSON result,
            final TmbSearch search) {
        final TmbSearchResult obj = new TmbSearchResult(mContext, result, search);
        return obj;
    }

    private TmbSearchResult(final Context mContext, final TmbJSON result, final TmbSearch search) {

        if (result == null || !result.isOk() || search == null) {
            return;
        }
        final TmbJSON elem = result.jsonWithPathString("elem");

        if (search.path.equals("/v1/api/page.php")) {
            resultClass = TmbUsr.class;

            resultObjects = TmbUsr.thumbnailsWithJSON(elem.jsonWithPathString("usrs"));

            objText = mContext.getString(R.string.page);
            objsText = mContext.getString(R.string.page_s);
        } else {
            resultClass = TmbEvent.class;
            resultObjects = TmbEvent.thumbnailsWithJSON(mContext,
                    elem.jsonWithPathString("evs"));
            final TmbJSON coversJson = elem.jsonWithPathString("covers");

            // Keeps the empty default list when "covers" is absent or not ok.
            resultHeader = (coversJson != null && coversJson.isOk() ? TmbCover
                    .coversWithJSON(coversJson) : resultHeader);

            objText = mContext.getString(R.string.ev);
            objsText = mContext.getString(R.string.ev_s);
        }

        // The paging counts are read the same way for both branches, from the "elem" object.
        this.cntPerPage = elem.integerWithPathString("cnt_per_page");
        this.cntTotal = elem.integerWithPathString("cnt_total");
        this.page = elem.integerWithPathString("page");
        this.pageLast = elem.integerWithPathString("page_last");
    }

    @Override
    public String toString() {
        return String.format("{cntPerPage: %s, cntTotal: %s, page: %s, pageLast: %s}",
                cntPerPage, cntTotal, page, pageLast);
    }
}
