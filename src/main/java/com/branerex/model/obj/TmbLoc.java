package com.branerex.model.obj;

import android.content.Context;

import com.branerex.common.TmbApp;
import com.branerex.foundation.R;
import com.branerex.model.TmbCalendar;
import com.branerex.model.util.GPS;
import com.branerex.model.util.LocManager;
import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A place (venue or search area): its address, map point and opening hours, and the event
 * shown with it.
 *
 * Parsed keys, besides TmbObj's: addr, lat and lng (or ll "lat,lng"), zoom, r (search radius in
 * metres), hrs, xholiday, ev.
 * hrs has seven entries, Sunday first: "" closed, "24" open all day, or opening times such as
 * "10:00-22:00" (several separated by ","). xholiday: closed on public holidays.
 */
public class TmbLoc extends TmbObj implements Serializable {

    /**
     * Keep this fixed so that stored instances still deserialize.
     */
    private static final long serialVersionUID = 2071263947563458122L;

    private static final int KIND_PLACE = 0;
    private static final int KIND_ALL = 1;
    private static final int KIND_NEARBY = 2;

    /** Anywhere: no place chosen. */
    public static final TmbLoc ALL = new TmbLoc(KIND_ALL);
    /** Near the user's position. */
    public static final TmbLoc NEARBY = new TmbLoc(KIND_NEARBY);

    private static final String HOURS_ALL_DAY = "24";
    private static final int[] WEEK_NAMES = {R.string.date_sun, R.string.date_mon, R.string.date_tue,
            R.string.date_wed, R.string.date_thu, R.string.date_fri, R.string.date_sat};

    public String addr = "";
    public TmbEvent tmbEvent = null;

    private double mLat = 0;
    private double mLng = 0;
    private boolean mHasGps = false;
    private int mZoom = GPS.DEFAULT_ZOOM;
    private int mRadius = 0;
    /**
     * Collections.emptyList() is immutable, so it is only ever replaced, never added to.
     */
    private List<String> mHours = Collections.emptyList();
    private boolean mXHoliday = false;
    /** ALL and NEARBY stay the same instances after serialization, so callers may compare with ==. */
    private int mKind = KIND_PLACE;

    private TmbLoc() {
        super();
    }

    private TmbLoc(int kind) {
        super();
        mKind = kind;
    }

    /**
     * Java serialization calls this after reading. Without it, a read-back ALL or NEARBY would be
     * a new object and the == checks against the constants would fail. Places are returned as they
     * are.
     */
    private Object readResolve() {
        if (mKind == KIND_ALL) {
            return ALL;
        } else if (mKind == KIND_NEARBY) {
            return NEARBY;
        }
        return this;
    }

    private TmbLoc(TmbJSON json) {
        super(json);
        if (json == null || !json.isOk()) {
            return;
        }
        addr = json.stringWithPathString("addr");
        // lat and lng take precedence over ll. ll must split into exactly two parts.
        if (json.isPathStringOk("lat") && json.isPathStringOk("lng")) {
            mLat = json.doubleWithPathString("lat", 0);
            mLng = json.doubleWithPathString("lng", 0);
            mHasGps = true;
        } else if (json.isPathStringOk("ll")) {
            String[] latLng = json.stringWithPathString("ll").split(",");
            if (latLng.length == 2) {
                try {
                    mLat = Double.parseDouble(latLng[0].trim());
                    mLng = Double.parseDouble(latLng[1].trim());
                    mHasGps = true;
                } catch (NumberFormatException e) {
                    // mLat may already be set at this point, but gps() ignores the values while
                    // mHasGps is false.
                    mHasGps = false;
                }
            }
        }
        mZoom = json.integerWithPathString("zoom", GPS.DEFAULT_ZOOM);
        mRadius = json.integerWithPathString("r", 0);
        TmbJSON hours = json.jsonWithPathString("hrs");
        // Hours are used only when there are exactly seven entries, because later lookups index
        // them by weekday. Otherwise mHours stays empty and the hours methods return empty
        // results.
        if (hours != null && hours.size() == 7) {
            mHours = new ArrayList<String>(7);
            for (int i = 0; i < 7; i++) {
                TmbJSON day = hours.jsonAtIndex(i);
                // A null entry counts as closed that day.
                mHours.add(day == null ? "" : day.toString().trim());
            }
        }
        mXHoliday = json.boolWithPathString("xholiday");
        TmbJSON eventJson = json.jsonWithPathString("ev");
        if (eventJson != null) {
            tmbEvent = TmbEvent.eventWithJSON(eventJson);
        }
    }

