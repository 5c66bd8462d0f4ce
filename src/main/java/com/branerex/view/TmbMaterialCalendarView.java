/*
 * Material calendar view that adds a decorator at construction, giving every day the same
 * selection drawable. Each nested decorator pairs shouldDecorate, which the calendar calls for
 * each day, with decorate, which styles the matching days. One bolds a single chosen day, one
 * tests for weekend days, and one matches every day.
 */
package com.branerex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.branerex.app.R;

import java.util.Calendar;
import java.util.Date;

public class TmbMaterialCalendarView extends MaterialCalendarView {

    private OneDayDecorator mOneDayDecorator = new OneDayDecorator();

    public TmbMaterialCalendarView(Context context) {
        this(context, null);
    }

    public TmbMaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDecorators(new MySelectorDecorator(context));
    }

    /**
     * Shows a single day in bold, today by default.
     */
    public class OneDayDecorator implements DayViewDecorator {
        /**
         * Starts as today; setDate replaces it, and while it is null no day matches.
         */
        CalendarDay mDay;

        OneDayDecorator() {
            mDay = CalendarDay.today();
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return mDay != null && day.equals(mDay);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new StyleSpan(Typeface.BOLD));
        }

        public void setDate(Date date) {
            mDay = CalendarDay.from(date);
        }
    }

    private static class HighlightWeekendsDecorator implements DayViewDecorator {

        /**
         * A single Calendar that each shouldDecorate call overwrites, so calls must not overlap.
         */
        final Calendar mCalendar = Calendar.getInstance();

        int mColor;

        public HighlightWeekendsDecorator(Context context) {
            mColor = context.getResources().getColor(R.color.cal_weekend_selector);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Copies the day into the shared calendar so its weekday can be compared with the
            // platform's Calendar constants.
            day.copyTo(mCalendar);
            int weekDay = mCalendar.get(Calendar.DAY_OF_WEEK);
            return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
        }

        @Override
        public void decorate(DayViewFacade view) {
        }
    }

    public static class MySelectorDecorator implements DayViewDecorator {

        final Drawable mDrawable;

        /**
         * Loads the drawable once, so every decorated day gets the same Drawable instance.
         */
        public MySelectorDecorator(Context context) {
            mDrawable = context.getResources().getDrawable(R.drawable.cal_selection_circle_selector);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return true;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setSelectionDrawable(mDrawable);
        }
    }
}
