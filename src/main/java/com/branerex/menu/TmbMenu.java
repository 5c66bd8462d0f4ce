/*
 * Abstract base for the app's menus. Subclasses supply visibility, the view, refresh, the current
 * item and access to the controller, and back and isFixed are built on those methods. The class
 * also holds string keys that name menu entries, search filters and dynamic types.
 */
package com.branerex.menu;

import android.view.View;

import com.branerex.model.obj.TmbMenuItem;

public abstract class TmbMenu {
    public static final String MENU_HOME = "home";
    public static final String MENU_LOGIN = "login";
    public static final String MENU_LOGOUT = "logout";
    public static final String MENU_SETTING = "setting";
    public static final String MENU_POP = "pop";
    public static final String MENU_FRESH = "fresh";
    public static final String MENU_NOW = "now";
    public static final String MENU_TONITE = "tonite";
    public static final String MENU_WKEND = "wkend";
    public static final String MENU_MORE = "more";
    public static final String MENU_RESULT = "result";
    public static final String MENU_WEB = "web";
    public static final String MENU_HOLIDAY = "holiday";
    public static final String MENU_SEARCH = "search";
    public static final String MENU_TIX = "tix";
    public static final String MENU_SEARCH_ADV = "advance";
    public static final String MENU_TODAY_WALKIN = "today_walkin";
    public static final String MENU_EVENT = "event";
    public static final String MENU_BOOKMARK = "bookmark";
    public static final String MENU_CONTACT = "contact";
    public static final String MENU_PUSH = "push";
    public static final String MENU_SHARE = "share";
    public static final String MENU_NOW_NEARBY = "now_nearby";
    public static final String MENU_PAGE = "page";

    public static final String MENU_KEYWORD = "keyword";
    public static final String MENU_CAT = "cat";
    public static final String MENU_TIME = "time";
    public static final String MENU_LOC = "loc";
    public static final String MENU_FEATURE = "feature";
    /**
     * These dynamic-type keys reuse the values of MENU_SEARCH, MENU_EVENT and MENU_TIX, so
     * comparing strings cannot tell a dynamic type from the menu key with the same value.
     */
    public static final String DYN_TYPE_SEARCH = "search";
    public static final String DYN_TYPE_EVENT = "event";
    public static final String DYN_TYPE_TIX = "tix";

    abstract public boolean isShowing();
    abstract public void refresh();
    abstract public View getView();
    abstract public boolean hide(boolean smoothScroll);
    abstract public void toggle();
    abstract public void setCurrentItem(TmbMenuItem tmbMenuItem);
    abstract public TmbMenuController getMenuController();
    private void reset(boolean quickHide) {

    }
    protected void reset() {
        reset(false);
    }

    /**
     * Returns whatever the subclass's hide returns, so for TmbFixedMenu it is always false.
     */
    public boolean back() {
        return hide(true);
    }

    /**
     * The check uses the runtime class, so any subclass of TmbFixedMenu also counts as fixed.
     */
    public boolean isFixed() {
        return (this instanceof TmbFixedMenu);
    }
}
