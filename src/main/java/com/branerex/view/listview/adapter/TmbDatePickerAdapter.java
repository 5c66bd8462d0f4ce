/*
 * Feeds a wheel picker with named date periods followed by consecutive days starting today. Three
 * parallel text lists hold month, day-of-month and weekday texts for every position, periods
 * first. dateList holds only the day part. getDatePeriod, getDate and indexOf convert between
 * wheel positions and those two parts, and each drawn item is styled by comparing its index with
 * the wheel's current item.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.enums.TmbDatePeriod;
import com.branerex.model.TmbCalendar;
import com.branerex.util.SLDateUtils;
import com.branerex.util.TmbCalendarUtil;
import com.branerex.view.picker.AbstractWheel;
import com.branerex.view.picker.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TmbDatePickerAdapter extends AbstractWheelTextAdapter {

  /**
   * Sizes go to setTextSize, which reads them as scaled pixels. The current item uses the larger
   * pair.
   */
  private static final int CURRENT_SMALL_TEXT_SIZE = 16;
  private static final int CURRENT_BIG_TEXT_SIZE = 23;
  private static final int NORMAL_SMALL_TEXT_SIZE = 12;
  private static final int NORMAL_BIG_TEXT_SIZE = 14;

  List<TmbDatePeriod> datePeriods;
  private List<Date> dateList;
  private List<String> monthList;
  private List<String> dayOfMonthList;
  private List<String> dayNameOfWeek;
  private Context mContext;
  private AbstractWheel wheel;
  private int totalDay;
  private int currentPosition;
  private final int OFFSET = 3;

  public TmbDatePickerAdapter(Context context, AbstractWheel wheel, int totalDay) {
    super(context, R.layout.tmb_search_datepicker_item, R.id.datepicker_day_name_of_week);
    mContext = context;
    this.wheel = wheel;
    this.totalDay = totalDay;
    datePeriods = new ArrayList<>();
    datePeriods.addAll(Arrays.asList(TmbDatePeriod.values()));
    generateDatePickerList();
  }

  private void generateDatePickerList() {
    dateList = new ArrayList<>();
    monthList = new ArrayList<>();
    dayOfMonthList = new ArrayList<>();
    dayNameOfWeek = new ArrayList<>();
    for (TmbDatePeriod datePeriod : datePeriods) {
      // Period rows leave month and weekday empty and put the period name in the day-of-month
      // slot, so all three lists stay aligned with wheel positions.
      monthList.add("");
      dayOfMonthList.add(datePeriod.name(mContext));
      dayNameOfWeek.add("");
    }
    Calendar calendar = TmbCalendar.today();
    TmbCalendarUtil calendarUtil = new TmbCalendarUtil(mContext);
    SLDateUtils.SLDateUtilsDateFormat dateFormat = SLDateUtils.SLDateUtilsDateFormat.simplify;
    Date today = TmbCalendar.todayDate();
    // Example: two periods and totalDay 3 give five positions, with 0 and 1 as periods, 2 as
    // today, and 3 and 4 as the next two days.
    for (int i = 0; i < totalDay; i++) {
      dateList.add(SLDateUtils.addDay(i, today));
      monthList.add(SLDateUtils.monthOfToday(dateFormat, i));
      dayOfMonthList.add(SLDateUtils.dayOfToday(dateFormat, i));
      // The weekday comes from a calendar advanced one day per pass, while the texts use offsets
      // from today. Both start at today, so they stay in step.
      int dayOfWeek = TmbCalendarUtil.dayOfMonthToDayOfWeek(
          calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH) );
      if (i == 0) {
        dayNameOfWeek.add(mContext.getString(R.string.date_today));
      } else {
        dayNameOfWeek.add(calendarUtil.dayOfWeekToString(dayOfWeek));
      }
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }
  }

  /**
   * Rebuilds every list from the new periods. The wheel learns of the change only through
   * notifyDataSetChanged.
   */
  public void setDatePeriodList(List<TmbDatePeriod> datePeriodList) {
    datePeriods.clear();
    datePeriods.addAll(datePeriodList);
    generateDatePickerList();
  }

  public TmbDatePeriod getDatePeriod(int position) {
    // Positions at or past the period count, which are the day rows, return null. A negative
    // position throws.
    if (position < datePeriods.size())
      return datePeriods.get(position);
    return null;
  }

  public Date getDate(int position) {
    // Example: with two periods, position 4 gives index 2, the third day, and positions 0 and 1
    // return null.
    int index = position - datePeriods.size();
    if (index < 0)
      return null;
    return dateList.get(index);
  }

  public int indexOf(TmbDatePeriod datePeriod, Date date) {
    // A non-null period takes precedence over the date. Dates match by equals, so only a Date with
    // the same millisecond value as a generated one is found.
    if (datePeriod != null) return datePeriods.indexOf(datePeriod);
    if (date        != null) {
      int index = dateList.indexOf(date);
      if (index != -1)
        return datePeriods.size() + index;
    }
    return -1;
  }

  public void notifyDataSetChanged() {
    notifyDataChangedEvent();
  }

  @Override
  public View getItem(int index, View convertView, ViewGroup parent) {
    View view = super.getItem(index, convertView, parent);
    TextView monthText = (TextView) view.findViewById(R.id.datepicker_month);
    TextView dayOfMonthText = (TextView) view.findViewById(R.id.datepicker_day_of_month);
    TextView dayNameText = (TextView) view.findViewById(R.id.datepicker_day_name_of_week);

    // Texts are set only for non-negative indexes, but the size and colour styling below runs for
    // every index.
    if (index >= 0) {
      monthText.setText(monthList.get(index));
      dayOfMonthText.setText(dayOfMonthList.get(index));
      dayNameText.setText(dayNameOfWeek.get(index));
    }

    // The highlight is decided at draw time, so items must be redrawn after the wheel's current
    // item changes for the highlight to move.
    boolean selected = index == wheel.getCurrentItem();

    if (selected) {
      monthText.setTextSize(CURRENT_SMALL_TEXT_SIZE);
      dayOfMonthText.setTextSize(CURRENT_BIG_TEXT_SIZE);
      dayNameText.setTextSize(CURRENT_SMALL_TEXT_SIZE);
      dayOfMonthText.setTextColor(mContext.getResources().getColor(R.color.orange));
    } else {
      monthText.setTextSize(NORMAL_SMALL_TEXT_SIZE);
      dayOfMonthText.setTextSize(NORMAL_BIG_TEXT_SIZE);
      dayNameText.setTextSize(NORMAL_SMALL_TEXT_SIZE);
      dayOfMonthText.setTextColor(mContext.getResources().getColor(R.color.white));
    }
    return view;
  }

  @Override
  public int getItemsCount() {
    // The count comes from the day-of-month list, which has an entry for every position, periods
    // included.
    return dayOfMonthList.size();
  }

  @Override
  protected CharSequence getItemText(int index) {
    return dayOfMonthList.get(index);
  }
}
