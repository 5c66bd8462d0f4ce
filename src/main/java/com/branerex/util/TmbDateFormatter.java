/*
 * Converts between fixed-pattern date strings and Date objects and builds localized display text
 * for dates, times, elapsed time and weekday repeat masks. The static parse and format methods
 * each build a new English-locale SimpleDateFormat and set its zone to the current city's zone, a
 * zone derived from an offset, or a zone the caller passes. Display methods read labels from
 * string resources through the Context they are given. The instance part holds a Context for the
 * weekday-symbol methods, and currentFormatter caches one instance in a static field.
 */
package com.branerex.util;

import android.content.Context;
import android.content.res.Resources;

import com.branerex.foundation.R;
import com.branerex.model.TimePickerModel;
import com.branerex.model.TmbCalendar;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.util.Lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * todayDate, tomorrowDate and timeZoneFromOffsetSeconds are used without qualification or import,
 * so they come from TmbCalendar.
 */
public class TmbDateFormatter extends TmbCalendar {

	/**
	 * Gives a 14-digit timestamp whose text sorts in time order, used by fileStringOfCurrentTime.
	 */
	private static final String SHARE_TIX_FILE_TIME_FORMAT = "yyyyMMddHHmmss";

	/**
	 * dateFromSearchTimeString picks one of these four patterns from the input length alone.
	 */
	private static final String SEARCH_TIME_FORMAT_1 = "HH";
	private static final String SEARCH_TIME_FORMAT_2 = "HHmm";
	private static final String SEARCH_TIME_FORMAT_3 = "HHmmss";
	private static final String SEARCH_TIME_FORMAT_4 = "HH:mm:ss";

	public static final String FORMAT_NORMAL_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_NORMAL_DATE_TIME_NO_SECONDS = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_NORMAL_TIME = "HH:mm:ss";
	public static final String FORMAT_NORMAL_DATE = "yyyy-MM-dd";
	public static final String FORMAT_NORMAL_TIME_NO_SECS = "HH:mm";

	/**
	 * Filled on the first currentFormatter call and never cleared, so it keeps the zone and
	 * Context it was built with.
	 */
	private static TmbDateFormatter formatter;

	/**
	 * Lazily copied from Lang.currentLocale(); a later language change is not picked up once this
	 * is set.
	 */
	private static Locale locale;

	private Context mContext;

	/**
	 * Read from the current city once in the constructor and not refreshed if the city changes.
	 */
	private TimeZone timeZone;

	/**
	 * Returns a new instance on every call. It binds the application Context, so keeping the
	 * result does not hold on to an Activity.
	 */
	public static TmbDateFormatter formatter(Context context) {
		return new TmbDateFormatter(context.getApplicationContext());
	}

	public TmbDateFormatter(Context context) {
		timeZone = TmbCity.getCurrentCity().getTimeZone();
		this.mContext = context;
	}

	/**
	 * Only the first call's context is used; later calls return the cached instance and ignore
	 * their argument. The null check is not synchronized.
	 */
	public static TmbDateFormatter currentFormatter(Context context) {
		if (formatter == null) {
			formatter = TmbDateFormatter.formatter(context
					.getApplicationContext());
		}
		return formatter;
	}

	public static Locale currentLocale() {
		if (TmbDateFormatter.locale == null) {
			TmbDateFormatter.locale = Lang.currentLocale();
		}
		return TmbDateFormatter.locale;
	}

	/**
	 * A string that does not parse as yyyy-MM-dd (the parser returns null) silently becomes
	 * today's date instead of an error.
	 */
	public static String toShortDateFormat(Context context,
			String normalDateString, boolean withDateFormatString) {
		Date date = TmbDateUtil.parse(normalDateString, FORMAT_NORMAL_DATE);
		if (date == null) {
			date = todayDate();
		}
		return toShortDateFormat(context, date, withDateFormatString);
	}

