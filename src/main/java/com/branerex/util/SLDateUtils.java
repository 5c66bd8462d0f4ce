package com.branerex.util;

import android.content.Context;

import com.branerex.foundation.R;
import com.branerex.model.TmbCalendar;
import com.branerex.model.util.Lang;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic and localized date parts, in the calendar of TmbCalendar (the current city's
 * time zone). Names of months follow the app language (Lang.currentLocale()).
 */
public class SLDateUtils {

	/**
	 * How much of a date part is written: simplify gives the short form ("Mar", "5", "15"), full
	 * the long form ("March", "05", "2015").
	 */
	public enum SLDateUtilsDateFormat {
		simplify, full
	}

	/**
	 * Which part of a date formatDate writes.
	 */
	public enum SLDateUtilsQueryKey {
		year, month, day
	}

	/**
	 * Anything but year or month gets the day pattern. A null key throws at the switch.
	 */
	private static String pattern(SLDateUtilsDateFormat format, SLDateUtilsQueryKey key) {
		boolean full = format == SLDateUtilsDateFormat.full;
		switch (key) {
		case year:
			return full ? "yyyy" : "yy";
		case month:
			return full ? "MMMM" : "MMM";
		case day:
		default:
			return full ? "dd" : "d";
		}
	}

	/**
	 * One part of the date, for example month/simplify gives "Mar" in English and "3月" in
	 * Chinese.
	 */
	public static String formatDate(Date date, SLDateUtilsDateFormat format, SLDateUtilsQueryKey key) {
		if (date == null) {
			return "";
		}
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe and
		// these methods are static.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern(format, key), Lang.currentLocale());
		// Without this zone the device default would apply, and a time near midnight could show
		// the neighbouring day.
		formatter.setTimeZone(TmbCalendar.today().getTimeZone());
		return formatter.format(date);
	}

	/**
	 * The date moved by days calendar days (negative goes back), keeping the time of day. A null
	 * date gives null.
	 */
	public static Date addDay(int days, Date date) {
		if (date == null) {
			return null;
		}
		// Adding days keeps the wall-clock time in the city zone even across a daylight-saving
		// change. For example, 10:00 stays 10:00 instead of moving by 24 hours.
		Calendar cal = TmbCalendar.today();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * Month of the day that is days after today.
	 */
	public static String monthOfToday(SLDateUtilsDateFormat format, int days) {
		return formatDate(addDay(days, TmbCalendar.todayDate()), format, SLDateUtilsQueryKey.month);
	}

	/**
	 * Day of month of the day that is days after today.
	 */
	public static String dayOfToday(SLDateUtilsDateFormat format, int days) {
		return formatDate(addDay(days, TmbCalendar.todayDate()), format, SLDateUtilsQueryKey.day);
	}

	/**
	 * 0 = Sunday ... 6 = Saturday.
	 */
	public static int getDayOfWeek(Date date) {
		Calendar cal = TmbCalendar.today();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY). Subtracting SUNDAY gives 0..6, so
		// Wednesday (4) becomes 3.
		return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/**
	 * A calendar at date in the zone that is offsetSeconds from UTC, for example an event's own
	 * zone. A null date gives null.
	 */
	public static Calendar dateToCalendar(Date date, int offsetSeconds) {
		if (date == null) {
			return null;
		}
		// Locale.ENGLISH fixes week rules such as the first day of the week, so they do not follow
		// the device language.
		Calendar cal = Calendar.getInstance(TmbCalendar.timeZoneFromOffsetSeconds(offsetSeconds),
				Locale.ENGLISH);
		cal.setTime(date);
		return cal;
	}

	/**
	 * What follows the day number in a short date: empty in English, "日" in Chinese.
	 */
	public static String dayUnit(Context context) {
		return context.getString(R.string.date_day_unit);
	}
}
