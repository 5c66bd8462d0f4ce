/*
 * A list event card with a thumbnail, a bookmark toggle and an action bar. Binding hands the event
 * to an event helper, sizes both the real and the default thumbnail to the event's cover ratio,
 * and picks the event click and object action listeners out of the data. A tap on the card reports
 * the event. A tap on the bookmark copies its checked state into the event and reports it through
 * the action listener.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.branerex.app.R;
import com.branerex.helper.view.TmbEventHelper;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.CheckableImageView;
import com.branerex.view.RelativeHeightImageView;
import com.branerex.view.TmbObjActionBar;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.OnTmbEventClickListener;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listview.itemtype.HomeItem;

public class TmbEventBlock extends RelativeLayout implements ItemView,
        View.OnClickListener {
    private RelativeHeightImageView mThumbnail;
    private RelativeHeightImageView mDefaultThumbnail;
    private TmbEventHelper mHelper;
    private CheckableImageView mBookmark;
    private TmbObjActionBar mActionBar;
    private TmbEvent mEvent;
    private OnTmbEventClickListener mOnTmbEventClickListener;
    private TmbObjActionListener mOnTmbObjActionListener;

    public TmbEventBlock(Context context) {
        this(context, null);
    }

    public TmbEventBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbEventBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = (RelativeHeightImageView) findViewById(R.id.event_thumbnail);
        mDefaultThumbnail = (RelativeHeightImageView) findViewById(R.id.event_thumbnail_default);
        mBookmark = (CheckableImageView) findViewById(R.id.event_bookmark);
        mActionBar = (TmbObjActionBar) findViewById(R.id.event_actionbar);
        
        setOnClickListener(this);
        mBookmark.setOnClickListener(this);
        
        mHelper = new TmbEventHelper(this);
        if (isInEditMode()) {
            bindData(new Data(HomeItem.EVENT, TmbEvent.eventForTesting(), null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        final TmbEvent event = (TmbEvent) data.mObject;
        mEvent = event;
        mHelper.bindData(event);
        // Both thumbnails take the same width-to-height ratio from the event, so they are sized
        // alike.
        mThumbnail.setWidthHeightRatio(event.coverWidthHeightRatio());
        mDefaultThumbnail.setWidthHeightRatio(event.coverWidthHeightRatio());

        // Both listeners are reset so ones from an earlier bind are not kept. One object may fill
        // both roles, and the last match of each type wins.
        mOnTmbEventClickListener = null;
        mOnTmbObjActionListener = null;
        for (Object l : data.mListeners) {
            if (l instanceof OnTmbEventClickListener) {
                mOnTmbEventClickListener = (OnTmbEventClickListener) l;
            }
            if (l instanceof TmbObjActionListener) {
                mOnTmbObjActionListener = (TmbObjActionListener) l;
            }
        }
        mActionBar.setTmbObjActionListener(mOnTmbObjActionListener);
    }
    
    @Override
    public void onClick(View v) {
        // Clicks before the first bind are ignored.
        if (mEvent == null) {
            return;
        }
        if (v == this) {
            if (mOnTmbEventClickListener != null) {
                mOnTmbEventClickListener.onClick(mEvent);
                return;
            }
        }
        if (v == mBookmark) {
            if (mOnTmbObjActionListener != null) {
                // The event's bm field is written directly, so the bound model keeps the new state
                // for later binds. This happens only when an action listener is present.
                final boolean bm = mBookmark.isChecked();
                mEvent.bm = bm;
                mOnTmbObjActionListener.onBookmark(mEvent, bm);
                return;
            }
        }
    }
}
