/*
 * Builds a TmbSearch from filter settings kept as strings in a map keyed by TmbSearchKey. The
 * setters turn a filter into map entries and clear the ones that conflict; for example, picking a
 * date clears the date period, and picking a period clears the date. The getters parse those
 * strings back into modes, dates, districts and categories. createSearch normalises the mode,
 * copies each non-empty entry into a new TmbSearch, and returns null for a bare search with no
 * filter.
 */
package com.branerex.util;

import com.branerex.enums.TmbDatePeriod;
import com.branerex.enums.TmbSearchKey;
import com.branerex.enums.TmbSearchMode;
import com.branerex.enums.TmbTimeSection;
import com.branerex.enums.loc.TmbDistrict;
import com.branerex.enums.loc.TmbHKI;
import com.branerex.enums.loc.TmbKLN;
import com.branerex.enums.loc.TmbNT;
import com.branerex.model.TmbCalendar;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.util.GPS;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p/>
 * Base search builder
 */
public class TmbSearchBuilder {

    // ==================================
    // Logger
    // ==================================
    private TmbLogger mLogger;
    /**
     * A shared counter that gives each builder its own logger name, e.g. TmbSearchBuilder0, then
     * TmbSearchBuilder1; getClass() puts a subclass's name in instead.
     */
    private static int sID = 0;

    // ==================================
    // Search components
    // ==================================
    private String mSearchTitle = "";
    private String mSearchPath = "'";
    private Map<TmbSearchKey, String> mQueryMap;

    // ==================================
    // Initialization
    // ==================================
    public TmbSearchBuilder() {
        this(new TmbSearch());
    }

    public TmbSearchBuilder(TmbSearch search) {
        mLogger = TmbLogger.getInstance(getClass().getSimpleName() + sID++);
        mLogger.debug("<init>(...)");

        // The TreeMap keeps entries in TmbSearchKey's natural order, which createSearch follows.
        // "" is passed as the DefaultingMap default, and the getters call equals or length on what
        // get returns.
        mQueryMap = new DefaultingMap<TmbSearchKey, String>(new TreeMap<TmbSearchKey, String>(), "");

        mSearchTitle = search.title;
        mSearchPath = search.path;

        // queryKey and queryValue are parallel lists read at the same index; a key that appears
        // twice keeps its last value.
        for (int i = 0; i < search.queryKey.size(); i++) {
            TmbSearchKey key = TmbSearchKey.getKey(search.queryKey.get(i));
            String value = search.queryValue.get(i);

            mLogger.debug("queryMap.put(key: %s, value: %s)", key, value);

            mQueryMap.put(key, value);
        }
    }

    // ==================================
    // Query map management
    // ==================================
    private void setQuery(TmbSearchKey aKey, String aValue) {

        // Null is rejected here, so setKeyword(null) fails; the way to clear a filter is an empty
        // string, which createSearch leaves out.
        TmbAssert.assertNotNull(aKey);
        TmbAssert.assertNotNull(aValue);

        mQueryMap.put(aKey, aValue);
    }

    private String getQuery(TmbSearchKey tmbSearchKey) {
        return mQueryMap.get(tmbSearchKey);
    }

    private void removeQuery(TmbSearchKey aKey) {

        mQueryMap.remove(aKey);
    }

    public void reset() {
        // Clears every filter, mode included; title and path stay.
        mQueryMap.clear();
    }

    public TmbSearch createSearch() {

        // Rewrites MODE as the code of the mode parsed from it. This happens on every call,
        // including calls made through toString.
        setMode(getMode());
        TmbSearch result = new TmbSearch(mSearchTitle, mSearchPath);

        for (Map.Entry<TmbSearchKey, String> entry : mQueryMap.entrySet()) {
            // An empty value means unset and is not sent; e.g. setWalkIn(false) stores "" and adds
            // no walk-in parameter.
            if (entry.getValue().length() != 0) {

                result.replaceQueryKeyWithValue(entry.getKey().code(), entry.getValue());
            }
        }

        // a plain search without any filter gives no search
        if (mSearchPath.equals("/v1/api/search.php")
                && (getMode() == TmbSearchMode.PASS || getMode() == TmbSearchMode.FUTURE)
                && getDate() == null && getCategory() == null
                && getQuery(TmbSearchKey.LAT_LNG).equals("")
                && getPeople() == null && getKeyword().equals("")) {
            // Example: path "/v1/api/search.php", mode FUTURE, no date, category, location or
            // people and keyword "" give null; setting only a keyword gives a search.
            result = null;

        } else {
            mLogger.debug("search: %s", result);
        }

        return result;
    }

    // ==================================
    // 第一層邏輯: 設定某個狀態
    // ==================================
    private void setMode(TmbSearchMode mode) {
        mLogger.debug("setMode(mode: %s)", mode);
        setQuery(TmbSearchKey.MODE, mode.code());
    }

