/*
 * Handles taps on a result screen. It opens covers, event details, or the screen reached through
 * TmbMainAppManager.openHKMovie.
 */
package com.branerex.helper.click;

import com.branerex.activity.TmbActivity;
import com.branerex.manager.TmbMainAppManager;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.util.TmbLogger;

public class ResultClick {
    private static int sID = 0;
    /**
     * The static counter gives each instance its own logger name suffix.
     */
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);

    private TmbActivity mActivity;

    private TmbObjClick mTmbObjClick;

    public ResultClick(TmbActivity activity) {
        mActivity = activity;
        // Built without a connection, since only event details are opened through it.
        mTmbObjClick = new TmbObjClick(activity, null);
    }

    public void cover(TmbCover cover) {
        // A null cover is ignored; otherwise it is pushed as a screen.
        if (cover != null) {
            TmbScreenManager.pushFragment(mActivity, cover);
        }
    }

    public void event(TmbEvent event) {
        mTmbObjClick.viewDetail(event);
    }

    public void hkMovie() {
        TmbMainAppManager.openHKMovie(mActivity);
    }
}
