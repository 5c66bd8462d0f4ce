/*
 * Demo screen that fills a wheel picker with 70 generated day entries and shows each entry in a
 * custom two-text row layout. onCreate builds a map keyed "day0" to "day69", hands it to
 * DayArrayAdapter, and selects item 63. The adapter looks up each row's text by rebuilding the key
 * from the wheel index, so the index range and the key pattern must stay in step.
 */
package com.branerex.view.picker.demo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.view.picker.AbstractWheel;
import com.branerex.view.picker.adapters.AbstractWheelTextAdapter;

import java.util.HashMap;

public class TimePickerCustomViewsActivity extends Activity {

    boolean timeScrolled = false;
    boolean timeChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_demo);


        HashMap<String, String> dayArray = new HashMap<String, String>();
        for(int i=0;i<70;i++)
            dayArray.put("day"+i, "Date"+i);

        final AbstractWheel dayachievements = (AbstractWheel) findViewById(R.id.day);
        dayachievements.setViewAdapter(new DayArrayAdapter(TimePickerCustomViewsActivity.this, dayArray));
        // Index 63 has to stay below the item count of 70 that getItemsCount reports.
        dayachievements.setCurrentItem(63);
    }

    /**
     * Adapter for days
     */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {
        HashMap<String, String> datePassed;


        protected DayArrayAdapter(Context context, HashMap<String, String> datePassed) {
            // The row layout is handed to the superclass here; getItem then fills both of its text
            // views directly.
            super(context, R.layout.time_picker_custom_day, 0);
            this.datePassed = datePassed;
            setItemTextResource(R.id.time2_monthday);
        }

        public int getToday()
        {
            return datePassed.size();
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The weekday view shows the raw index and the month-day view shows the mapped value,
            // so index 5 shows "5" and "Date5".
            View view =super.getItem(index, cachedView, parent);

            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            weekday.setText(""+index);
            weekday.setBackgroundColor(Color.WHITE);

            TextView dateValue = (TextView) view.findViewById(R.id.time2_monthday);

            // An index with no matching key, such as 70, gets null from the map.
            dateValue.setText(datePassed.get("day"+index));
            dateValue.setBackgroundColor(Color.WHITE);


            view.setTag(datePassed.get("day"+index));
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        @Override
        public int getItemsCount() {
            // Equal to the map size, 70 here, which bounds the indexes getItem should be asked
            // for.
            return datePassed.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

}
