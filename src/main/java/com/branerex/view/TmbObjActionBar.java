/*
 * Shows like, dislike, comment and share buttons for one bound TmbObj, each switched on or off by
 * a styleable boolean that defaults to visible. A single click handler serves all four buttons.
 * Like and dislike first change the bound object's vote and counters in place and redraw through
 * refresh, then report the new state to the listener. Comment and share only forward the object.
 * Clicks do nothing until bindTmbObj and setTmbObjActionListener have both been called, because
 * the handler returns while either is null.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TmbObj;
import com.branerex.util.AppUtils;
import com.branerex.view.listener.TmbObjActionListener;

/**
 * The layout that contain all actions for a TmbObj.
 */
public class TmbObjActionBar extends RelativeLayout {
    /**
     * Kept for AppUtils.smartNumber when refresh formats the counts.
     */
    private Context mContext;
    /**
     * Bound object whose like flag has three states: null for no vote, true for liked, false for
     * disliked; clicks change its counters directly.
     */
    private TmbObj mTmbObj;
    private TmbObjActionListener mTmbObjActionListener;
    
    private TmbObjActionBarItem mLike;
    private TmbObjActionBarItem mDislike;
    private TmbObjActionBarItem mComment;
    private TmbObjActionBarItem mShare;
    
    public TmbObjActionBar(Context context) {
        this(context, null);
    }

    public TmbObjActionBar(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbObjActionBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TmbObjActionBar);
        // Styleable indices: 0 = comment, 1 = dislike, 2 = like, 3 = share
        final boolean like = a.getBoolean(2, true);
        final boolean dislike = a.getBoolean(1, true);
        final boolean comment = a.getBoolean(0, true);
        final boolean share = a.getBoolean(3, true);
        a.recycle();
        
        inflate(context, R.layout.tmb_obj_actionbar_elem, this);
        mLike = (TmbObjActionBarItem) findViewById(R.id.tmbObj_like);
        mDislike = (TmbObjActionBarItem) findViewById(R.id.tmbObj_dislike);
        mComment = (TmbObjActionBarItem) findViewById(R.id.tmbObj_comment);
        mShare = (TmbObjActionBarItem) findViewById(R.id.tmbObj_share);
        
        // GONE takes the button out of the layout, so a hidden action leaves no empty slot.
        mLike.setVisibility(like ? View.VISIBLE : View.GONE);
        mDislike.setVisibility(dislike ? View.VISIBLE : View.GONE);
        mComment.setVisibility(comment ? View.VISIBLE : View.GONE);
        mShare.setVisibility(share ? View.VISIBLE : View.GONE);
        
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Returning here also skips the local toggle, so without a listener neither the
                // counts nor the checked states change.
                if (mTmbObj == null || mTmbObjActionListener == null) {
                    return;
                }
                
                final int id = v.getId();
                switch (id) {
                case R.id.tmbObj_like:
                    clickLike();
                    
                    // Read after clickLike has already changed the object, so this is the new
                    // state: from no vote the flag becomes true and checked is true; a second
                    // click clears it to null and checked is false.
                    boolean checked = mTmbObj.like == null || !mTmbObj.like ? false : true;
                    mTmbObjActionListener.onLike(mTmbObj, checked);
                    break;
                case R.id.tmbObj_dislike:
                    clickDislike();
                    
                    // Checked only when the vote is now false, that is a dislike; null or true
                    // both give false.
                    checked = mTmbObj.like == null || mTmbObj.like ? false : true;
                    mTmbObjActionListener.onDislike(mTmbObj, checked);
                    break;
                case R.id.tmbObj_comment:
                    mTmbObjActionListener.onComment(mTmbObj);
                    break;
                case R.id.tmbObj_share:
                    mTmbObjActionListener.onShare(mTmbObj);
                    break;
                }
            }
        };
        
        mLike.setOnClickListener(onClick);
        mDislike.setOnClickListener(onClick);
        mComment.setOnClickListener(onClick);
        mShare.setOnClickListener(onClick);
    }
    
    private void refresh() {
        if (mTmbObj == null) {
            return;
        }
        
        final int likeCnt = mTmbObj.cnt_like;
        final int dislikeCnt = mTmbObj.cnt_dislike;
        final int msgCnt = mTmbObj.cnt_msg;
        
        final Boolean like = mTmbObj.like;
        // isLiked is true only for TRUE and isDisliked only for FALSE, so a null vote leaves both
        // buttons unchecked.
        final boolean isLiked = like == null ? false : mTmbObj.like ? true : false;
        final boolean isDisliked = like == null ? false : mTmbObj.like ? false : true;
        
        // Only like, dislike and comment get counts; the share button's text is left as it is.
        mLike.setText(AppUtils.smartNumber(mContext, likeCnt));
        mDislike.setText(AppUtils.smartNumber(mContext, dislikeCnt));
        mComment.setText(AppUtils.smartNumber(mContext, msgCnt));
        
        mLike.setChecked(isLiked);
        mDislike.setChecked(isDisliked);
    }

    private void clickLike() {
        if (mTmbObj == null) {
            return;
        }

        // The button's checked state, set by the last refresh, stands for the current vote, so
        // object and buttons must be in step through bindTmbObj. Example: cnt_like 5, cnt_dislike
        // 3, like false; clicking like gives 6 and 2 and like true.
        if (mLike.isChecked()) {
            mTmbObj.cnt_like--;
            mTmbObj.like = null;
        } else {
            mTmbObj.cnt_like++;
            if (mDislike.isChecked()) {
                mTmbObj.cnt_dislike--;
            }
            mTmbObj.like = true;
        }
        refresh();
    }
    
    private void clickDislike() {
        if (mTmbObj == null) {
            return;
        }
   
        // Mirrors clickLike: unchecking removes one dislike and clears the vote, checking adds one
        // and takes back an existing like.
        if (mDislike.isChecked()) {
            mTmbObj.cnt_dislike--;
            mTmbObj.like = null;
        } else {
            mTmbObj.cnt_dislike++;
            if (mLike.isChecked()) {
                mTmbObj.cnt_like--;
            }
            mTmbObj.like = false;
        }
        refresh();
    }
    
    /**
     * Keeps a reference, so later clicks change the caller's object; refresh then syncs the texts
     * and checked states.
     */
    public void bindTmbObj(TmbObj tmbObj) {
        mTmbObj = tmbObj;
        refresh();
    }
    
    public void setTmbObjActionListener(TmbObjActionListener listener) {
        mTmbObjActionListener = listener;
    }
}