	/**
	 * Calendar.setTime replaces the instant of the calendar from today(), so only that calendar's
	 * settings matter when reading the day of month. The output is either the localized "today"
	 * label, or the month text from SLDateUtils, then the p_sp separator, then the day number,
	 * then the day unit.
	 */
	public static String toShortDateFormat(Context context, Date date,
			boolean withDateFormatString) {
		Calendar cal = TmbCalendar.today();
		cal.setTime(date);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		String normalString = "";
		// When withDateFormatString is false, even today's date gets the month-and-day form.
		if (withDateFormatString && TmbDateUtil.isToday(date)) {
			normalString = context.getString(R.string.date_today);
		} else {
			normalString = SLDateUtils.formatDate(date,
					SLDateUtils.SLDateUtilsDateFormat.simplify,
					SLDateUtils.SLDateUtilsQueryKey.month)
					+ context.getString(R.string.p_sp)
					+ dayOfMonth
					+ SLDateUtils.dayUnit(context);
		}
		return normalString;
	}

	/**
	 * Returns an empty string instead of null when the input is not HH:mm:ss.
	 */
	public static String toShortTimeFormat(Context context, String timeString) {
		Date date = TmbDateUtil.parse(timeString, FORMAT_NORMAL_TIME);
		if (date == null) {
			return "";
		}
		return toShortTimeFormat(context, date);
	}

	/**
	 * Splits the date into hour, minute and second in the zone of the calendar from today(), then
	 * lets TimePickerModel render them.
	 */
	public static String toShortTimeFormat(Context context, Date date) {
		Calendar cal = TmbCalendar.today();
		cal.setTime(date);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		return TimePickerModel.getTimeString(context, hour, minute, second);

	}

	/**
	 * Picks the coarsest unit that fits: under one minute gives p_ago_now, under one hour gives
	 * minutes, under one day gives hours, up to seven days gives days, and anything older gives
	 * the plain yyyy-MM-dd date. For example, minutes = 5 and hours = 0 formats p_ago_min with 5
	 * and the p_s plural suffix.
	 */
	public static String smartTimeAgo(Context context, Date date,
			Date currentDate) {

		String ret = "";
		String replacer;

		String ago_now = context.getString(R.string.p_ago_now);
		String ago_min = context.getString(R.string.p_ago_min);
		String ago_hr = context.getString(R.string.p_ago_hr);
		String ago_day = context.getString(R.string.p_ago_day);
		String unit_s = context.getString(R.string.p_s);

		int days = TmbDateUtil.daysBetween(date, currentDate);
		int hours = TmbDateUtil.hoursBetween(date, currentDate);
		int minutes = TmbDateUtil.minutesBetween(date, currentDate);
		int digit = -1;
		// A date later than currentDate by at least a minute is shown as a plain date, not as an
		// "ago" phrase.
		if ((date.compareTo(currentDate) > 0) && minutes >= 1) {
			ret = TmbDateUtil.format(date, FORMAT_NORMAL_DATE);
		} else {
			if (minutes >= 1) {
				if (hours < 1) {
					replacer = ago_min;
					digit = minutes;
				} else if (days < 1) {
					replacer = ago_hr;
					digit = hours;
				} else if (days <= 7) {
					replacer = ago_day;
					digit = days;
				} else {
					// The date string itself becomes the format string. It holds only digits and
					// hyphens, so String.format returns it unchanged and ignores the extra
					// arguments.
					replacer = TmbDateUtil.format(date, FORMAT_NORMAL_DATE);
					digit = -1;
				}
			} else {
				replacer = ago_now;
			}
			// digit <= 1 covers both -1 (the now and plain-date cases) and exactly 1, so neither
			// gets the plural suffix.
			ret = String.format(replacer, digit, digit <= 1 ? "" : unit_s);
		}

		return ret;
	}

	public static Date dateFromNormalString(String normalDateString) {
		return dateFromNormalString(normalDateString, null);
	}

