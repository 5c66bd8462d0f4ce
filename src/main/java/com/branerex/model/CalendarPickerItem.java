package com.branerex.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One time of an event that can be picked for a reminder or for the device calendar: what the
 * list shows, when it starts and ends, and where.
 */
public class CalendarPickerItem implements Serializable {

    private static final long serialVersionUID = 4012361254310712842L;

    public String text = "";
    public Calendar startTime;
    public Calendar endTime;
    public boolean allday = false;
    public String location = "";

    public CalendarPickerItem(String text, Calendar startTime, Calendar endTime, boolean allday, String location) {
        // Null text and location become "", so toString() never returns null.
        this.text = text == null ? "" : text;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allday = allday;
        this.location = location == null ? "" : location;
    }

    @Override
    public String toString() {
        return text;
    }
}
