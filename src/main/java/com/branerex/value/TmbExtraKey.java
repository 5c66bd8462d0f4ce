/*
 * Shared string keys held as constants. The interface declares no methods, so classes reach each
 * key as TmbExtraKey.NAME or by implementing it.
 */
package com.branerex.value;

public interface TmbExtraKey {
    public static final String PAGE_OBJ = "page_obj";

    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_MODE = "mode";
    public static final String KEY_HTML_URL = "api_url";
    public static final String KEY_HTML = "html";
    public static final String KEY_URL = "url";
    public static final String KEY_PARA = "p";
    public static final String KEY_PUSH = "pushForLink";
    public static final String KEY_GPS = "gps";
    public static final String KEY_TITLE = "title";
    
    /**
     * Unlike the plain keys above, these two values are path-like and begin with /tmb/.
     */
    public static final String EXTRA_EID = "/tmb/eid";
    public static final String EXTRA_LOGIN = "/tmb/login";
    public static final String TIX = "tix";
}
