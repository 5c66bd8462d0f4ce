package com.branerex.model.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbUsr;

import java.util.HashMap;
import java.util.Locale;

/**
 * Maps the supported language codes to locales and keeps the current choice in static fields.
 * Nothing is set until init or setLangInActivity runs.
 */
public class Lang {

	/** Support language list - Start */
	/**
	 * Currently supported languages are:<br/>
	 * <ul>
	 * <li>ENGLISH : en (Default)
	 * <li>TRADITIONAL_CHINESE : zh-hk
	 * <li>SIMPLIFIED_CHINESE : zh-cn
	 * </ul>
	 */
	public static final String EN = "en";

	public static final String ZH_HK = "zh-hk";

	public static final String ZH_CN = "zh-cn";

	/** Support language list - End */

	/**
	 * Default language will be Locale.ENGLISH
	 */
	public static final Locale DFLT_LOCALE = Locale.ENGLISH;

	public static final String DFLT_LANG = EN;

	/**
	 * Language constant to locale hash map
	 */
	private static final HashMap<String, Locale> LANG_MAP = new HashMap<String, Locale>();
	static {
		LANG_MAP.put(EN, Locale.ENGLISH);
		LANG_MAP.put(ZH_HK, Locale.TRADITIONAL_CHINESE);
		LANG_MAP.put(ZH_CN, Locale.SIMPLIFIED_CHINESE);
	}

	/**
	 * @return null if the system default locale is currently not supported by
	 *         Branerex. Any Chinese locale other than China maps to zh-hk.
	 */
	private static String getLangFromSystemDefault(Context c) {

		/* get locale information from resources */
		Resources rsc = c.getResources();
		Configuration config = rsc.getConfiguration();
		Locale loc = config.locale;

		String lng = loc.getLanguage().toLowerCase(Locale.ENGLISH);
		String cty = loc.getCountry().toLowerCase(Locale.ENGLISH);

		// Every Chinese locale whose country is not "cn" maps to zh-hk, so zh-TW, zh-SG and a bare
		// "zh" all get Traditional Chinese.
		if (lng.equals("zh")) {
			if (cty.equals("cn"))
				return ZH_CN;
			else
				return ZH_HK;
		} else if (lng.equals("en")) {
			return EN;
		}

		return null;
	}

	private static String userPrefLang = null;

	// Check, save, get user preference language
	private static String getLangFromUserPreference(Context c) {
		// Every read also refreshes the cached value, so the cache always holds the latest stored
		// preference.
		userPrefLang = TmbUsr.userDefaultsStringForKey(c, "/usr/lang");
		return userPrefLang;
	}

	private static Locale getLocaleFromLang(String lang) {

		if (LANG_MAP.containsKey(lang))
			return LANG_MAP.get(lang);

		return null;
	}

	private static boolean setLangToUserPreference(Context c, String lang) {
		if (lang == null)
			return false;

		// Skips the write when the cached value already matches. This only saves effort if a read
		// or write has filled the cache.
		if (userPrefLang != null && userPrefLang.equals(lang)) {
			return true;
		} else {
			userPrefLang = lang;
		}
		return TmbUsr.setUserDefaultsStringForKey(c, "/usr/lang", lang);
	}

	private static String currentLang = null;

	private static Locale currentLocale = null;

	public static String currentLang() {
		// Callers get English before init runs, though isCurrentLangChinese still reads the raw
		// null field.
		return currentLang == null ? DFLT_LANG : currentLang;
	}

	public static Locale currentLocale() {
		return currentLocale == null ? DFLT_LOCALE : currentLocale;
	}

	/**
	 * The order of preference is: stored user choice, then the system locale, then English. The
	 * preference is not saved here, so a choice from the system locale can still follow later
	 * system changes.
	 */
	public static void init(Context c) {
		String initLang = Lang.getLangFromUserPreference(c);

		if (!isLangOk(initLang)) {

			/* use system default since init language cannot be found */
			initLang = Lang.getLangFromSystemDefault(c);
		}

		if (!isLangOk(initLang)) {

			/* use default language since all options have failed */
			initLang = DFLT_LANG;
		}

		/* set to language that was found */
		Lang.setLang(c, initLang, false, false);
	}

	public static boolean isCurrentLangChinese() {
		return currentLang != null && (currentLang.equals(ZH_HK) || currentLang.equals(ZH_CN));
	}

	public static boolean isLangOk(String lang) {
		return lang != null && lang.length() > 0 && LANG_MAP.containsKey(lang);
	}

	public static boolean setLang(Context c, String lang, boolean autoSaveUserPref, boolean triggerLangChangeEvent) {

		Locale loc = Lang.getLocaleFromLang(lang);
		Log.d("langinit", "langinit setLang=" + loc);
		boolean result = false;

		// Only the null check guards this, so callers must pass a key of LANG_MAP or loc will be
		// null.
		if (lang != null) {

			/* set default locale to supported language */
			Locale.setDefault(loc);

			/* obtain resources from context and set default locale */
			Resources rsc = c.getResources();
			Configuration cfg = new Configuration();
			// API 24 added setLocale; older releases only have the public locale field.
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				cfg.setLocale(loc);
			} else {
				cfg.locale = loc;
			}

			/* configure app to use supported language */
			rsc.updateConfiguration(cfg, rsc.getDisplayMetrics());

			if (autoSaveUserPref)
				setLangToUserPreference(c, lang);

			currentLang = lang;
			currentLocale = loc;

			// Notify Application to trigger Lang Update event
			TmbApp.get().onLangChanged(triggerLangChangeEvent);

			/* language is set */
			result = true;
		}

		/* return result */
		return result;
	}

	public static void setLangInActivity(Activity act, Context c) {
		// This only runs above Lollipop, which means API 22 and up.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP && c != null && act != null) {
			String initLang = Lang.getLangFromUserPreference(c);

			if (!isLangOk(initLang)) {

				/* use system default since init language cannot be found */
				initLang = Lang.getLangFromSystemDefault(c);
			}

			if (!isLangOk(initLang)) {

				/* use default language since all options have failed */
				initLang = DFLT_LANG;
			}
			Locale loc = Lang.getLocaleFromLang(initLang);
			Log.d("langinit", "langinit setLang=" + loc);
			Locale.setDefault(loc);
			Resources rsc = c.getResources();
			// This edits the resources' own configuration in place, while setLang builds a fresh
			// one.
			Configuration cfg = rsc.getConfiguration();
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				cfg.setLocale(loc);
			} else {
				cfg.locale = loc;
			}
			rsc.updateConfiguration(cfg, rsc.getDisplayMetrics());
			// Android rejects this call once the activity has used its resources, so it belongs
			// early in the activity's setup.
			act.applyOverrideConfiguration(cfg);
			currentLang = initLang;
			currentLocale = loc;
		}
	}

	public static boolean isLangAlreadySetToUserPreference(Context c) {
		return isLangOk(getLangFromUserPreference(c));
	}

	public static HashMap<String, Locale> getLangMap() {
		// Returns a copy so callers cannot change the supported set.
		return new HashMap<String, Locale>(LANG_MAP);
	}

}
