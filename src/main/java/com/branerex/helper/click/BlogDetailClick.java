/*
 * Passes clicks on a blog detail screen to a shared TmbObjClick built without a connection.
 * Comments and shares are tagged "blog".
 */
package com.branerex.helper.click;

import com.branerex.activity.TmbActivity;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.util.TmbLogger;

public class BlogDetailClick {
    /**
     * This counter is shared by all instances, so each logger gets its own name, such as
     * BlogDetailClick0, then BlogDetailClick1.
     */
    private static int sID = 0;
    private int mId = sID++;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + mId);

    private TmbActivity mActivity;

    private TmbObjClick mTmbObjClick;

    public BlogDetailClick(TmbActivity activity) {
        mActivity = activity;
        mTmbObjClick = new TmbObjClick(activity, null);
    }

    public void blog(TmbBlog blog) {
        mTmbObjClick.viewDetail(blog);
    }

    public void event(TmbEvent event) {
        mTmbObjClick.viewDetail(event);
    }

    public void viewUserDetail(TmbObj obj) {
        mTmbObjClick.viewUserDetail(obj);
    }

    public void comment(TmbObj obj) {
        mTmbObjClick.comment(obj, "blog");
    }

    public void share(TmbObj obj) {
        mTmbObjClick.share(obj, "blog");
    }

    public void relatedEvent(TmbObj place) {
        mTmbObjClick.relatedEvent(place);
    }
}
