package com.branerex.util;

import android.content.Context;

import com.branerex.foundation.R;
import com.branerex.model.TmbCalendar;

import java.util.Calendar;

/**
 * Weekday helpers in the calendar of TmbCalendar (the current city's time zone).
 */
public class TmbCalendarUtil {

	private Context mContext;

	public TmbCalendarUtil(Context context) {
		mContext = context;
	}

	/**
	 * month is zero-based as in Calendar.MONTH. Returns Calendar.SUNDAY ... Calendar.SATURDAY.
	 */
	public static int dayOfMonthToDayOfWeek(int year, int month, int dayOfMonth) {
		Calendar cal = TmbCalendar.today();
		// clear() drops today's time and other fields, so only the given year, month and day
		// decide the weekday.
		cal.clear();
		cal.set(year, month, dayOfMonth);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * True when day is between 1 and the number of days in the current month.
	 */
	public static boolean isValidDayInThisMonth(int day) {
		Calendar cal = TmbCalendar.today();
		// getActualMaximum gives 28 to 31 for the current month in the city zone, for example 29
		// in a leap-year February.
		return day >= 1 && day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Short weekday name for Calendar.SUNDAY ... Calendar.SATURDAY; any other value gives "".
	 */
	public String dayOfWeekToString(int dayOfWeek) {
		int resId;
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			resId = R.string.date_sun;
			break;
		case Calendar.MONDAY:
			resId = R.string.date_mon;
			break;
		case Calendar.TUESDAY:
			resId = R.string.date_tue;
			break;
		case Calendar.WEDNESDAY:
			resId = R.string.date_wed;
			break;
		case Calendar.THURSDAY:
			resId = R.string.date_thu;
			break;
		case Calendar.FRIDAY:
			resId = R.string.date_fri;
			break;
		case Calendar.SATURDAY:
			resId = R.string.date_sat;
			break;
		default:
			return "";
		}
		// A null context passed to the constructor fails here, not when the object is created.
		return mContext.getString(resId);
	}
}
