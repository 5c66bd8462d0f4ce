/*
 * Chooses the app's region at start-up and keeps it in the user defaults under "/usr/region". init
 * tries the stored value, then getRegionFromSystemDefault, then "hk". It takes the first one that
 * isRegionOk accepts and saves it through setRegion. The four static lists line up by index (code,
 * name, time zone name, UTC offset), and only the code list is read here.
 */
package com.branerex.model.util;

import android.content.Context;

import com.branerex.model.obj.TmbUsr;

import java.util.ArrayList;
import java.util.List;

public class Region {
	
	private final static List<String> REGION_LIST;
	private final static List<String> NAME_LIST;
	private final static List<String> TZ_NAME_LIST;
	private final static List<String> TZ_UTC_LIST;
	
	/**
	 * Holds the last value read from or written to the preference, so setRegionToUserPreference
	 * can skip a write. Example: init reads "tw", it passes, and setRegion finds it equal and
	 * writes nothing.
	 */
	private static String userPrefRegion;
	
	static {
		REGION_LIST = new ArrayList<String>();
		NAME_LIST = new ArrayList<String>();
		TZ_NAME_LIST = new ArrayList<String>();
		TZ_UTC_LIST = new ArrayList<String>();
		
		// data
		REGION_LIST.add("hk");
		REGION_LIST.add("mo");
		REGION_LIST.add("tw");
		
		NAME_LIST.add("Hong Kong");
		NAME_LIST.add("Macau");
		NAME_LIST.add("Taiwan");
		
		TZ_NAME_LIST.add("Asia/Hong Kong");
		TZ_NAME_LIST.add("Asia/Macau");
		TZ_NAME_LIST.add("Asia/Taiwan");
		
		TZ_UTC_LIST.add("UTC+08:00");
		TZ_UTC_LIST.add("UTC+08:00");
		TZ_UTC_LIST.add("UTC+08:00");
	}
	
	// ========================================
	
	/**
	 * initialize at app start time
	 */
	public static void init(Context context) {
		// default is HK (user defaults)
		String region = getRegionFromUserPreference(context);
		if (!isRegionOk(region)) {
			// (system defaults)
			region = getRegionFromSystemDefault(context);
		}
		if (!isRegionOk(region)) {
			// (HK)
			region = "hk";
		}
		
		setRegion(context, region);
	}
	
	private static String getRegionFromSystemDefault(Context context) {
		// Returns "hk" for every context.
		return "hk";
	}
	
	private static String getRegionFromUserPreference(Context context) {

		userPrefRegion = TmbUsr.userDefaultsStringForKey(context, "/usr/region");
		
		return userPrefRegion;
	}
	
	private static boolean setRegionToUserPreference(Context context, String region) {
		
		if (region == null) {
			return false;
			
		} else if (userPrefRegion != null && userPrefRegion.equals(region)) {
			return true;
		}
		
		userPrefRegion = region;
		return TmbUsr.setUserDefaultsStringForKey(context, "/usr/region", region);
	}
	
	public static boolean isRegionOk(String region) {
		// The check is case-sensitive: "HK" fails because List.contains uses equals.
		return !(region == null 
				|| region.length() <= 0 
				|| !REGION_LIST.contains(region));
	}
	
	public static boolean setRegion(Context context, String region) {
		// The result of saving is discarded, so true is returned in every case; region is not
		// validated here.
		setRegionToUserPreference(context, region);

		return true;
	}
}
