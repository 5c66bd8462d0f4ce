/*
 * Builds TmbPack objects aimed at the SEARCH screen, either for one calendar date or from a
 * TmbSearch. MainFragmentFactory later turns these packs into result fragments. Each pack's
 * contentObj carries its source object. getFragmentForResult checks that object to choose a date
 * tab for a Date or a title result list for a TmbSearch. initWithDate also sets isShowHKMovie.
 */
package com.branerex.helper.model;

import com.branerex.model.TmbPack;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.util.SLDateUtils;
import com.branerex.util.TmbDateUtil;
import com.branerex.util.TmbSearchKeyComparator;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class TmbPackHelper {

    public static TmbPack initWithDate(Date date) {
        // A TreeMap with TmbSearchKeyComparator keeps the keys in that comparator's order, and
        // putAll below copies them into the url's query map in that same order.
        Map<String, String> queryMap = new TreeMap<String, String>(new TmbSearchKeyComparator());
        String dateString = TmbDateUtil.format(date, "yyyy-MM-dd");
        // ref is "today" only when the date falls on the current day, otherwise "week".
        String ref = TmbDateUtil.isToday(date) ? "today" : "week";
        // Stays "sun" if getDayOfWeek returns anything outside 0..6; example: a Wednesday that is
        // not today gives ref=week and ref_pos=wed.
        String refPos = "sun";
        // 0 = Sunday ... 6 = Saturday
        int day = SLDateUtils.getDayOfWeek(date);
        switch (day) {
            case 0:
                refPos = "sun";
                break;
            case 1:
                refPos = "mon";
                break;
            case 2:
                refPos = "tue";
                break;
            case 3:
                refPos = "wed";
                break;
            case 4:
                refPos = "thu";
                break;
            case 5:
                refPos = "fri";
                break;
            case 6:
                refPos = "sat";
                break;
        }
        queryMap.put("m", "d");
        queryMap.put("da", dateString);
        queryMap.put("ref", ref);
        queryMap.put("ref_pos", refPos);
        TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.SEARCH);
        tmbUrl.getQueryMap().putAll(queryMap);
        TmbPack pack = TmbPack.initWithTmbUrl(tmbUrl);
        pack.contentObj = date;
        pack.isShowHKMovie = true;
        return pack;
    }

    public static TmbPack initWithSearch(TmbSearch search) {
        // The search's own query map goes straight into the url, so the url's parameters are
        // exactly the search's.
        LinkedHashMap<String, String> queryMap = search.getQueryMap();
        TmbUrl url = new TmbUrl(TmbUrl.Screen.SEARCH, queryMap);
        TmbPack pack = TmbPack.initWithTmbUrl(url);
        pack.contentObj = search;
        return pack;
    }

    public static TmbPack initWithSearch(TmbSearch search, String title) {
        TmbPack pack = initWithSearch(search);
        pack.title = title;
        return pack;
    }

}
