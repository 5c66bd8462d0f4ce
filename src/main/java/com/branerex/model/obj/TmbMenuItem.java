package com.branerex.model.obj;

import android.content.Context;

import com.branerex.model.TmbConfig;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbUrl;
import com.branerex.model.TmbUrl.Screen;
import com.branerex.model.util.TmbJSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * TmbMenuItem
 * 
 * Item basic value
 * 
 *
 */
public class TmbMenuItem {
    
    private String mtxt;
    
    private TmbUrl mtmbUrl;
    
    /**
     * default value for the menu
     */
    public static List<TmbMenuItem> getDefaultValues() {
        return Arrays.asList(getHome(), getSearch(), getFeature(), getSale(), getPage(), getMore());
    }
    
    /**
     * config first menu item
     */
    public static TmbMenuItem getHome() {
        return new TmbMenuItem("menu_home", getPrefix() + "/");
    }
    
    /**
     * config second menu item
     */
    public static TmbMenuItem getSearch() {
        return new TmbMenuItem("menu_search", getPrefix() + Screen.SEARCH_BASIC.path);
    }
    
    /**
     * config third menu item
     */
    public static TmbMenuItem getFeature() {
        return new TmbMenuItem("menu_spec", getPrefix() + Screen.PUSH.path);
    }
    
    /**
     * config fourth menu item
     */
    public static TmbMenuItem getSale() {
        return new TmbMenuItem("menu_sale", getPrefix() + Screen.TICKETING.path);
    }

    /**
     *  config fifth menu item
     */
    public static TmbMenuItem getPage() {
        return new TmbMenuItem("menu_page", getPrefix() + Screen.PAGE.path);
    }

    /**
     *  config sixth menu item
     */
    public static TmbMenuItem getMore() {
        return new TmbMenuItem("menu_more", getPrefix() + Screen.MORE.path);
    }
    
    /**
     * Hong Kong gets no prefix; other cities give "/rg" or "/rg/city", leaving out null parts.
     */
    public static String getPrefix() {
        TmbCity c = TmbCity.getCurrentCity();
        boolean isHk = c.isHk();

        String c_rg = isHk? "" : (c.rg == null ? "": "/" + c.rg);
        String c_ct = isHk? "" : (c.city == null ? "" : "/" + c.city);

        return c_rg + c_ct;
    }
    
    /**
     *  checks whether a menu item (except the last one) opens ticketing
     */
    public static Boolean hasTicketing() {
        List<TmbMenuItem> menus = getAllMenu();
        for(int i=0; i < menus.size()-1; i++){
            TmbMenuItem item = menus.get(i);
            if(Screen.TICKETING == item.getScreen()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Retrieves all the menu contents
     */
    public static List<TmbMenuItem> getAllMenu() {
        if(TmbConfig.get().menus != null ){
            return TmbConfig.get().menus;
        }
        return getDefaultValues();
    }
    
    /**
     *  generate the object
     */
    public TmbMenuItem(String mtxt, String path) {
        this.mtxt = mtxt;
        this.mtmbUrl = new TmbUrl(path);
    }
    
    /**
     *  Creates the menu from json
     */
    public static List<TmbMenuItem> newMenusFromJson(TmbJSON json){
        if(json.object() instanceof JSONArray){
            int menu_length = ((JSONArray) json.object()).length();
            List<TmbMenuItem> menus = new ArrayList<TmbMenuItem>();
            for (int i = 0; i < menu_length; i++) {
                TmbJSON item = json.jsonAtIndex(i);
                TmbMenuItem menu = new TmbMenuItem(item.stringWithPathString("txt"), item.stringWithPathString("url"));
                menus.add(menu);
            }
            if (menus.size() > 0) {
                return menus;
            }
        }
        return null;
    }
    
    /**
     * Get pack from this tablist item url
     * @return
     */
    public TmbPack getPack() {
        return  TmbPack.initWithTmbUrl(this.mtmbUrl);
    }
    
    /**
     *  get the screen of the urller from tmb tablist url
     */
    public Screen getScreen() {
        return mtmbUrl.nativeScreen;
    }

    /**
     *  get the text of the urller from tmb tablist mtmburl
     */
    public String getTitle(Context context) {
        int resID = context.getResources().getIdentifier(this.mtxt, "string", context.getPackageName());
        String title = resID == 0 ? mtxt: context.getResources().getString(resID);
        title = title == null ? mtxt: title;
        return title; 
    }
    
    /**
     *  Check if item is same
     */
    public Boolean isSameMenu(TmbMenuItem item) {
        Boolean isSame = false;
        if (item != null) {
            if(item.getScreen() == this.getScreen()){
                isSame = true;
            }
        }
        return isSame;
    }
    
}
