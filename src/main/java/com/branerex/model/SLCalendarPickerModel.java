/*
 * Builds the picker rows for one chosen day from an event's periods. The constructor keeps the
 * period list and calls setSelectedDate, which rebuilds mSelectedDateOptions; the count and
 * position getters read that list. Day checks and times for each period are worked out in that
 * period's own time zone through dayOf, compareDays and atTime. Calling setSelectedDate again
 * replaces the rows of the previous day.
 */
package com.branerex.model;

import com.branerex.util.TmbDateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The times an event's periods offer on one chosen day, as picker items.
 */
public class SLCalendarPickerModel {

    /**
     * The given list itself is kept, not a copy; a null list becomes empty, so the loop in
     * setSelectedDate needs no null check.
     */
    private final List<TmbPeriod> mPeriods;
    private final List<CalendarPickerItem> mSelectedDateOptions = new ArrayList<CalendarPickerItem>();

    public SLCalendarPickerModel(List<TmbPeriod> periods, Date selectedDate) {
        mPeriods = periods == null ? new ArrayList<TmbPeriod>() : periods;
        setSelectedDate(selectedDate);
    }

    /**
     * Lists every period running on the day of date (a repeating period only on its weekdays),
     * from its start time to its end time that day (an end not after the start is the next day).
     */
    public void setSelectedDate(Date date) {
        // Cleared first, so a null date or a day with no matching period leaves no rows from an
        // earlier day.
        mSelectedDateOptions.clear();
        if (date == null) {
            return;
        }
        for (TmbPeriod period : mPeriods) {
            if (period == null || period.da == null) {
                continue;
            }
            Calendar day = Calendar.getInstance(period.getTimeZone());
            day.setTime(date);
            // A repeating period ends on dy when set, otherwise on db; with neither, it runs on
            // its first day only.
            Date lastDay = period.rpt_set && period.dy != null ? period.dy : period.db;
            Calendar first = dayOf(period.da, period);
            Calendar last = lastDay != null ? dayOf(lastDay, period) : first;
            // Compared by calendar day, not by moment, so a period starting at 20:00 still counts
            // on its first day.
            if (compareDays(day, first) < 0 || compareDays(day, last) > 0) {
                continue;
            }
            if (period.rpt_set && period.rpt != 0) {
                // 7-bit weekday mask: 64 is Sunday ... 1 is Saturday
                int dayIndex = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                // Wednesday gives dayIndex 3 and bit 64 >> 3 = 8, so an rpt of 8 allows Wednesdays
                // only; an rpt of 0 sets no weekday limit.
                if ((period.rpt & (64 >> dayIndex)) == 0) {
                    continue;
                }
            }
            Calendar start = atTime(day, period.allday ? "00:00:00" : period.time_a, period);
            Calendar end = atTime(day, period.allday ? "00:00:00" : period.time_b, period);
            // An overnight period such as 22:00 to 02:00 gives an end before its start on the same
            // day, so the end moves to the next day; equal times give a 24-hour span.
            if (period.allday) {
                end.add(Calendar.DAY_OF_MONTH, 1);
            } else if (!end.after(start)) {
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
            String text = period.allday ? TmbDateFormatter.normalStringFromDate(start.getTime(), "yyyy-MM-dd", period.getTimeZone())
                    : TmbDateFormatter.normalStringFromDate(start.getTime(), "yyyy-MM-dd HH:mm", period.getTimeZone())
                    + " - " + TmbDateFormatter.normalStringFromDate(end.getTime(), "HH:mm", period.getTimeZone());
            String location = period.loc != null ? period.loc.name : "";
            mSelectedDateOptions.add(new CalendarPickerItem(text, start, end, period.allday, location));
        }
    }

    public int getSelectedDateOptionCount() {
        return mSelectedDateOptions.size();
    }

    public CalendarPickerItem getSelectedDateOptionAt(int position) {
        return mSelectedDateOptions.get(position);
    }

    private static Calendar dayOf(Date date, TmbPeriod period) {
        Calendar c = Calendar.getInstance(period.getTimeZone());
        c.setTime(date);
        return c;
    }

    /**
     * Only the sign is used; the year is compared first, so 31 December against 1 January of the
     * next year is negative.
     */
    private static int compareDays(Calendar a, Calendar b) {
        int y = a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (y != 0) {
            return y;
        }
        return a.get(Calendar.DAY_OF_YEAR) - b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The time is added as seconds from midnight, so "24:00:00" gives midnight of the next day; a
     * null time, or any part that is not a number, gives midnight.
     */
    private static Calendar atTime(Calendar day, String time, TmbPeriod period) {
        Calendar c = Calendar.getInstance(period.getTimeZone());
        c.setTime(day.getTime());
        int h = 0, m = 0, s = 0;
        if (time != null) {
            String[] parts = time.split(":");
            try {
                if (parts.length > 0 && parts[0].length() > 0) h = Integer.parseInt(parts[0]);
                if (parts.length > 1) m = Integer.parseInt(parts[1]);
                if (parts.length > 2) s = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                h = 0;
                m = 0;
                s = 0;
            }
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.SECOND, h * 3600 + m * 60 + s);
        return c;
    }
}
