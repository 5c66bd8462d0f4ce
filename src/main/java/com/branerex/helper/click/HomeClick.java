/*
 * Handles taps on the home screen. Search, ticketing, cover and block taps push screens through
 * TmbScreenManager. Keyword, nearby and date taps build searches or results for
 * TmbMainScreenManager. Object actions go to a shared TmbObjClick tagged "home".
 */
package com.branerex.helper.click;

import com.branerex.activity.TmbActivity;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.TmbNearbyManager;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlock;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.LocManager;
import com.branerex.util.PermissionUtils;
import com.branerex.util.TmbLogger;
import com.branerex.view.OKAlertView;

import java.util.Date;

public class HomeClick {
    private static int sID = 0;
    /**
     * The static counter gives each instance its own logger name suffix.
     */
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);

    private TmbActivity mActivity;
    private TmbObjClick mTmbObjClick;

    public HomeClick(TmbActivity activity, TmbConnection connection) {
        mActivity = activity;
        mTmbObjClick = new TmbObjClick(activity, connection);
    }

    public void search() {
        // The saved "/usr/search/adv" user preference picks the search screen: true opens advanced
        // search, false opens basic.
        boolean isAdvSearch = TmbUsr.userDefaultsBooleanForKey(mActivity, "/usr/search/adv");
        TmbUrl.Screen target = isAdvSearch ? TmbUrl.Screen.SEARCH_ADVANCE : TmbUrl.Screen.SEARCH_BASIC;
        TmbScreenManager.pushFragment(mActivity, target, "home");
    }

    public void nearby() {
        LocManager loc = LocManager.getSharedManager(mActivity, false);
        // The checks run in order: a missing GPS permission triggers a permission request, then
        // unavailable GPS shows an error alert. Only when both pass is a nearby search built.
        if (!PermissionUtils.checkGpsPermission(mActivity)) {
            PermissionUtils.requestGpsPermission(mActivity);
        } else if (!loc.isGPSAvailable()) {
            OKAlertView.showGPSErr(mActivity);
        } else {
            TmbSearch search = TmbNearbyManager.getInstance(mActivity).createNearbySearch();
            // If no nearby search can be created, nothing is pushed; its "ref" query value is set
            // to "now" so the source differs from the "home" keyword search.
            if (search != null) {
                search.replaceQueryKeyWithValue("ref", "now");
                TmbMainScreenManager.pushFragment(mActivity, search, false);
            }
        }
    }

    public void keywordSearch(String text) {
        // A null or empty keyword is ignored.
        if (text != null && text.length() > 0) {

            TmbSearch search = TmbSearch.searchWithKeyword(mActivity, text);
            search.replaceQueryKeyWithValue("ref", "home");
            TmbMainScreenManager.pushFragment(mActivity, search, false);
        }
    }

    public void date(Date date) {
        // A null date is ignored; otherwise a result screen for that date is pushed.
        if (date != null) {
            TmbMainScreenManager.pushResult(mActivity, date);
        }
    }

    public void event(TmbEvent event) {
        mTmbObjClick.viewDetail(event);
    }

    public void cover(TmbCover cover) {
        if (cover != null) {
            TmbScreenManager.pushFragment(mActivity, cover);
        }
    }

    public void bookmark(TmbObj place, boolean isSelected) {
        mTmbObjClick.bookmark(place, isSelected, "home");
    }

    public void like(TmbObj place, boolean isSelected) {
        mTmbObjClick.like(place, isSelected, "home");
    }

    public void dislike(TmbObj place, boolean isSelected) {
        mTmbObjClick.dislike(place, isSelected, "home");
    }

    public void comment(TmbObj place) {
        mTmbObjClick.comment(place, "home");
    }

    public void share(TmbObj place) {
        mTmbObjClick.share(place, "home");
    }

    public void cat(TmbCat cat) {
        mTmbObjClick.cat(cat, "home");
    }

    public void ticketing() {
        TmbScreenManager.pushFragment(mActivity, TmbUrl.Screen.TICKETING, "home");
    }

    public void blockButton(TmbBlock block) {
        if (block != null) {
            // Opens the block's URL; a null block is ignored.
            TmbScreenManager.pushFragment(mActivity, block.mUrl);
        }
    }

}
