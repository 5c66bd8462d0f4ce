/*
 * Extends TmbValue with more string constants, so one type exposes both sets. WEEK has the same
 * value as TmbQueryValue.REF_WEEK, so a plain string comparison cannot tell the two apart.
 */
package com.branerex.value;

public interface TmbJSONValue extends TmbValue{
	public static final String SECT = "sect";
	public static final String EV = "ev";
	public static final String KEYWORD = "keyword";

	public static final String WEEK = "week";
	public static final String CATS = "cats";
	public static final String BRANEREX = "branerex";
	public static final String COVERS = "covers";
	
	public static final String BANNER = "banner";
	public static final String ADMOB = "admob";
	public static final String LORVERA = "lorvera";
	public static final String DFP = "dfp";
	
	public static final String POPUP = "popup";
	public static final String BUTTON = "btn";
	public static final String AD = "ad";
	
}
