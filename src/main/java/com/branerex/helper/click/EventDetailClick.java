/*
 * Passes clicks on an event detail screen to a shared TmbObjClick built with the given connection.
 * Bookmark, like, dislike, comment, share and category clicks are tagged "event". Only the
 * location click is handled here: it opens a map fragment in the host activity.
 */
package com.branerex.helper.click;

import android.support.v4.app.Fragment;

import com.branerex.activity.TmbActivity;
import com.branerex.fragment.MapFragment;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbCat;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.util.TmbLogger;

public class EventDetailClick {
    private static int sID = 0;
    /**
     * The static counter gives each instance its own logger name suffix.
     */
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);

    private TmbActivity mActivity;

    private TmbObjClick mTmbObjClick;

    public EventDetailClick(TmbActivity activity, TmbConnection connection) {
        mActivity = activity;
        mTmbObjClick = new TmbObjClick(activity, connection);
    }

    public void eventBanner(TmbEvent event) {
        // The banner is opened with an empty tag, unlike the "event" tag used by the other
        // actions.
        mTmbObjClick.banner(event, "");
    }

    public void event(TmbEvent event) {
        mTmbObjClick.viewDetail(event);
    }

    public void viewUserDetail(TmbObj obj) {
        mTmbObjClick.viewUserDetail(obj);
    }

    public void loc(TmbLoc loc) {
        // A null location, or one whose GPS is not found, opens nothing. Otherwise a map fragment
        // for the location is pushed, with false as the second argument.
        if (loc != null && !loc.gps().isNotFound()) {
            Fragment f = MapFragment.fragmentWithLoc(loc);
            mActivity.onFragment(f, false);
        }
    }

    public void bookmark(TmbObj place, boolean isSelected) {
        mTmbObjClick.bookmark(place, isSelected, "event");
    }

    public void like(TmbObj place, boolean isSelected) {
        mTmbObjClick.like(place, isSelected, "event");
    }

    public void dislike(TmbObj place, boolean isSelected) {
        mTmbObjClick.dislike(place, isSelected, "event");
    }

    public void comment(TmbObj place) {
        mTmbObjClick.comment(place, "event");
    }

    public void share(TmbObj place) {
        mTmbObjClick.share(place, "event");
    }

    public void contact(TmbObj place) {
        mTmbObjClick.contact(place);
    }

    public void relatedEvent(TmbObj place) {
        mTmbObjClick.relatedEvent(place);
    }

    public void cat(TmbCat cat) {
        mTmbObjClick.cat(cat, "event");
    }
}
