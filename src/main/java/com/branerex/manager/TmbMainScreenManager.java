/*
 * Static helpers that build a TmbPack from an app object and pass it to the inherited
 * handleTmbPack with false as the second argument in every case. The objects are event periods, a
 * date, a search, a digest search or a bookmark. handleLogin instead stores the fragment to show
 * after login on the current TmbActivity and opens the LOGIN screen. It does nothing when the
 * current activity is not a TmbActivity.
 */
package com.branerex.manager;

import androidx.fragment.app.Fragment;

import com.branerex.activity.BaseActivity;
import com.branerex.activity.TmbActivity;
import com.branerex.factory.TmbPackFactory;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbPeriod;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBookmark;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class TmbMainScreenManager extends TmbScreenManager {

    public static void handleLogin(Fragment postLoginFragment) {

        BaseActivity activity = BaseActivity.sCurrentActivity;
        if (activity instanceof TmbActivity) {
            ((TmbActivity) activity).postLoginFragment = postLoginFragment;
            handleScreen(TmbUrl.Screen.LOGIN, null);
        }
    }

    /**
     * Builds an EVENT_TIX pack whose content is an EVENT pack. That inner pack carries the periods
     * list and the query params eid and ref=ticketing, kept in that insertion order by the
     * LinkedHashMap.
     */
    public static void handleEventPeriods(String eid, ArrayList<TmbPeriod> periods) {
        TmbPack pack = TmbPack.initWithScreen(TmbUrl.Screen.EVENT_TIX);
        TmbPack contentPack = TmbPack.initWithScreen(TmbUrl.Screen.EVENT);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("eid", eid);
        params.put("ref", "ticketing");
        contentPack.url.getQueryMap().putAll(params);
        contentPack.contentObj = periods;
        pack.contentObj = contentPack;
        handleTmbPack(pack, false);
    }

    public static void handleDate(Date date) {
        TmbPack pack = TmbPackFactory.initWithDate(date);
        handleTmbPack(pack, false);
    }

    /**
     * Sets both flags; the two-argument overload below leaves isDigestPanelShow as the factory
     * built it.
     */
    public static void handleTmbSearch(TmbSearch search, boolean showFav, boolean showDigest) {
        TmbPack pack = TmbPackFactory.initWithSearch(search);
        pack.isShowFav = showFav;
        pack.isDigestPanelShow = showDigest;
        handleTmbPack(pack, false);
    }

    public static void handleTmbSearch(TmbSearch search, boolean showFav) {
        TmbPack pack = TmbPackFactory.initWithSearch(search);
        pack.isShowFav = showFav;
        handleTmbPack(pack, false);
    }

    /**
     * The digest URL takes the search's own query map, and the search itself is attached as the
     * pack's content.
     */
    public static void handleTmbDigest(TmbSearch digestSearch) {
        LinkedHashMap<String, String> params = digestSearch.getQueryMap();
        TmbPack pack = TmbPack.initWithTmbUrl(new TmbUrl(TmbUrl.Screen.DIGEST, params));
        pack.contentObj = digestSearch;

        handleTmbPack(pack, false);
    }

    public static void handleTmbBookmark(TmbBookmark bookmark) {
        TmbPack pack = TmbPackFactory.initWithBookmark(bookmark);
        handleTmbPack(pack, false);
    }
}
