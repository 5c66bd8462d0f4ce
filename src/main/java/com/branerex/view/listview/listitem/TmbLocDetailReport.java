/*
 * Shows a single "report" row with an arrow for a location. Tapping it passes the bound TmbLoc to
 * whichever OnTmbReportClickListener bindData found in the item's listeners. Nothing happens on a
 * tap until bindData has supplied both the location and that listener.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TmbLoc;
import com.branerex.view.IconTextArrow;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.OnTmbReportClickListener;
import com.branerex.view.listview.itemtype.LocDetailItem;

public class TmbLocDetailReport extends LinearLayout implements ItemView {

    private IconTextArrow mLocationText;
    private TmbLoc mTmbLoc;
    private OnTmbReportClickListener mOnTmbReportClickListener;

    /**
     * Both shorter constructors chain into the three-argument one, which adds no setup; the child
     * views are looked up in onFinishInflate.
     */
    public TmbLocDetailReport(Context context) {
        this(context, null);
    }

    public TmbLocDetailReport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbLocDetailReport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLocationText = (IconTextArrow) findViewById(R.id.loc_detail_report_text);
        mLocationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are set only in bindData, so a tap before binding, or with no matching
                // listener, is ignored.
                if (mTmbLoc != null && mOnTmbReportClickListener != null) {
                    mOnTmbReportClickListener.onClick(mTmbLoc);
                }
            }
        });

        // In the layout editor, mTmbLoc is still null here. The preview therefore binds a Data
        // with a null object, which only sets the text and arrow.
        if (isInEditMode()) {
            Data data = new Data(LocDetailItem.LOC, mTmbLoc, null);
            bindData(data, null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {

        mTmbLoc = (TmbLoc) data.mObject;

        mLocationText.setVisibility(VISIBLE);
        mLocationText.setText(getContext().getString(R.string.opt_report));
        mLocationText.setShowArrow(true);

        // The listener is cleared before the scan, so a reused view drops the previous item's
        // listener. If several listeners match, the last one in the list wins.
        mOnTmbReportClickListener = null;

        for (Object mListener : data.mListeners) {
            if (mListener instanceof OnTmbReportClickListener) {
                mOnTmbReportClickListener = (OnTmbReportClickListener) mListener;
            }
        }
    }
}