	/**
	 * A non-empty time string is appended after a space and parsed with yyyy-MM-dd HH:mm:ss, so
	 * the time must include seconds. For example, ("2024-03-01", "08:30:00") parses, but "08:30"
	 * throws ParseException and yields null. SimpleDateFormat is lenient by default and ignores
	 * trailing text, so "2024-02-30" rolls into March.
	 */
	public static Date dateFromNormalString(String normalDateString,
			String normalTimeString) {
		String formatterString = FORMAT_NORMAL_DATE;
		if (normalTimeString != null && normalTimeString.length() > 0) {
			formatterString = FORMAT_NORMAL_DATE_TIME;
		}

		SimpleDateFormat formatter = new SimpleDateFormat(formatterString,
				Locale.ENGLISH);
		formatter.setTimeZone(TmbCity.getCurrentCity().getTimeZone());

		try {
			if (normalTimeString != null && normalTimeString.length() > 0) {
				normalDateString = normalDateString + " " + normalTimeString;
			}
			Date date = formatter.parse(normalDateString);
			return date;
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date dateFromNormalString(String normalDateString, int offset) {
		return dateFromNormalString(normalDateString, null, offset);
	}

	/**
	 * Same as the city-zone variant, except the zone is built from an offset in seconds instead of
	 * from the current city.
	 */
	public static Date dateFromNormalString(String normalDateString,
			String normalTimeString, int offset) {
		String formatterString = FORMAT_NORMAL_DATE;
		if (normalTimeString != null && normalTimeString.length() > 0) {
			formatterString = FORMAT_NORMAL_DATE_TIME;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(formatterString,
				Locale.ENGLISH);

		formatter.setTimeZone(TmbCalendar.timeZoneFromOffsetSeconds(offset));
		try {
			if (normalTimeString != null && normalTimeString.length() > 0) {
				normalDateString = normalDateString + " " + normalTimeString;
			}
			Date date = formatter.parse(normalDateString);
			return date;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Month is +1 because Calendar.MONTH is zero-based. The fields are not padded, so March 5
	 * becomes "2024-3-5 08:00:00", which still parses because '-' separates the fields. The date
	 * parts are read in cal's own zone and then interpreted in timeZone, and timeString must be
	 * HH:mm:ss.
	 */
	public static Date dateFromCalendarAndTimeString(Calendar cal,
			String timeString, TimeZone timeZone) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				FORMAT_NORMAL_DATE_TIME, Locale.ENGLISH);
		formatter.setTimeZone(timeZone);
		try {
			String normalDateString = cal.get(Calendar.YEAR) + "-"
					+ (cal.get(Calendar.MONTH) + 1) + "-"
					+ cal.get(Calendar.DAY_OF_MONTH) + " " + timeString;
			Date date = formatter.parse(normalDateString);
			return date;
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date dateFromNormalStringWithFormat(String normalDateString,
			String dateFormatString) {

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormatString,
				Locale.ENGLISH);

		formatter.setTimeZone(TmbCity.getCurrentCity().getTimeZone());

		try {
			Date date = formatter.parse(normalDateString);
			return date;
		} catch (ParseException e) {
			return null;
		}

	}

	/**
	 * The length decides the pattern: "9" or "09" uses HH, "0930" uses HHmm, "093000" uses HHmmss,
	 * and "09:30:00" uses HH:mm:ss. Lengths 3, 5, 7 and above 8 return null, and so does a null
	 * input.
	 */
	public static Date dateFromSearchTimeString(String timeString) {

		if (timeString != null) {
			if (timeString.length() <= 2) {
				return TmbDateUtil.parse(timeString, SEARCH_TIME_FORMAT_1);
			} else if (timeString.length() == 4) {
				return TmbDateUtil.parse(timeString, SEARCH_TIME_FORMAT_2);
			} else if (timeString.length() == 6) {
				return TmbDateUtil.parse(timeString, SEARCH_TIME_FORMAT_3);
			} else if (timeString.length() == 8) {
				return TmbDateUtil.parse(timeString, SEARCH_TIME_FORMAT_4);
			}
		}

		return null;
	}

	/**
	 * Formats the current instant in the city zone, for example 14:05:09 on 1 March 2024 becomes
	 * 20240301140509.
	 */
	public static String fileStringOfCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				SHARE_TIX_FILE_TIME_FORMAT, Locale.ENGLISH);
		formatter.setTimeZone(TmbCity.getCurrentCity().getTimeZone());
		Date date = new Date();
		String dateString = formatter.format(date);
		return dateString;
	}

	public static String normalStringFromTimeSecond(int timeInSecond,
			boolean withSeconds) {
		// The cast to long must happen before multiplying by 1000. Otherwise an epoch value such
		// as 1,700,000,000 overflows int.
		Date date = new Date((long) timeInSecond * 1000);
		// true selects yyyy-MM-dd HH:mm:ss and false selects yyyy-MM-dd.
		return normalStringFromDate(date, withSeconds);
	}

	public static String normalStringFromTime(Date date, TimeZone timeZone) {
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_NORMAL_TIME_NO_SECS,
				Locale.ENGLISH);
		formatter.setTimeZone(timeZone);
		String dateString = formatter.format(date);
		return dateString;
	}

	public static String normalStringFromDate(Date date) {
		return normalStringFromDate(date, false);
	}

	/**
	 * withTime true gives yyyy-MM-dd HH:mm:ss and false gives yyyy-MM-dd, both in the city zone.
	 */
	public static String normalStringFromDate(Date date, boolean withTime) {
		String formatter = FORMAT_NORMAL_DATE;
		if (withTime) {
			formatter = FORMAT_NORMAL_DATE_TIME;
		}
		return normalStringFromDate(date, formatter, TmbCity.getCurrentCity().getTimeZone());
	}

	/**
	 * The common formatting path. Every normalStringFrom* variant ends here, or at a copy of it
	 * with a fixed pattern.
	 */
	public static String normalStringFromDate(Date date,
			String formatterString, TimeZone timeZone) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatterString,
				Locale.ENGLISH);
		formatter.setTimeZone(timeZone);

