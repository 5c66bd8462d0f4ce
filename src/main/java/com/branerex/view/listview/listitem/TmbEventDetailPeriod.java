/*
 * Shows one location of an event with its time periods: a time line listing the periods' texts and
 * a location line with name, address and distance, divided by a separator. bindData takes a map
 * entry whose key is the TmbLoc and whose value is its period list, stores both in fields, builds
 * the two texts and hides any line that would be empty. It also picks the listeners out of
 * data.mListeners. The click handlers set in onFinishInflate read those fields at tap time, so
 * they report what the latest bind stored, and they do nothing while the field or its listener is
 * null.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.model.TmbPeriod;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.view.IconTextArrow;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.OnTmbLocClickListener;
import com.branerex.view.listener.OnTmbPeriodsClickListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

public class TmbEventDetailPeriod extends LinearLayout implements ItemView {

    private IconTextArrow mTimeText;
    private IconTextArrow mLocationText;
    private View mSeparator;

    private OnTmbPeriodsClickListener mOnTmbPeriodsClickListener;
    private OnTmbLocClickListener mOnTmbLocClickListener;

    /**
     * Set by each bindData from the entry; read later by the click handlers.
     */
    private TmbLoc mTmbLoc;
    private ArrayList<TmbPeriod> mPeriods;

    public TmbEventDetailPeriod(Context context) {
        this(context, null);
    }


    public TmbEventDetailPeriod(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TmbEventDetailPeriod(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTimeText = (IconTextArrow) findViewById(R.id.event_detail_period_time_text);
        mLocationText = (IconTextArrow) findViewById(R.id.event_detail_period_loc_text);
        mSeparator = findViewById(R.id.event_detail_period_separator);

        mTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to report until a bind has stored a period list.
                if (mPeriods == null) {
                    return;
                }

                if (mOnTmbPeriodsClickListener != null) {
                    mOnTmbPeriodsClickListener.onClick(mPeriods);
                }
            }
        });
        mLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTmbLoc == null) {
                    return;
                }

                if (mOnTmbLocClickListener != null) {
                    mOnTmbLocClickListener.onClick(mTmbLoc);
                }
            }
        });

        if (isInEditMode()) {
            ArrayList<TmbPeriod> temp = TmbEvent.eventForTesting().prs;
            // The test entry keys the periods by the first period's location, so the test event
            // needs at least one period.
            Map.Entry<TmbLoc, ArrayList<TmbPeriod>> testData = new AbstractMap.SimpleEntry<TmbLoc, ArrayList<TmbPeriod>>(temp.get(0).loc, temp);
            bindData(new Data(EventDetailItem.PERIOD, testData, null), null);
        }
    }


    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        boolean isNotFound = false;
        String locationString = "";
        // The cast checks only Map.Entry; the key and value types are not checked at runtime.
        Map.Entry<TmbLoc, ArrayList<TmbPeriod>> locPeriods = (Map.Entry<TmbLoc, ArrayList<TmbPeriod>>) data.mObject;

        ArrayList<String> timeList = new ArrayList<>();
        mTmbLoc = locPeriods.getKey();
        mPeriods = locPeriods.getValue();

        // If either the key or the value is null, both texts stay empty, so both lines and the
        // separator end up hidden.
        if (mPeriods != null && mTmbLoc != null) {
            for (int i = 0; i < mPeriods.size(); i++) {
                TmbPeriod period = mPeriods.get(i);
                // Periods with empty text are skipped, so they add no blank lines to the joined
                // text.
                if (period.txt.length() > 0) {
                    timeList.add(period.txt);
                }
            }

            locationString = mTmbLoc.name;

            // The distance is looked up only when there is an address. For example, name Hall,
            // address 1 Main St and distance 2 km give three lines: Hall, 1 Main St, (2 km).
            if (!mTmbLoc.addr.isEmpty()) {
                locationString += "\n" + mTmbLoc.addr;

                final String toDistance = TmbLoc.getDistanceTo(mTmbLoc);
                if (toDistance.length() > 0) {
                    locationString += String.format("\n(%s)", toDistance);
                }
            }

            // A location whose GPS reports not found hides the location arrow below.
            isNotFound = mTmbLoc.gps().isNotFound();
        }

        if (timeList.isEmpty()) {
            mTimeText.setVisibility(View.GONE);
        } else {
            mTimeText.setVisibility(View.VISIBLE);
        }

        if (locationString.isEmpty()) {
            mLocationText.setVisibility(View.GONE);
        } else {
            mLocationText.setVisibility(View.VISIBLE);
        }

        // The separator shows only when both lines are visible, which depends on the visibility
        // set just above.
        if (mTimeText.getVisibility() == View.GONE || mLocationText.getVisibility() == View.GONE) {
            mSeparator.setVisibility(View.GONE);
        } else {
            mSeparator.setVisibility(View.VISIBLE);
        }

        // Two period texts a and b are shown as "a," and "b" on separate lines.
        mTimeText.setText(TextUtils.join(",\n", timeList));
        mLocationText.setText(locationString);
        mLocationText.setShowArrow(!isNotFound);

        // Cleared before scanning so a listener from a previous bind is not kept. The last
        // matching listener of each type wins, and because of the else-if, an object implementing
        // both interfaces is taken only as a periods listener.
        mOnTmbPeriodsClickListener = null;
        mOnTmbLocClickListener = null;

        for (Object listener : data.mListeners) {
            if (listener instanceof OnTmbPeriodsClickListener) {
                mOnTmbPeriodsClickListener = (OnTmbPeriodsClickListener) listener;
            } else if (listener instanceof OnTmbLocClickListener) {
                mOnTmbLocClickListener = (OnTmbLocClickListener) listener;
            }
        }
    }
}
