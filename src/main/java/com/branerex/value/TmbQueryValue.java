/*
 * Extends TmbValue with further string values in three groups: REF_ names, REF_POS_ weekday codes
 * and MODE_ codes. SUMMARY, AS_CHECKIN and TB_TIX_TRXN stand on their own.
 */
package com.branerex.value;

public interface TmbQueryValue extends TmbValue{
	public static final String REF_NOW 	  = "now";
	public static final String REF_TODAY = "today";
	public static final String REF_WEEK  = "week";
	public static final String REF_BASIC = "basic";
	public static final String REF_FAV   = "fav";
	public static final String REF_TICKETING   = "ticketing";
	public static final String REF_ADVANCE   = "advance";
	public static final String REF_DIGEST   = "digest";
	
	/**
	 * Weekday codes are three-letter lowercase abbreviations, starting from Monday.
	 */
	public static final String REF_POS_MON = "mon";
	public static final String REF_POS_TUE = "tue";
	public static final String REF_POS_WED = "wed";
	public static final String REF_POS_THU = "thu";
	public static final String REF_POS_FRI = "fri";
	public static final String REF_POS_SAT = "sat";
	public static final String REF_POS_SUN = "sun";
	
	public static final String SUMMARY = "summary";

	public static final String AS_CHECKIN = "as_checkin";
	public static final String TB_TIX_TRXN = "tb_tix_trxn";

	/**
	 * All seven MODE_ letters (d, b, t, o, u, f, p) are distinct, so a mode string maps back to
	 * exactly one constant.
	 */
	public static final String MODE_DEFAULT = "d";
	public static final String MODE_BOOKMARK = "b";
	public static final String MODE_TRADITIONAL = "t";
	
	public static final String MODE_ONGOING = "o";
	public static final String MODE_UPCOMING = "u";
	public static final String MODE_FUTURE = "f";
	public static final String MODE_PAST = "p";
}
