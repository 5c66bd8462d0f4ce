/*
 * Base set of short lowercase string constants. TmbJSONValue and TmbQueryValue extend this
 * interface, so both expose these values as well.
 */
package com.branerex.value;

public interface TmbValue {
	public static final String WELCOME = "welcome";
	
	public static final String HOME = "home";
	public static final String EVENT = "event";
	public static final String TIX = "tix";
	public static final String SEARCH = "search";
	public static final String LOC = "loc";
	public static final String PAGE = "page";
	public static final String BLOG = "blog";
	public static final String SETTING = "setting";
	
}
