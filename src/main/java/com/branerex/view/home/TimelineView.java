/*
 * A week strip of seven day cells starting today. onFinishInflate collects the cells in id order
 * and registers this view as their click listener. bindData dates each cell and picks up an
 * OnDateClickListener from the bound listeners, and onClick forwards the tapped cell's date to
 * that listener.
 */
package com.branerex.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.model.TmbCalendar;
import com.branerex.view.listener.OnDateClickListener;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.HomeItem;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Displays a week of days 
 */
public class TimelineView extends FrameLayout implements ItemView, View.OnClickListener {

    private List<TimelineDayView> mDayViews = new ArrayList<TimelineDayView>();
    private OnDateClickListener mOnDateClickListener;
    
    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // List order fixes each day's offset in bindData, so timeline_day_1 shows today and
        // timeline_day_7 shows six days later.
        mDayViews.add((TimelineDayView) findViewById(R.id.timeline_day_1));
        mDayViews.add((TimelineDayView) findViewById(R.id.timeline_day_2));
        mDayViews.add((TimelineDayView) findViewById(R.id.timeline_day_3));
        mDayViews.add((TimelineDayView) findViewById(R.id.timeline_day_4));
        mDayViews.add((TimelineDayView) findViewById(R.id.timeline_day_5));
        mDayViews.add((TimelineDayView) findViewById(R.id.timeline_day_6));
        mDayViews.add((TimelineDayView) findViewById(R.id.timeline_day_7));
        for (View view: mDayViews) {
            view.setOnClickListener(this);
        }

        if (isInEditMode()) {
            Data data = new Data(HomeItem.TIMELINE, null, null);
            bindData(data, null);
        }
    }

    @Override
    public void bindData(final Data data, OnItemViewClickListener itemClickListener) {
        // Cell i gets today plus i days, recomputed on every bind so the strip follows the current
        // date.
        Date date = TmbCalendar.todayDate();
        for (int i = 0; i < mDayViews.size(); i++) {
            mDayViews.get(i).setDate(TmbCalendar.dateByAddingDaysToDate(i, date));
        }
        // Reset first so a rebind without a date listener drops the old one; if several match, the
        // last one in the collection wins.
        mOnDateClickListener = null;
        for (Object listener: data.mListeners) {
            if (listener instanceof OnDateClickListener) {
                mOnDateClickListener = (OnDateClickListener) listener;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds because this listener is registered only on the cells in mDayViews.
        TimelineDayView view = (TimelineDayView) v;
        Date date = view.getDate();
        if (date != null && mOnDateClickListener != null) {
            mOnDateClickListener.onClick(date);
        }
    }
}
