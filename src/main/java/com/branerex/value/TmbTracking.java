/*
 * String constants for tracking, grouped by prefix into categories (CAT_), actions (ACT_) and
 * labels (LBL_). Only the naming keeps the groups apart. Every constant is a plain String, so
 * nothing stops a label being passed where a category is expected.
 */
package com.branerex.value;

public interface TmbTracking {

    public static final String CAT_CLICK = "click";
    public static final String CAT_CATEGORY = "category";
    public static final String CAT_PUSH = "push";
    public static final String CAT_TRXN = "trxn";

    /**
     * ACT_BASIC and ACT_ADVANCE carry the same strings as TmbQueryValue.REF_BASIC and REF_ADVANCE,
     * but they are separate constants.
     */
    public static final String ACT_BOOKMARK = "bookmark";
    public static final String ACT_DONE = "done";
    public static final String ACT_MENU = "menu";
    public static final String ACT_LOCATE = "locate";
    public static final String ACT_NEARBY = "nearby";
    public static final String ACT_BASIC = "basic";
    public static final String ACT_ADVANCE = "advance";
    public static final String ACT_DETAIL = "detail";
    public static final String ACT_CART = "cart";
    public static final String ACT_CHECK_IN = "checkin";

    public static final String ACT_RATE_GOOD = "rate_good";
    public static final String ACT_RATE_BAD = "rate_bad";
    public static final String ACT_RATE_LATER = "rate_later";

    public static final String ACT_LIKE = "like";
    public static final String ACT_DISLIKE = "dislike";

    public static final String ACT_SHARE = "share";
    public static final String ACT_TOKEN_O = "token_o";
    public static final String ACT_TOKEN_X = "token_x";
    public static final String ACT_DISALLOW = "disallow";
    public static final String ACT_ALLOW = "allow";

    /**
     * Several labels repeat values from TmbValue (home, welcome, event, search, page, blog, tix
     * and setting) as independent constants. Editing one does not change the other, so keep the
     * two in step by hand if they must match.
     */
    public static final String LBL_HOME = "home";
    public static final String LBL_WELCOME = "welcome";
    public static final String LBL_EVENT = "event";
    public static final String LBL_SEARCH = "search";
    public static final String LBL_PAGE = "page";
    public static final String LBL_BLOG = "blog";
    public static final String LBL_TIX = "tix";
    public static final String LBL_SETTING = "setting";

    public static final String LBL_MAP = "map";
    public static final String LBL_NAV = "nav";

    public static final String LBL_PROMPT = "prompt";
    public static final String LBL_LAUNCH = "launch";

    public static final String LBL_SWIPE = "swipe";
    public static final String LBL_UPDATE = "update";

}
