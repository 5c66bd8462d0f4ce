/*
 * Names the short parameter codes used in search requests and turns a code back into its key, for
 * example "rg" to REGION.
 */
package com.branerex.enums;

public enum TmbSearchKey {
	REGION("rg"),
    MODE("m"),
    BLOG_ID("bid"),
    EVENT_ID("eid"),
    TMB_USR_ID("tid"),
    DATE_START("da"),
    DATE_END("db"),
    TIME_START("ta"),
    TIME_END("tb"),
    WALK_IN("w"),
    CATEGORY_BY_NATURE("c"),
    CATEGORY_BY_FORM("cf"),
    CATEGORY_BY_PEOPLE("cp"),
    CATEGORIES("cs"),
    NEARBY("n"),
    LAT_LNG("ll"),
    RADIUS("r"),
    KEYWORD("q"),
    REF("ref"),
    REF_POS("ref_pos"),
    PAGE("page"),
    COUNTRY_ONLY("cnt"),
    UNKNOWN(""),
	LANGUAGE("lang");
    
    private String code;
    
    private TmbSearchKey(String code) {
        this.code = code;
    }
	
	public String code() {
		return code;
	}
	
	/**
	 * The match is case-sensitive. Any unmatched code, null included, yields UNKNOWN rather than
	 * null.
	 */
	public static TmbSearchKey getKey(String code) {
		for(TmbSearchKey k : TmbSearchKey.values()) {
			if(k.code().equals(code))
				return k;
		}
		return UNKNOWN;
	}

}