    public static TmbLoc locWithJSON(TmbJSON json) {
        return new TmbLoc(json);
    }

    /**
     * A missing array gives an empty list.
     */
    public static List<TmbLoc> locsWithJSON(TmbJSON json) {
        List<TmbLoc> locs = new ArrayList<TmbLoc>();
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                TmbJSON item = json.jsonAtIndex(i);
                if (item != null) {
                    locs.add(locWithJSON(item));
                }
            }
        }
        return locs;
    }

    /**
     * A place known only by its name (no id, no map point).
     */
    public static TmbLoc locWithName(String name) {
        TmbLoc loc = new TmbLoc();
        // A null name is stored as "".
        loc.name = name == null ? "" : name;
        return loc;
    }

    public static TmbLoc locForTesting() {
        TmbLoc loc = new TmbLoc();
        loc.oid = "8500";
        loc.name = "Hong Kong Cultural Centre";
        loc.addr = "10 Salisbury Road, Tsim Sha Tsui";
        loc.mLat = 22.293887;
        loc.mLng = 114.170319;
        loc.mHasGps = true;
        loc.mZoom = 16;
        loc.mHours = new ArrayList<String>(Collections.nCopies(7, "09:00-23:00"));
        return loc;
    }

    /**
     * The map point; NotFound for a place without one (and for ALL and NEARBY).
     */
    public GPS gps() {
        if (!mHasGps) {
            return GPS.NotFound;
        }
        return new GPS(mLat, mLng, mZoom, mRadius);
    }

    /**
     * How far the place is from the user's last known position, e.g. "850 m" or "1.2 km"; "" when
     * either is unknown.
     */
    public static String getDistanceTo(TmbLoc loc) {
        // ALL, NEARBY and places without a map point have no GPS, so they give "".
        if (loc == null || loc.gps().isNotFound() || TmbApp.get() == null) {
            return "";
        }
        LocManager locManager = LocManager.getSharedManager(TmbApp.get(), false);
        if (!locManager.isGPSReady()) {
            return "";
        }
        GPS gps = loc.gps();
        double meters = distanceInMeters(locManager.lat, locManager.lng, gps.lat, gps.lng);
        if (meters < 1000) {
            // Locale.ENGLISH keeps "." as the decimal mark. 849.6 m shows as "850 m", and 1234 m
            // as "1.2 km".
            return String.format(Locale.ENGLISH, "%d m", (int) Math.round(meters));
        }
        return String.format(Locale.ENGLISH, "%.1f km", meters / 1000);
    }

    /** Great-circle distance (haversine, mean earth radius). */
    private static double distanceInMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Closed on public holidays.
     */
    public boolean isXHoliday() {
        return mXHoliday;
    }

    /**
     * The opening hours of the seven days from today on, each with its weekday name; empty when
     * the place has no hours.
     */
    public List<TimeSlot> getTimeSlot(Context context) {
        List<TimeSlot> slots = new ArrayList<TimeSlot>();
        if (mHours.isEmpty()) {
            return slots;
        }
        int today = TmbCalendar.dayOfWeek(TmbCalendar.todayDate());
        for (int i = 0; i < 7; i++) {
            // This wraps past Saturday. With today 5 and i 3, the day is 1.
            int day = (today + i) % 7;
            String weekName = context.getString(WEEK_NAMES[day]);
            String hours = mHours.get(day);
            if (hours.isEmpty()) {
                slots.add(TimeSlot.nonOpenTimeSlot(weekName));
            } else if (hours.equals(HOURS_ALL_DAY)) {
                slots.add(TimeSlot.allDayOpenTimeSlot(weekName));
            } else {
                slots.add(new TimeSlot(weekName, displayHours(hours)));
            }
        }
        return slots;
    }

    /**
     * Whether the place is open now: open all day, open now (with today's hours), closed and
     * opening later (with when), or closed; an empty slot when the place has no hours.
     */
    public TimeSlot getOpenHours(Context context) {
        if (mHours.isEmpty()) {
            return new TimeSlot();
        }
        Calendar now = TmbCalendar.currentCalendar();
        // Calendar.SUNDAY is 1, so Sunday becomes 0 and Saturday 6, matching the Sunday-first
        // order of hrs.
        int today = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        String todayHours = mHours.get(today);

        // "24" has no "-", so ranges() gives nothing for it. That is why it must be checked before
        // the ranges.
        if (todayHours.equals(HOURS_ALL_DAY)) {
            return TimeSlot.allDayOpenTimeSlot();
        }
        for (int[] range : ranges(todayHours)) {
            // The end is exclusive, so at the closing minute the place counts as closed.
            if (range[0] <= minuteOfDay && minuteOfDay < range[1]) {
                return new TimeSlot(R.string.date_open_now, displayHours(todayHours));
            }
        }
        // still open from yesterday's hours running past midnight
        String yesterdayHours = mHours.get((today + 6) % 7);
        for (int[] range : ranges(yesterdayHours)) {
            // A range running past midnight ends beyond 1440. "22:00-02:00" is [1320, 1560], so at
            // 01:30 (90) the check is 90 + 1440 = 1530 < 1560, and the place is still open.
            if (minuteOfDay + 24 * 60 < range[1]) {
                return new TimeSlot(R.string.date_open_now, displayHours(yesterdayHours));
            }
        }
        // the next opening: later today, else on one of the following days
        for (int[] range : ranges(todayHours)) {
            // Ranges keep the order written in hrs and are not sorted, so this takes the first
            // listed range that starts later.
            if (range[0] > minuteOfDay) {
                return TimeSlot.willOpenTimeSlot(context, timeText(range[0]));
            }
        }
        // Running i up to 7 reaches today again next week. A place open only earlier today then
        // reports next week's same weekday.
        for (int i = 1; i <= 7; i++) {
            int day = (today + i) % 7;
            String hours = mHours.get(day);
            // Tomorrow is shown as such, and later days by their weekday name.
            String dayName = context.getString(i == 1 ? R.string.date_tmr : WEEK_NAMES[day]);
            if (hours.equals(HOURS_ALL_DAY)) {
                return TimeSlot.willOpenTimeSlot(context, dayName);
            }
            List<int[]> dayRanges = ranges(hours);
            if (!dayRanges.isEmpty()) {
                return TimeSlot.willOpenTimeSlot(context, dayName + " " + timeText(dayRanges.get(0)[0]));
            }
        }
        // Reached only when no day is "24" and no day has a range that parses.
        return TimeSlot.nonOpenTimeSlot();
    }

    /** "10:00-14:00,18:00-22:00" shown as "10:00 - 14:00, 18:00 - 22:00". */
    private static String displayHours(String hours) {
        StringBuilder sb = new StringBuilder();
        for (String part : hours.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(p.replace("-", " - "));
        }
        return sb.toString();
    }

    /** Opening ranges in minutes of the day; an end at or before the start runs past midnight. */
    private static List<int[]> ranges(String hours) {
        List<int[]> ranges = new ArrayList<int[]>();
        for (String part : hours.split(",")) {
            // Parts without exactly one "-", and parts with an unreadable time, are skipped.
            String[] times = part.trim().split("-");
            if (times.length != 2) {
                continue;
            }
            int start = minutes(times[0]);
            int end = minutes(times[1]);
            if (start < 0 || end < 0) {
                continue;
            }
            // An end at or before the start means closing after midnight. "22:00-02:00" gives end
            // 120 + 1440 = 1560, and "09:00-09:00" covers a full day.
            if (end <= start) {
                end += 24 * 60;
            }
            ranges.add(new int[]{start, end});
        }
        return ranges;
    }

    /** "HH:mm" as minutes of the day, -1 if malformed. */
    private static int minutes(String time) {
        String[] hm = time.trim().split(":");
        try {
            int h = Integer.parseInt(hm[0]);
            // A bare hour is read as whole hours, so "9" gives 540. Hours are not limited to
            // 0..23.
            int m = hm.length > 1 ? Integer.parseInt(hm[1]) : 0;
            return h * 60 + m;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String timeText(int minutes) {
        // The % 24 wraps times past midnight, so 1500 is shown as "01:00".
        return String.format(Locale.ENGLISH, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }
}
