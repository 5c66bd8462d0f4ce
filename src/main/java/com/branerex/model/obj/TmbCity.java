/*
 * Represents a region and city selection with its time zone and localized label, parsed from JSON,
 * and manages process-wide city state: a lazily cached default city and the user's saved city,
 * stored in user defaults under "/usr/city". getCurrentCity prefers the saved city and falls back
 * to the default. setSavedCity writes the JSON back, updates the cache and notifies the app when
 * region or city differ. Lookups scan either the bundled default_cities.json or the configured
 * list, matching on rg and city.
 */
package com.branerex.model.obj;

import com.branerex.common.TmbApp;
import com.branerex.model.TmbCalendar;
import com.branerex.model.TmbConfig;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.FileUtils;
import com.branerex.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/*
 * Specifies where is your current location. Default == HK
 * 
 * Parsed keys: rg, city, tz, txt
 */
public class TmbCity implements Serializable {

    private static final long serialVersionUID = 3211404776359146883L;

    public String rg          = null;
    public String city        = null;
    public String tz          = "";
    public TmbTxt txt         = TmbTxt.txtWithNothing();
    /**
     * Source JSON is kept so setSavedCity can persist the city; a city built without JSON has it
     * null and is never saved.
     */
    public TmbJSON mJson;

    private static TmbCity sDefaultCity = null;
    private static TmbCity sSavedCity = null;
    /**
     * Cleared after the first preference read or any successful save, so later getSavedCity calls
     * return the cached value without rereading preferences, even when nothing was stored.
     */
    private static boolean sNeedGetSavedCityFromUserPreferences = true;

    public TmbCity(TmbJSON json) {
        mJson = json;
        if (json != null) {
            // The current field values are passed as fallbacks, so missing keys leave rg and city
            // null.
            rg   = json.stringWithPathString("rg", rg);
            city = json.stringWithPathString("city", city);
            tz   = json.stringWithPathString("tz");
            txt  = TmbTxt.txtWithJSON(json.jsonWithPathString("txt"));
        }
    }

    /**
     * returns list of configured cities or the default city if none configured
     * @return
     */
    public static List<TmbCity> getCities() {
        TmbConfig config = TmbConfig.get();
        List<TmbCity> list = null;
        if (config.mCities == null) {
            list = new ArrayList<TmbCity>();
            list.add(getDefaultCity());
        } else {
            // Returns the config's own list, not a copy.
            list = config.mCities;
        }
        return list;
    }

    public static TmbCity cityWith(String rg_code, String city_code) {
        
        if (rg_code != null) {
            // The file is read and parsed on every call with a non-null region; the first entry in
            // file order wins, and a null city_code matches any city of that region, e.g. ("hk",
            // null) returns the first hk entry.
            TmbJSON defaultCitiesJson =     FileUtils.jsonWithFile(TmbApp.get(), "default_cities.json");
            List<TmbCity> defaultCityList = citiesWithJSON(defaultCitiesJson);
            for (TmbCity city : defaultCityList) {
                if (rg_code.equals(city.rg) && (city_code == null || city_code.equals(city.city))) {
                    return city;
                }
            }
        }
        
        /*
         * Return default city if cannot fit any from json list
         */
        return getDefaultCity();
    }

    public static TmbCity cityWithJSON(TmbJSON json) {
        TmbCity city = new TmbCity(json);
        return city;
    }
    
    public static List<TmbCity> citiesWithJSON(TmbJSON json) {
        List<TmbCity> cities = new ArrayList<TmbCity>();
        if (json != null) {
            for (int i = 0; i < json.size(); ++i) {
                TmbJSON item = json.jsonAtIndex(Integer.valueOf(i));
                TmbCity city = cityWithJSON(item);
                cities.add(city);
            }
        }
        return cities;
    }
    
    public TimeZone getTimeZone() {
        return TmbCalendar.timeZoneFromString(tz);
    }
    
    public boolean isHk() {
        // Only the region code is checked; the city is ignored.
        return  (rg != null && rg.equals("hk") ? true: false);
    }
    
    public boolean isEqualCity(TmbCity c) {
        if (c == null) return false;
        if (!ObjectUtils.equals(rg, c.rg)) return false;
        if (!ObjectUtils.equals(city, c.city)) return false;
        return true;
    }

