/*
 * One labelled day cell of the week timeline. The constructor inflates the text layout into this
 * frame. setDate stores the date, labels it with its weekday name or with today or tomorrow, and
 * colors weekends red.
 */
package com.branerex.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.TmbCalendar;
import com.branerex.util.TmbCalendarUtil;
import com.branerex.util.TmbDateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Displays one day 
 */
public class TimelineDayView extends FrameLayout {

    private TextView mTextView;
    private Date mDate;

    public TimelineDayView(Context context) {
        this(context, null);
    }

    public TimelineDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.item_foreground_effected_black);
        inflate(context, R.layout.tmb_home_week_block_timeline_day_text, this);

        mTextView = (TextView) findViewById(R.id.timeline_day_text);
    }

    public void setDate(Date date) {
        mDate = date;
        // today() only supplies a Calendar instance; setTime overwrites its time, so year, month
        // and day all come from date.
        Calendar cal = TmbCalendar.today();
        cal.setTime(mDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // This is a guard against a day that falls outside its own month's range; it throws
        // rather than showing a wrong label.
        if (day < 1 || day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            throw new IllegalArgumentException("must be a valid day: " + day);
        }
        TmbCalendarUtil calUtil = new TmbCalendarUtil(getContext());
        // Calendar.MONTH is zero-based and is passed unchanged to dayOfMonthToDayOfWeek.
        int dayOfWeek = TmbCalendarUtil.dayOfMonthToDayOfWeek(year, month, day);
        String text = calUtil.dayOfWeekToString(dayOfWeek);
        // The today and tomorrow labels replace the weekday name, but the weekend color below
        // still follows the weekday.
        if (TmbDateUtil.isToday(date)) {
            text = getContext().getString(R.string.date_today);
        }
        if (TmbDateUtil.isTomorrow(date)) {
            text = getContext().getString(R.string.date_tmr);
        }
        mTextView.setText(text);
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            mTextView.setTextColor(getResources().getColor(R.color.home_timeline_red));
        } else {
            mTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Returns null until setDate has been called; the timeline's click handler checks for that.
     */
    public Date getDate() {
        return mDate;
    }
}
