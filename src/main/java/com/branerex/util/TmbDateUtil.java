package com.branerex.util;

import com.branerex.model.TmbCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing, formatting and comparing dates in the calendar of TmbCalendar (the current city's time
 * zone). Patterns use Locale.ENGLISH, so digits stay ASCII in every language.
 */
public class TmbDateUtil {

	private static final long SECOND_MILLIS = 1000L;
	private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

	private static TimeZone timeZone() {
		return TmbCalendar.today().getTimeZone();
	}

	/**
	 * Strict parse: fields out of range (such as hour "24" for HH) fail. Returns null for null
	 * input or text that does not match the pattern.
	 */
	public static Date parse(String dateString, String pattern) {
		if (dateString == null || pattern == null) {
			return null;
		}
		// Locale.ENGLISH also keeps month names such as "Mar" parseable whatever the app language
		// is.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
		formatter.setTimeZone(timeZone());
		// Without strict parsing, "2015-02-30" would roll over to March 2 instead of failing.
		formatter.setLenient(false);
		try {
			return formatter.parse(dateString);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Returns null for a null date.
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
		formatter.setTimeZone(timeZone());
		return formatter.format(date);
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, TmbCalendar.today());
	}

	public static boolean isTomorrow(Date date) {
		Calendar tomorrow = TmbCalendar.today();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return isSameDay(date, tomorrow);
	}

	private static boolean isSameDay(Date date, Calendar day) {
		if (date == null) {
			return false;
		}
		// The calendar is cloned so the passed one keeps its date for the comparison. The clone
		// also shares its zone.
		Calendar cal = (Calendar) day.clone();
		cal.setTime(date);
		// Both fields are compared because DAY_OF_YEAR alone would match the same day in different
		// years.
		return cal.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	// The *Between methods count whole units elapsed from 'from' to 'to' (truncated toward zero):
	// positive when 'to' is later, negative when it is earlier, 0 if either is null.

	public static int daysBetween(Date from, Date to) {
		// This counts elapsed 24-hour blocks, not calendar days. 23:00 to 01:00 the next day gives
		// 0, and a daylight-saving day counts 23 or 25 hours.
		return (int) (millisBetween(from, to) / DAY_MILLIS);
	}

	public static int hoursBetween(Date from, Date to) {
		return (int) (millisBetween(from, to) / HOUR_MILLIS);
	}

	public static int minutesBetween(Date from, Date to) {
		return (int) (millisBetween(from, to) / MINUTE_MILLIS);
	}

	public static int secondsBetween(Date from, Date to) {
		// The int cast wraps for spans longer than about 68 years (2^31 seconds).
		return (int) (millisBetween(from, to) / SECOND_MILLIS);
	}

	private static long millisBetween(Date from, Date to) {
		if (from == null || to == null) {
			return 0;
		}
		return to.getTime() - from.getTime();
	}
}
