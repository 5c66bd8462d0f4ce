/*
 * Maps each menu entry to a label string resource, a TmbUrl.Screen and the Fragment class that
 * shows it. name(Context) looks the label up from resources on each call, so it follows the
 * current locale, and getMenuItem reverses the mapping from a Fragment class.
 */
package com.branerex.enums;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.branerex.foundation.R;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbMoreFragment;
import com.branerex.fragment.TmbPageListFragment;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.request.TmbTicketingCatFragment;
import com.branerex.fragment.tab.TmbFeatureTabFragment;
import com.branerex.model.TmbUrl;

public enum TmbMenuItem {
	HOME(R.string.menu_home, TmbUrl.Screen.HOME, TmbHomeFragment.class),
	SEARCH(R.string.menu_search,TmbUrl.Screen.SEARCH_BASIC,TmbSearchFragment.class),
	FEATURE(R.string.menu_spec, TmbUrl.Screen.FEATURE, TmbFeatureTabFragment.class),
	TICKET_MENU(R.string.menu_tix,TmbUrl.Screen.TICKETING,TmbTicketingCatFragment.class),
	PAGE(R.string.menu_page,TmbUrl.Screen.PAGE,TmbPageListFragment.class),
	MORE(R.string.menu_more,TmbUrl.Screen.MORE,TmbMoreFragment.class);
	private int mNameResId;
	private Class<? extends Fragment> mFragmentClass;
	private TmbUrl.Screen mScreen;
	/**
	 * The constructor stores the three values once, and there are no setters, so each entry's
	 * mapping is fixed.
	 */
	private TmbMenuItem(int mNameResId, TmbUrl.Screen mScreen, Class<? extends Fragment> mFragmentClass) {
		this.mNameResId = mNameResId;
		this.mScreen = mScreen;
		this.mFragmentClass = mFragmentClass;
	}
	
	public String name(Context context) {
		return context.getResources().getString(this.mNameResId);
	}
	
    public TmbUrl.Screen screen() {
        return this.mScreen;
    }
    
    public Class<? extends Fragment> getFragmentClass() {
       return this.mFragmentClass;
    }
    
    /**
     * Uses Class.equals, so a subclass of a listed Fragment does not match. It returns null for an
     * unlisted class or a null argument, so callers must check the result.
     */
    public static TmbMenuItem getMenuItem(Class fragmentClass) {
    	for(TmbMenuItem item : TmbMenuItem.values()) {
    		if(item.getFragmentClass().equals(fragmentClass))
    			return item;
    	}
    	return null;
    }
}
