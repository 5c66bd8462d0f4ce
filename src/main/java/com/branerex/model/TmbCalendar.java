package com.branerex.model;

import com.branerex.model.obj.TmbCity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar helpers in the time zone of the current city (Hong Kong by default). "today" is the
 * start of the current day there; currentCalendar is the current moment.
 */
public class TmbCalendar {

    public static final String DEFAULT_TIME_ZONE = "Asia/Hong_Kong";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * The city's zone id, e.g. "Asia/Hong_Kong"; an empty or null id gives Hong Kong.
     */
    public static TimeZone timeZoneFromString(String tz) {
        if (tz == null || tz.trim().length() == 0) {
            return TimeZone.getTimeZone(DEFAULT_TIME_ZONE);
        }
        // Surrounding spaces are trimmed; an unknown id gives GMT, as TimeZone.getTimeZone does.
        return TimeZone.getTimeZone(tz.trim());
    }

    /**
     * A fixed zone from an offset in seconds, e.g. 28800 gives GMT+08:00.
     */
    public static TimeZone timeZoneFromOffsetSeconds(int offsetSeconds) {
        // The sign is handled apart from the size, so -19800 gives 330 minutes and "GMT-05:30";
        // seconds under a minute are dropped.
        int minutes = Math.abs(offsetSeconds) / 60;
        String id = String.format(Locale.US, "GMT%s%02d:%02d", offsetSeconds < 0 ? "-" : "+",
                minutes / 60, minutes % 60);
        return TimeZone.getTimeZone(id);
    }

    public static TimeZone currentTimeZone() {
        return TmbCity.getCurrentCity().getTimeZone();
    }

    /**
     * The current moment in the current city's zone.
     */
    public static Calendar currentCalendar() {
        // A fixed locale keeps the week fields from following the device's locale.
        return Calendar.getInstance(currentTimeZone(), Locale.ENGLISH);
    }

    /**
     * Midnight at the start of the current day in the current city's zone.
     */
    public static Calendar today() {
        Calendar cal = currentCalendar();
        startOfDay(cal);
        return cal;
    }

    public static Date todayDate() {
        return today().getTime();
    }

    public static Date tomorrowDate() {
        // One calendar day after today's midnight, so a 23- or 25-hour day still lands on
        // midnight.
        return dateByAddingDaysToDate(1, todayDate());
    }

    private static void startOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Calendar days are added, so the time of day stays the same across daylight-saving changes;
     * a null date gives null.
     */
    public static Date dateByAddingDaysToDate(int days, Date date) {
        if (date == null) {
            return null;
        }
        // The current city's calendar decides where the added days fall.
        Calendar cal = currentCalendar();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * Day of the week in the current city, 0 for Sunday to 6 for Saturday.
     */
    public static int dayOfWeek(Date date) {
        Calendar cal = currentCalendar();
        cal.setTime(date);
        // Calendar.SUNDAY is 1, so Sunday gives 0 and Saturday gives 6.
        return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * Whole calendar days from a to b (negative when b is earlier); 0 if either is null.
     */
    public static int daysBetweenDates(Date a, Date b) {
        if (a == null || b == null) {
            return 0;
        }
        Calendar ca = currentCalendar();
        ca.setTime(a);
        Calendar cb = currentCalendar();
        cb.setTime(b);
        return daysBetweenCalendars(ca, cb);
    }

    /**
     * Whole calendar days from a to b in a's zone, counting midnights crossed.
     */
    public static int daysBetweenCalendars(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return 0;
        }
        Calendar start = (Calendar) a.clone();
        // b is moved into a's zone so both are cut to midnight in the same zone.
        Calendar end = Calendar.getInstance(a.getTimeZone(), Locale.ENGLISH);
        end.setTimeInMillis(b.getTimeInMillis());
        startOfDay(start);
        startOfDay(end);
        // Adding each side's DST offset cancels the hour a daylight-saving change adds or removes,
        // and rounding absorbs any rest, so 23 hours across a spring change still counts as 1 day.
        long diff = end.getTimeInMillis() + end.get(Calendar.DST_OFFSET)
                - start.getTimeInMillis() - start.get(Calendar.DST_OFFSET);
        return (int) Math.round((double) diff / DAY_MS);
    }
}