    /**
     * Get current city specified by user (from saved city or default city)
     * @return saved city or default city which is hk
     */
    public static TmbCity getCurrentCity() {
        TmbCity c = getSavedCity();
        if (c == null) {
            c = getDefaultCity();
        }
        return c;
    }

    public static TmbCity getSavedCity() {
        if(sNeedGetSavedCityFromUserPreferences) {
            String city_json = TmbUsr.userDefaultsStringForKey(TmbApp.get(), "/usr/city");
            // An empty stored string leaves sSavedCity null, so getCurrentCity falls back to the
            // default city.
            if (city_json.length() > 0) {
                sSavedCity = TmbCity.cityWithJSON(TmbJSON.jsonWithJSONString(city_json));
            }
            sNeedGetSavedCityFromUserPreferences = false;
        }
        return sSavedCity;
    }

    /**
     * Saves the city json in preference and notifies the app when the city changed
     * @param city
     */
    public static void setSavedCity(TmbCity city) {
        if (city == null || city.mJson == null) {
            return;
        }
        String city_json = city.mJson.toString();
        if (city_json == null || city_json.length() <= 0) {
            return;
        }
        // Read before overwriting so the change check compares against the previous city; only rg
        // and city are compared, so a change to tz or txt alone does not call onCityChanged.
        TmbCity oldCity = getSavedCity();
        TmbUsr.setUserDefaultsStringForKey(TmbApp.get(),
                "/usr/city", city_json);
        sSavedCity = city;
        if (!sSavedCity.isEqualCity(oldCity)) {
            TmbApp.get().onCityChanged();
        }
        sNeedGetSavedCityFromUserPreferences = false;
    }

    /**
     * Get default city (hk) built from an embedded json string
     * @return
     */
    public static TmbCity getDefaultCity() {
        if (sDefaultCity == null) {
            if (TmbApp.get() != null) {
                // Embedded JSON with region "hk", a null city and the Asia/Hong_Kong time zone.
                String city_str = "{\n  \"rg\":\"hk\",\n  \"city\":null,\n  \"tz\":\"Asia\\/Hong_Kong\",\n  \"txt\":{\n    \"en\":\"Hong Kong\",\n    \"zh-hk\":\"\\u9999\\u6e2f\",\n    \"zh-cn\":\"\\u9999\\u6e2f\"\n  }\n}";
                TmbJSON city_json = TmbJSON.jsonWithJSONString(city_str);
                sDefaultCity = cityWithJSON(city_json);
            } else {
                // If TmbApp is null, set it here
                sDefaultCity = new TmbCity(null);
                sDefaultCity.city = null;
                sDefaultCity.rg = "hk";
                sDefaultCity.tz = "Asia/Hong_Kong";
                sDefaultCity.txt.en = "Hong Kong";
                sDefaultCity.txt.zh_hk = "香港";
                sDefaultCity.txt.zh_cn = "香港";
            }
        }
        return sDefaultCity;
    }
    
    /**
     * Find city in list if matches given city
     * 
     * @param cityList 
     * @param city
     * @return
     */
    public static TmbCity getMatchedCity(List<TmbCity> cityList, TmbCity city) {
        // Returns the list's own element rather than the argument, or null when either input is
        // null or nothing matches.
        if (cityList != null && city != null) {
            for (TmbCity c: cityList) {
                if (c.isEqualCity(city)) {
                    return c;
                }
            }
        }
        return null;
    }
    
    /**
     * Get all unique non-null countries/rg codes from cities list
     * @return
     */
    public static List<String> rgCodesWithoutNullAndEmptyFromCities() {
        List<String> rgList = new ArrayList<String>();
        List<TmbCity> cityList = getCities();
        for (TmbCity city : cityList) {
            // Keeps first-seen order; the contains check makes each pass linear, so the scan is
            // quadratic in the number of cities.
            if (city.rg != null && city.rg.length() > 0 && !rgList.contains(city.rg)) {
                rgList.add(city.rg);
            }
        }
        return rgList;
    }
    
    /**
     * Get all unique non-null cities/city codes from cities list
     * @return
     */
    public static List<String> cityCodesWithoutNullAndEmptyFromCities() {
        List<String> cityList = new ArrayList<String>();
        List<TmbCity> mCityList = getCities();
        for (TmbCity city : mCityList) {
            if (city.city != null && city.city.length() > 0 && !cityList.contains(city.city)) {
                cityList.add(city.city);
            }
        }
        return cityList;
    }
    
    
}
