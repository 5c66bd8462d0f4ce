/*
 * Maps a fragment to the menu resource it inflates through a fixed chain of instanceof checks.
 * TmbMainAppConfig.init puts an instance into the static holder that BaseFragment reads, so a
 * subclass that overrides getMenuRes can be set there to change the menus.
 */
package com.branerex.factory;

import androidx.fragment.app.Fragment;

import com.branerex.app.R;
import com.branerex.enums.WebViewFragmentMode;
import com.branerex.fragment.TmbBookmarkedSearchFragment;
import com.branerex.fragment.TmbEventDetailTicketingFragment;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbMapFragment;
import com.branerex.fragment.TmbPageListFragment;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.TmbTixFragment;
import com.branerex.fragment.request.TmbBlogDetailFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbLocDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.fragment.tab.TmbTicketingTabFragment;
import com.branerex.fragment.web.WebViewFragment;

/**
 * Picks the options menu a fragment inflates (BaseFragment.onCreateOptionsMenu); -1 means none.
 */
public class MenuFactory {

    public int getMenuRes(Fragment f) {
        // Stays -1 for any fragment not listed below, and for null, since instanceof is false for
        // null.
        int menuId = -1;

        // Checks run top to bottom and the first match wins, so a fragment that extends two listed
        // classes gets the menu of the earlier one, and a subclass added below its parent class
        // would never be reached.
        if (f instanceof TmbBlogDetailFragment) {
            menuId = R.menu.blog_detail;
        } else if (f instanceof TmbEventDetailFragment) {
            menuId = R.menu.event_detail;
        } else if (f instanceof TmbHomeFragment) {
            menuId = R.menu.home;
        } else if (f instanceof TmbMapFragment) {
            menuId = R.menu.map;
        } else if (f instanceof TmbPageDetailFragment) {
            menuId = R.menu.page_details;
        } else if (f instanceof TmbPageListFragment) {
            menuId = R.menu.page_list;
        } else if (f instanceof TmbSearchFragment) {
            menuId = R.menu.search;
        } else if (f instanceof TmbTicketingTabFragment) {
            menuId = R.menu.ticketing_tab;
        } else if (f instanceof TmbTitleResultFragment) {
            menuId = R.menu.title_result;
        } else if (f instanceof WebViewFragment) {
            // Only NORMAL web pages get the web menu; other modes show no menu.
            if (((WebViewFragment) f).getMode() == WebViewFragmentMode.NORMAL) {
                menuId = R.menu.web;
            }
        } else if (f instanceof TmbTixFragment) {
            menuId = R.menu.tix;
        } else if (f instanceof TmbLocDetailFragment) {
            menuId = R.menu.loc_detail;
        } else if (f instanceof TmbBookmarkedSearchFragment) {
            menuId = R.menu.bookmarked_search;
        } else if (f instanceof TmbEventDetailTicketingFragment) {
            menuId = R.menu.event_detail_ticketing;
        }
        return menuId;
    }

    /**
     * Holds the factory BaseFragment uses; it starts as this one.
     */
    public static class Instance {
        /**
         * Starting with a default means get returns a factory even before TmbMainAppConfig.init
         * runs, and stays non-null unless set is passed null.
         */
        private static MenuFactory sInstance = new MenuFactory();

        /**
         * Every later call to get returns the new factory.
         */
        public static void set(MenuFactory aInstance) {
            sInstance = aInstance;
        }

        public static MenuFactory get() {
            return sInstance;
        }
    }
}
