/*
 * Shows a location's name, address and distance in one IconTextArrow, and hides it when there is
 * nothing to show. Taps go to an OnTmbLocClickListener found in the bound Data. The arrow is
 * hidden when the location's GPS position is not found.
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
import com.branerex.view.listener.OnTmbLocClickListener;
import com.branerex.view.listener.OnTmbPeriodsClickListener;
import com.branerex.view.listview.itemtype.LocDetailItem;

public class TmbLocDetailAddr extends LinearLayout implements ItemView {

    private IconTextArrow mLocationText;

    private OnTmbPeriodsClickListener mOnTmbPeriodsClickListener;

    private OnTmbLocClickListener mOnTmbLocClickListener;

    private TmbLoc mTmbLoc;

    public TmbLocDetailAddr(Context context) {
        this(context, null);
    }

    public TmbLocDetailAddr(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbLocDetailAddr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLocationText = (IconTextArrow) findViewById(R.id.loc_detail_addr_text);

        mLocationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a location is bound are ignored.
                if (mTmbLoc == null) {
                    return;
                }
                if (mOnTmbLocClickListener != null) {
                    mOnTmbLocClickListener.onClick(mTmbLoc);
                }
            }
        });
        // mTmbLoc is still null here, so the editor preview binds an empty location and the text
        // is hidden.
        if (isInEditMode()) {
            this.bindData(new Data(LocDetailItem.LOC, mTmbLoc, null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        // mObject may be null; then locString stays empty, the text is hidden and the arrow is
        // shown.
        TmbLoc loc = mTmbLoc = (TmbLoc) data.mObject;
        String locString = "";
        boolean gpsNotFound = false;
        if (mTmbLoc != null) {
            locString = mTmbLoc.name;
            // The distance is added only when there is an address. For example, name "Hall",
            // address "Main St" and distance "2 km" give "Hall\nMain St\n(2 km)".
            if (!mTmbLoc.addr.isEmpty()) {
                locString += "\n" + mTmbLoc.addr;
                String distanceString = TmbLoc.getDistanceTo(loc);
                if (distanceString.length() > 0) {
                    locString += String.format("\n(%s)", distanceString);
                }
            }
            gpsNotFound = mTmbLoc.gps().isNotFound();
        }

        if (locString.isEmpty()) {
            mLocationText.setVisibility(GONE);
        } else {
            mLocationText.setVisibility(VISIBLE);
        }
        mLocationText.setText(locString);
        mLocationText.setShowArrow(!gpsNotFound);

        mOnTmbLocClickListener = null;
        // The last matching listener wins; with none, taps do nothing.
        for (Object o : data.mListeners) {
            if (o instanceof OnTmbLocClickListener) {
                mOnTmbLocClickListener = (OnTmbLocClickListener) o;
            }
        }
    }
}