    public void setKeyword(String value) {
        setQuery(TmbSearchKey.KEYWORD, value);
    }

    public void setDatePeriod(TmbDatePeriod datePeriod) {
        // setDate(null) first sets mode to FUTURE, and the next setMode overwrites it with the
        // period's mode, so these two steps must stay in this order.
        if (datePeriod != null) {
            // 當選日期範圍
            // 這時日期要清除
            setDate(null);

            // 將 mode 設為 date period mode
            setMode(datePeriod.mode());

        } else {
            // 當不選日期範圍
            // 這時 mode 要定回最基本的 mode
            setMode(TmbSearchMode.DEFAULT);
        }

        // 時間也不選
        setTimeSection(TmbTimeSection.ALL);

        String ref = "";
        if (datePeriod == TmbDatePeriod.NOW) {
            ref = "now";
        }
        // REF is "now" only for TmbDatePeriod.NOW and cleared otherwise; this overwrites the ""
        // that setDate(null) wrote.
        setQuery(TmbSearchKey.REF, ref);
    }

    public void setDate(Date date) {
        // For a date, setDatePeriod(null) resets mode to DEFAULT, time section to ALL and REF to
        // "", and then DATE_START and REF are written below; setDatePeriod(null) never calls
        // setDate, so there is no recursion.
        if (date != null) {
            // 當選日期
            // 這時日期範圍要清除
            setDatePeriod(null);

            // 將 date 設為指定的日期
            String startDateString = TmbDateUtil.format(date, "yyyy-MM-dd");
            setQuery(TmbSearchKey.DATE_START, startDateString);

        } else {
            // 當不選日期
            // 這時日期要清除
            setQuery(TmbSearchKey.DATE_START, "");

            // mode 要取消 review mode 定回基本的 future mode
            setMode(TmbSearchMode.FUTURE);
        }

        // A date that is today gives "today", one fewer than 7 days from today by daysBetween
        // gives "week", and any other gives ""; e.g. if daysBetween returns 3, REF is "week".
        String ref = "";
        if (date == null) {
            ref = "";
        } else if (TmbDateUtil.isToday(date)) {
            ref = "today";
        } else if (TmbDateUtil.daysBetween(TmbCalendar.todayDate(), date) < 7) {
            ref = "week";
        }
        setQuery(TmbSearchKey.REF, ref);
    }

    public void setTimeSection(TmbTimeSection period) {
        // ALL clears both bounds; any other section stores its start and end strings.
        if (period != TmbTimeSection.ALL) {
            setQuery(TmbSearchKey.TIME_START, period.start());
            setQuery(TmbSearchKey.TIME_END, period.end());

        } else {
            setQuery(TmbSearchKey.TIME_START, "");
            setQuery(TmbSearchKey.TIME_END, "");
        }
    }

    public void setWalkIn(boolean isWalkIn) {
        String value = isWalkIn ? "1" : "";
        setQuery(TmbSearchKey.WALK_IN, value);
    }

    public void setCategory(TmbCat category) {
        // Both category keys are removed first, so at most one holds a value afterwards; null or a
        // category of another type leaves both empty.
        removeQuery(TmbSearchKey.CATEGORY_BY_NATURE);
        removeQuery(TmbSearchKey.CATEGORY_BY_FORM);

        if (category != null) {
            if (category.type() == TmbCat.Type.NATURE) {
                setQuery(TmbSearchKey.CATEGORY_BY_NATURE, category.code());
            } else if (category.type() == TmbCat.Type.FORM) {
                setQuery(TmbSearchKey.CATEGORY_BY_FORM, category.code());
            }
        }
    }

    public void setNearby(GPS gps) {
        // The check compares by reference with the GPS.NotFound constant. When it is not found,
        // setDistrict(ALL) clears the nearby flag, the coordinates and the radius.
        if (gps != GPS.NotFound) {
            setQuery(TmbSearchKey.NEARBY, "1");
            setLocation(gps);
        } else {
            setDistrict(TmbDistrict.ALL);
        }
    }

    public void setDistrict(TmbDistrict district) {
        // NEARBY only raises the flag and keeps any stored coordinates; a named district clears
        // the flag and stores its GPS centre and radius.
        if (district != TmbDistrict.NEARBY) {
            setQuery(TmbSearchKey.NEARBY, "");
            if (district != TmbDistrict.ALL) {
                setLocation(district.gps());
            } else {
                setQuery(TmbSearchKey.LAT_LNG, "");
                setQuery(TmbSearchKey.RADIUS, "");
            }
        } else {
            setQuery(TmbSearchKey.NEARBY, "1");
        }
    }

