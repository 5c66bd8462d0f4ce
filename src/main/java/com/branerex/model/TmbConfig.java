/*
 * Holds the app's remote refresh configuration as a lazily created singleton. The first get()
 * loads the last refresh JSON saved in user defaults. readFromJson pulls the ad unit, cities,
 * location groups, keywords, A/B test keys, audience flag and menu items out of its "elem" object.
 * The two static entry points move that JSON between stores: one reloads it from the URL cache of
 * the refresh API and copies it to preferences, the other takes new JSON and writes it to both.
 */
package com.branerex.model;

import com.branerex.common.TmbApp;
import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbLocGroup;
import com.branerex.model.obj.TmbMenuItem;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.List;

public class TmbConfig {
	private final TmbLogger mLogger = TmbLogger.getInstance(getClass().getSimpleName());
	private static TmbConfig sInstance = null;
	public List<TmbLocGroup> mLocGroups;
	public List<String> mKeywords;
    public List<TmbMenuItem> menus;

    private TmbAdUnit mAd;
    public List<TmbCity> mCities;
	public List<String> mABTestKeys;
    private boolean mAlikeAudience = false;

    private TmbJSON mRefreshJson;

	/**
	 * The constructor does no loading, so the first get() reads preferences before returning.
	 */
	public static TmbConfig get() {
		if (sInstance == null) {
			sInstance = new TmbConfig();
			sInstance.readFromPref();
		}
		return sInstance;
	}

	/**
	 * Collects each element's string form in order, skipping null elements and empty strings.
	 */
	private static List<String> stringsWithJson(TmbJSON json) {
		List<String> ary = new ArrayList<String>();
		for (int i = 0; i < json.size(); ++i) {
			TmbJSON j = json.jsonAtIndex(i);
			if (j != null) {
				String s = j.toString();
				if (s.length() > 0)
					ary.add(s);
			}
		}
		return ary;
	}

	private void readFromCache() {
		mLogger.debug("readFromCache()");
		String api = TmbUrl.getApiPath("/api/refresh.php", null);
		TmbJSON json = TmbJSON.jsonWithJSONString(URLCacheOpenHelper.getInstance().select(api));
		readFromJson(json);
	}

	private void readFromPref() {
		mLogger.debug("readFromPref()");

		String key = "/usr/refresh";
		TmbApp app = TmbApp.get();
		TmbJSON json = TmbJSON.jsonWithJSONString(TmbUsr.userDefaultsStringForKey(app, key));
		readFromJson(json);
	}

	private void readFromJson(TmbJSON refreshJson) {
		mLogger.debug("readFromJson()");
		// Stored even when null; both save methods then write nothing, so the persisted copies
		// keep their old text.
		mRefreshJson = refreshJson;

		if (mRefreshJson != null) {
			TmbJSON json = mRefreshJson.jsonWithPathString("elem");
			if (json != null) {
				TmbJSON ad = json.jsonWithPathString("ad");
				if (ad != null)
					mAd = TmbAdUnit.adWithJson(ad);

				List<TmbCity> list = TmbCity.citiesWithJSON(json.jsonWithPathString("cities"));
				// An empty or missing city list keeps the previous mCities.
				if (list.size() > 0)
                    mCities = list;
                TmbCity savedCity = TmbCity.getSavedCity();
                // Re-resolves the user's saved city against the current list: the matching entry
                // is kept, otherwise the first city replaces it, e.g. a saved city no longer
                // offered becomes mCities.get(0).
                if(savedCity != null && mCities != null && mCities.size() > 0){
                    TmbCity city = TmbCity.getMatchedCity(mCities, savedCity);
                    TmbCity.setSavedCity(city != null ? city : mCities.get(0));
                }
				TmbJSON locs = json.jsonWithPathString("locs");
				if (locs != null)
					mLocGroups = TmbLocGroup.locGroupsWithJSON(locs);

				TmbJSON q = json.jsonWithPathString("q");
				if (q != null)
					mKeywords = stringsWithJson(q);

				// Always rebuilt, so without "test_ab" the keys become an empty list rather than
				// keeping old ones.
				mABTestKeys = new ArrayList<String>();
				TmbJSON testAb = json.jsonWithPathString("test_ab");
				if (testAb != null) {
					// Only these two test names are recognised; the name is added when its entry
					// exists, whatever its value.
					addABTestIfExist(mABTestKeys, testAb, "home_cover");
					addABTestIfExist(mABTestKeys, testAb, "tix_workshop");
				}

                // A missing flag keeps the current value as the default.
                mAlikeAudience = json.boolWithPathString("alikeaudience", mAlikeAudience);

                List<Object> paths = new ArrayList<>();
                paths.add("menu");
                paths.add("items");

                // Cleared first so that JSON without menu.items leaves menus null instead of a
                // stale list.
                this.menus = null;
                TmbJSON menusJSON = json.jsonWithPath(paths);
                if (menusJSON != null) {
                    List<TmbMenuItem> menuItems = TmbMenuItem.newMenusFromJson(menusJSON);
                    this.menus = menuItems;
                }
			}
		}
	}

	private void addABTestIfExist(List<String> ary, TmbJSON json, String key) {
		if (json.jsonWithPathString(key) != null)
			ary.add(key);
	}

	private void saveToCache() {
		mLogger.debug("saveToCache()");
		if (mRefreshJson != null) {
			String api = TmbUrl.getApiPath("/api/refresh.php", null);
			URLCacheOpenHelper.getInstance().replace(api, mRefreshJson.toString());
		}
	}

	private void saveToPref() {
		mLogger.debug("saveToPref()");
		if (mRefreshJson != null) {
			String key = "/usr/refresh";
			TmbApp app = TmbApp.get();
			TmbUsr.setUserDefaultsStringForKey(app, key, mRefreshJson.toString());
		}
	}

	/**
	 * Leaves mCities, mAlikeAudience and mRefreshJson untouched, so those survive a reset.
	 */
	private void reset() {
		mLocGroups = null;
		mKeywords = null;
        menus = null;
		mABTestKeys = null;
		mAd = null;
	}

	/**
	 * The order is reset, then reload from cache, then write preferences, so preferences end up
	 * mirroring the cache; a null Boolean throws when unboxed.
	 */
	public static void readFromCacheAndSaveToPref(Boolean reset) {
		TmbConfig conf = TmbConfig.get();
		if (reset) conf.reset();
		conf.readFromCache();
		conf.saveToPref();
	}

	/**
	 * readFromJson must run first because it sets mRefreshJson, which both save steps write out.
	 */
	public static void readFromJsonAndSaveToCacheAndPref(TmbJSON json) {
		TmbConfig conf = TmbConfig.get();
		conf.readFromJson(json);
		conf.saveToCache();
		conf.saveToPref();
	}

    public static TmbAdUnit getAd() {
        TmbConfig conf = TmbConfig.get();
        // The default built from null is kept on the instance, so later calls return the same
        // object until refresh JSON supplies an ad.
        if (conf.mAd == null)
            conf.mAd = TmbAdUnit.adWithJson(null);
        return conf.mAd;
    }

    public static boolean alikeAudience() {
        TmbConfig conf = TmbConfig.get();
        return conf.mAlikeAudience;
    }
}
