/*
 * Handles banner taps on a message screen.
 */
package com.branerex.helper.click;

import com.branerex.activity.TmbActivity;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbPack;
import com.branerex.util.TmbLogger;

public class MessageClick {

    private static int sID = 0;
    /**
     * The static counter gives each instance its own logger name suffix.
     */
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);

    private TmbActivity mActivity;

    private TmbObjClick mTmbObjClick;

    public MessageClick(TmbActivity activity) {
        mActivity = activity;
        mTmbObjClick = new TmbObjClick(activity, null);
    }

    public void headerBanner(Object obj) {
        // A TmbObj opens as a banner with an empty tag. A TmbCover with a non-empty image opens a
        // pack built from that image URL, with the cover text as its caption. A cover without an
        // image, or any other type, does nothing.
        if (obj instanceof TmbObj) {
            mTmbObjClick.banner((TmbObj) obj, "");
        } else if (obj instanceof TmbCover) {
            TmbCover cov = (TmbCover) obj;
            if (cov.img.length() > 0) {
                TmbPack pack = TmbPack.initWithUrl(new TmbUrl(cov.img), cov.txt, null);
                TmbScreenManager.pushFragment(mActivity, pack);
            }
        }
    }
}