    private void setLocation(GPS gps) {
        // Latitude and longitude are stored together as one string from GPS.formatLatLng, and the
        // radius as its decimal text.
        if (!gps.isNotFound()) {
            setQuery(TmbSearchKey.LAT_LNG, GPS.formatLatLng(gps.lat, gps.lng));
            setQuery(TmbSearchKey.RADIUS, Integer.toString(gps.radius));
        } else {
            setQuery(TmbSearchKey.LAT_LNG, "");
            setQuery(TmbSearchKey.RADIUS, "");
        }
    }

    public void setPeople(TmbCat people) {
        // Only a category of type PEOPLE is stored; null or any other type clears the filter.
        if (people != null && people.type() == TmbCat.Type.PEOPLE)
            setQuery(TmbSearchKey.CATEGORY_BY_PEOPLE, people.code());
        else
            setQuery(TmbSearchKey.CATEGORY_BY_PEOPLE, "");
    }

    // ==================================
    // 第二層邏輯: 狀態變成某個 status
    // ==================================

    // Mode
    private TmbSearchMode getMode() {
        String strMode = mQueryMap.get(TmbSearchKey.MODE);
        TmbSearchMode mode = TmbSearchMode.getMode(strMode);
        return mode;
    }

    public String getKeyword() {
        return mQueryMap.get(TmbSearchKey.KEYWORD);
    }

    public TmbDatePeriod getDatePeriod() {
        // A date that parses takes precedence, so no period is reported while DATE_START holds
        // one.
        if (getDate() != null)
            return null;

        TmbSearchMode mode = getMode();
        TmbDatePeriod datePeriod = TmbDatePeriod.getDatePeriod(mode);
        return datePeriod;
    }

    public Date getDate() {
        Date date = TmbDateUtil.parse(mQueryMap.get(TmbSearchKey.DATE_START), "yyyy-MM-dd");
        return date;
    }

    public TmbTimeSection getTimeSection() {
        String start = mQueryMap.get(TmbSearchKey.TIME_START);
        String end = mQueryMap.get(TmbSearchKey.TIME_END);
        return TmbTimeSection.getTimeSection(start, end);
    }

    public boolean isWalkIn() {
        // Any non-empty value counts as walk-in; setWalkIn writes "1" or "".
        return !mQueryMap.get(TmbSearchKey.WALK_IN).equals("");
    }

    public TmbCat getCategory() {

        // search in nature category first
        String code = mQueryMap.get(TmbSearchKey.CATEGORY_BY_NATURE);
        // Nature is tried first; the form code is read only when the nature code yields no
        // category.
        TmbCat cat = TmbCat.getCat(TmbCat.Type.NATURE, code);

        if (cat == null) {
            // then search in form category
            code = mQueryMap.get(TmbSearchKey.CATEGORY_BY_FORM);
            cat = TmbCat.getCat(TmbCat.Type.FORM, code);
        }

        return cat;
    }

    public TmbDistrict getDistrict() {
        TmbDistrict district;

        // A raised nearby flag wins over any stored coordinates.
        if (getQuery(TmbSearchKey.NEARBY).equals("1")) {
            district = TmbDistrict.NEARBY;

        } else {
            String[] coordinate = getQuery(TmbSearchKey.LAT_LNG).split(",");
            // This needs exactly two comma-separated parts; an empty LAT_LNG splits into one part
            // and gives ALL.
            if (coordinate.length != 2)
                district = TmbDistrict.ALL;

            else {
                double lat = 0.0, lng = 0.0;

                // If either number fails to parse, lat and lng both end as 0.0: lat is reset in
                // the catch, and lng never received a value.
                try {
                    lat = Double.parseDouble(coordinate[0]);
                    lng = Double.parseDouble(coordinate[1]);

                } catch (NumberFormatException e) {
                    // fall back to latitude 0.0
                    lat = 0.0;
                }

                // HKI, KLN and NT are tried in that order, and the first result other than ALL is
                // kept; e.g. "22.3,114.2" is looked up in HKI first.
                district = TmbHKI.getDistrict(lat, lng);
                if (district == TmbDistrict.ALL)
                    district = TmbKLN.getDistrict(lat, lng);
                if (district == TmbDistrict.ALL)
                    district = TmbNT.getDistrict(lat, lng);
            }
        }
        return district;
    }

    public TmbCat getPeople() {
        String code = mQueryMap.get(TmbSearchKey.CATEGORY_BY_PEOPLE);
        return TmbCat.getCat(TmbCat.Type.PEOPLE, code);
    }

    // ==================================
    // Debugging
    // ==================================
    @Override
    public String toString() {
        // Calls createSearch, so printing a builder also rewrites its MODE entry.
        TmbSearch searchUrl = createSearch();
        return String.format("searchUrl: %s", searchUrl != null ? searchUrl.urlString() : "null");
    }
}
