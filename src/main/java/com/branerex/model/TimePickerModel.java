package com.branerex.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hours and times as the search and the time texts show them, in the current city's time zone.
 */
public class TimePickerModel {

    /**
     * The hour of the day now (0 to 23) in the current city.
     */
    public static int currentHour() {
        return TmbCalendar.currentCalendar().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Two-digit hour as the "ta"/"tb" search parameters take it, e.g. 7 gives "07"; 24 stays "24"
     * (end of day).
     */
    public static String hourToHH(int hour) {
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%02d", hour);
    }

    /**
     * 24-hour "HH:mm" text, e.g. "18:30"; seconds are shown only when not zero.
     */
    public static String getTimeString(Context context, int hour, int minute, int second) {
        if (second != 0) {
            // E.g. (18, 30, 5) gives "18:30:05", while (18, 30, 0) gives "18:30".
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
