package com.branerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.CalendarPickerItem;
import com.branerex.model.SLCalendarPickerModel;
import com.branerex.model.TmbPeriod;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.TmbMaterialCalendarView;
import com.branerex.view.listview.adapter.CalendarActivityListViewAdapter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The time picker the event screen opens (ACTION_PICK, type vnd.android.cursor.dir/vnd.branerex.calendar.date)
 * for a reminder or the device calendar when its times span more than one day: a calendar of the
 * days the periods run and the times of the chosen day. A picked time goes back as the
 * "CalendarPickerItem" extra.
 */
public class CalendarActivity extends BaseActivity {

    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_PERIODS = "periods";
    public static final String EXTRA_RESULT = "CalendarPickerItem";

    private SLCalendarPickerModel mModel;
    private CalendarActivityListViewAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmb_activity_calendar);

        Intent intent = getIntent();
        TmbEvent event = (TmbEvent) intent.getSerializableExtra(EXTRA_EVENT);
        ArrayList<TmbPeriod> periods = (ArrayList<TmbPeriod>) intent.getSerializableExtra(EXTRA_PERIODS);
        if (periods == null) {
            periods = new ArrayList<TmbPeriod>();
        }

        ((TextView) findViewById(R.id.calendar_title)).setText(event != null ? event.name : "");

        // The days the periods run, in their own time zone: first start to last day.
        CalendarDay first = null;
        CalendarDay last = null;
        for (TmbPeriod period : periods) {
            if (period == null || period.da == null) {
                continue;
            }
            CalendarDay a = dayOf(period.da, period);
            Date lastDate = period.rpt_set && period.dy != null ? period.dy : period.db;
            CalendarDay b = lastDate != null ? dayOf(lastDate, period) : a;
            if (first == null || a.isBefore(first)) {
                first = a;
            }
            if (last == null || b.isAfter(last)) {
                last = b;
            }
        }

        // Today when the event is running, otherwise its first day.
        CalendarDay selected = CalendarDay.today();
        if (first != null && (selected.isBefore(first) || selected.isAfter(last))) {
            selected = first;
        }

        mModel = new SLCalendarPickerModel(periods, noonOf(selected));
        mAdapter = new CalendarActivityListViewAdapter(this, mModel);

        TmbMaterialCalendarView calendarView = (TmbMaterialCalendarView) findViewById(R.id.calendar_view);
        if (first != null) {
            calendarView.state().edit().setMinimumDate(first).setMaximumDate(last).commit();
        }
        calendarView.setSelectedDate(selected);
        calendarView.setCurrentDate(selected);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean isSelected) {
                if (isSelected) {
                    mModel.setSelectedDate(noonOf(date));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.calendar_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarPickerItem item = mAdapter.getItem(position);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, item));
                finish();
            }
        });
    }

    /**
     * Hosts no screens.
     */
    @Override
    protected int getFragmentContainerId() {
        return View.NO_ID;
    }

    private static CalendarDay dayOf(Date date, TmbPeriod period) {
        Calendar c = Calendar.getInstance(period.getTimeZone());
        c.setTime(date);
        return CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Midday of the day, so the day stays the same in the periods' time zones.
     */
    private static Date noonOf(CalendarDay day) {
        Calendar c = day.getCalendar();
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTime();
    }
}
