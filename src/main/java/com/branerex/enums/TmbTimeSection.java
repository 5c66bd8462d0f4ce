package com.branerex.enums;

import android.content.Context;

import com.branerex.foundation.R;

/**
 * The parts of a day the time picker offers, as the search "ta"/"tb" hours they send. Declaration
 * order is the order of the picker's buttons, ALL first.
 */
public enum TmbTimeSection {
    /**
     * ALL sends empty hours, which match no other section.
     */
    ALL("", "", R.string.opt_all),
    WEE_HOURS("00", "06", R.string.time_day_q1),
    MORNING("06", "12", R.string.time_day_q2),
    AFTERNOON("12", "18", R.string.time_day_q3),
    /**
     * NIGHT ends at "24", not "00".
     */
    NIGHT("18", "24", R.string.time_day_q4);

    private final String start;
    private final String end;
    private final int nameResId;

    TmbTimeSection(String start, String end, int nameResId) {
        this.start = start;
        this.end = end;
        this.nameResId = nameResId;
    }

    /** The "ta" hour, "" for ALL. */
    public String start() {
        return start;
    }

    /** The "tb" hour, "" for ALL. */
    public String end() {
        return end;
    }

    public String name(Context context) {
        return context.getString(nameResId);
    }

    /**
     * The section with exactly these hours ("6" counts as "06"); any other range, or none, is ALL.
     */
    public static TmbTimeSection getTimeSection(String start, String end) {
        String a = normalizeHour(start);
        String b = normalizeHour(end);
        for (TmbTimeSection section : values()) {
            // ALL is skipped, so empty or null hours reach it only through the fallback.
            if (section != ALL && section.start.equals(a) && section.end.equals(b)) {
                return section;
            }
        }
        return ALL;
    }

    private static String normalizeHour(String hour) {
        if (hour == null) {
            return "";
        }
        String h = hour.trim();
        // "HH", "HHmm", "HHmmss" or "HH:mm:ss": only whole hours name a section
        if (h.length() > 2) {
            String rest = h.substring(2).replace(":", "");
            // An empty rest also matches "0*".
            if (!rest.matches("0*")) {
                return h;
            }
            h = h.substring(0, 2);
        }
        // E.g. "6" becomes "06"; an empty hour stays empty.
        return h.length() == 1 ? "0" + h : h;
    }
}
