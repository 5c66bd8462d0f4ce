/*
 * Passes clicks on a page detail screen to a shared TmbObjClick built with the given connection.
 * Like, dislike, comment and share are tagged "page".
 */
package com.branerex.helper.click;

import com.branerex.activity.TmbActivity;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;

public class PageDetailClick {
    private static int sID = 0;
    /**
     * The static counter gives each instance its own logger name suffix.
     */
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);

    private TmbActivity mActivity;
    private TmbObjClick mTmbObjClick;

    public PageDetailClick(TmbActivity activity, TmbConnection connection) {
        mActivity = activity;
        mTmbObjClick = new TmbObjClick(activity, connection);
    }

    public void pageBanner(TmbUsr usr) {
        // The page's user is opened as a banner with an empty tag.
        mTmbObjClick.banner(usr, "");
    }

    public void event(TmbEvent event) {
        mTmbObjClick.viewDetail(event);
    }

    public void like(TmbObj place, boolean isSelected) {
        mTmbObjClick.like(place, isSelected, "page");
    }

    public void dislike(TmbObj place, boolean isSelected) {
        mTmbObjClick.dislike(place, isSelected, "page");
    }

    public void comment(TmbObj place) {
        mTmbObjClick.comment(place, "page");
    }

    public void share(TmbObj place) {
        mTmbObjClick.share(place, "page");
    }

    public void contact(TmbObj place) {
        mTmbObjClick.contact(place);
    }

    public void readMore() {
        // Only records a tracking event with "click", "detail" and "page"; nothing is opened or
        // loaded here.
        TmbGATracker.trackEvent(mActivity, "click", "detail", "page");
    }
}