		String dateString = formatter.format(date);
		return dateString;
	}

	public static String normalStringFromToday() {
		Date date = todayDate();
		return normalStringFromDate(date);
	}

	public static String normalStringFromTomorrow() {
		Date date = tomorrowDate();
		return normalStringFromDate(date);
	}

	/**
	 * Returns the caller's default for any length or value dateFromSearchTimeString rejects. For
	 * example, "930" returns the default, while "0930" returns "09:30:00".
	 */
	public static String normalizeSearchTimeString(String timeString,
			String defaultNormalTime) {
		Date date = dateFromSearchTimeString(timeString);
		if (date == null) {
			return defaultNormalTime;
		}
		SimpleDateFormat formater = new SimpleDateFormat(FORMAT_NORMAL_TIME,
				Locale.ENGLISH);
		formater.setTimeZone(TmbCity.getCurrentCity().getTimeZone());
		return formater.format(date);
	}

	/**
	 * A date passes only if it parses as yyyy-MM-dd in the city zone; leniency means out-of-range
	 * days still pass.
	 */
	public static boolean isSearchDateStringOk(String dateString) {
		if (dateString == null || dateFromNormalString(dateString) == null) {
			return false;
		}
		return true;
	}

	public static boolean isSearchTimeStringOk(String timeString) {
		if (timeString == null || dateFromSearchTimeString(timeString) == null) {
			return false;
		}
		return true;
	}

	/**
	 * The list is Sunday-first, so index i matches bit 64 >> i in stringFromRepeatingPattern.
	 */
	private ArrayList<String> shortWeekdaySymbols(Context context) {
		ArrayList<String> shortWeekdays = new ArrayList<String>();
		Resources resources = context.getResources();

		shortWeekdays.add(resources.getString(R.string.date_sun));
		shortWeekdays.add(resources.getString(R.string.date_mon));
		shortWeekdays.add(resources.getString(R.string.date_tue));
		shortWeekdays.add(resources.getString(R.string.date_wed));
		shortWeekdays.add(resources.getString(R.string.date_thu));
		shortWeekdays.add(resources.getString(R.string.date_fri));
		shortWeekdays.add(resources.getString(R.string.date_sat));

		return shortWeekdays;
	}

	private ArrayList<String> veryShortWeekdaySymbols(Context context) {
		ArrayList<String> veryWeekdays = new ArrayList<String>();
		Resources resources = context.getResources();

		veryWeekdays.add(resources.getString(R.string.date_sun_vs));
		veryWeekdays.add(resources.getString(R.string.date_mon_vs));
		veryWeekdays.add(resources.getString(R.string.date_tue_vs));
		veryWeekdays.add(resources.getString(R.string.date_wed_vs));
		veryWeekdays.add(resources.getString(R.string.date_thu_vs));
		veryWeekdays.add(resources.getString(R.string.date_fri_vs));
		veryWeekdays.add(resources.getString(R.string.date_sat_vs));
		return veryWeekdays;
	}

	/**
	 * Chinese uses the very-short symbol set and every other language uses the short set, in the
	 * same Sunday-first order.
	 */
	public ArrayList<String> smartWeekdaySymbols() {
		ArrayList<String> smartSymbols = new ArrayList<String>();

		if (Lang.isCurrentLangChinese()) {
			smartSymbols = veryShortWeekdaySymbols(mContext);
		} else {
			smartSymbols = shortWeekdaySymbols(mContext);
		}
		return smartSymbols;
	}

	/**
	 * pattern is a 7-bit mask where weekday i, counted from Sunday, is bit 64 >> i: Sunday is 64,
	 * Monday 32, and so on down to Saturday 1. 62 (Monday to Friday) and 127 (every day) get fixed
	 * labels, and 0 gives an empty string.
	 */
	public String stringFromRepeatingPattern(Context context, int pattern) {
		ArrayList<String> weekdays = smartWeekdaySymbols();
		String repeatingString = "";
		Resources resources = context.getResources();
		switch (pattern) {
		case 62:
			repeatingString = resources.getString(R.string.date_weekdays);
			break;
		case 127:
			repeatingString = resources.getString(R.string.date_everyday);
			break;
		case 0:
			repeatingString = "";
			break;
		default:
			int numberOfDays = 0;
			for (int i = 0; i < 7; i++) {
				boolean selected = (pattern & (64 >> i)) > 0;
				if (selected) {
					numberOfDays += 1;
				}
			}
			// With exactly one day missing, the text is p_except followed by that day's symbol.
			if (numberOfDays == 6) {
				for (int i = 0; i < 7; i++) {
					boolean selected = (pattern & (64 >> i)) > 0;
					if (!selected) {
						repeatingString = resources
								.getString(R.string.p_except)
								+ weekdays.get(i);
						break;
					}
				}
			} else {
				// Groups consecutive selected days into runs: a lone day is listed alone, a run of
				// two as "A,B", and a longer run as A, then p_to, then C. For example, 58 (Mon,
				// Tue, Wed, Fri) gives p_every + "Mon" + p_to + "Wed" + ",Fri".
				String spaceString = resources.getString(R.string.p_every);
				String spliter = resources.getString(R.string.p_to);
				boolean beforeFirstSection = true;
				boolean selected = false;
				int countSection = 0;
				for (int i = 0; i < 7; i++) {
					selected = (pattern & (64 >> i)) > 0;
					if (selected) {
						if (countSection == 0) {
							if (beforeFirstSection) {
								beforeFirstSection = false;
							} else {
								spaceString += ",";
							}
							spaceString += weekdays.get(i);
						}
						countSection++;
					} else {
						// An unselected day closes the open run, and weekdays.get(i - 1) is that
						// run's last day.
						if (countSection == 2) {
							spaceString += "," + weekdays.get(i - 1);
						} else if (countSection > 2) {
							spaceString += spliter + weekdays.get(i - 1);
						}
						countSection = 0;
					}
				}
				// A run that reaches Saturday is never closed inside the loop, so it is closed
				// here. For example, Thu–Sat (7) ends with p_to + Sat.
				if (selected) {
					if (countSection == 2) {
						spaceString += "," + weekdays.get(6);
					} else if (countSection > 2) {
						spaceString += spliter + weekdays.get(6);
					}
				}
				repeatingString = spaceString;
			}
		}
		return repeatingString;
	}

}
