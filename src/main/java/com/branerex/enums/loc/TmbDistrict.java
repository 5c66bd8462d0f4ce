/*
 * Describes a district as a localized name plus a GPS point, and provides two shared constants for
 * choices that are not a single district.
 */
package com.branerex.enums.loc;

import android.content.Context;

import com.branerex.foundation.R;
import com.branerex.model.util.GPS;

import java.io.Serializable;

public interface TmbDistrict extends Serializable {
	/**
	 * 取得地區
	 */
	public String name(Context context);
	/**
	 * 取得座標
	 */
	public GPS gps();
	
	public static final TmbDistrict ALL = new TmbDistrict() {
		@Override
		public String name(Context context) {
			return context.getResources().getString(R.string.opt_all);
		}
		
		@Override
		public GPS gps() {
			return GPS.NotFound;
		}
	};
	
	/**
	 * Like ALL, this returns GPS.NotFound, so the two constants can only be told apart by
	 * reference or by name.
	 */
	public static final TmbDistrict NEARBY = new TmbDistrict() {
		@Override
		public String name(Context context) {
			return context.getResources().getString(R.string.opt_nearby);
		}
		
		@Override
		public GPS gps() {
			return GPS.NotFound;
		}
	};
}
