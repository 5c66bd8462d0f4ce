/*
 * Renders a location's opening hours as a tappable row: one summary line from getOpenHours, and a
 * collapsible list with one row per entry from getTimeSlot. The layout is inflated in the
 * constructor, and its child views are looked up in onFinishInflate, so bindData relies on that
 * lookup having run. Each tap flips isDetailItemShow and switches both the list's visibility and
 * the arrow icon. Each bind rebuilds the detail rows from scratch.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TimeSlot;
import com.branerex.model.obj.TmbLoc;
import com.branerex.view.listener.OnItemViewClickListener;

import java.util.List;

public class TmbLocDetailPeriod extends LinearLayout implements ItemView {

    private TmbLocTimeItem generalTimeItem;
    private LinearLayout detailItem;
    private View holidayItem;
    private ImageView expanderIcon;
    /**
     * Starts false, so the first tap treats the list as collapsed and expands it. It has to stay
     * in step with detailItem's visibility, because the click handler reads it before it flips it.
     */
    private boolean isDetailItemShow = false;

    public TmbLocDetailPeriod(Context context) {
        super(context);
        init();
    }

    public TmbLocDetailPeriod(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TmbLocDetailPeriod(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout with attachToRoot true, so its views become children of this
     * LinearLayout. Every constructor calls this.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.tmb_loc_detail_period_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        generalTimeItem = (TmbLocTimeItem) findViewById(R.id.tmb_loc_general_time_item);
        expanderIcon = (ImageView) findViewById(R.id.expander_icon_imageview);
        detailItem = (LinearLayout) findViewById(R.id.tmb_loc_detail_item);
        holidayItem = findViewById(R.id.tmb_loc_except_pub_holidays_textview);
        // The whole row takes the click, not only the arrow icon.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDetailItemShow) {
                    detailItem.setVisibility(View.GONE);
                    expanderIcon.setImageResource(R.drawable.event_detail_arrow_down_btn);
                } else {
                    detailItem.setVisibility(View.VISIBLE);
                    expanderIcon.setImageResource(R.drawable.event_detail_arrow_up_btn);
                }
                isDetailItemShow = !isDetailItemShow;
            }
        });
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        TmbLoc tmbLoc = (TmbLoc) data.mObject;

        List<TimeSlot> timeSlot = tmbLoc.getTimeSlot(getContext());
        // Clears the rows from any earlier bind, so binding the view again does not pile up
        // duplicate rows.
        detailItem.removeAllViews();
        for (int i = 0; i < timeSlot.size(); ++i) {
            TmbLocTimeItem item = new TmbLocTimeItem(getContext());
            // Only the first slot (i == 0) is bold, in both columns.
            item.setLeftTextViewText(timeSlot.get(i).getWeekName(),i==0);

            // A non-empty string is used before the resource id, and a resource id of 0 counts as
            // absent. If both are missing, the right column keeps whatever text the new item
            // inflated with.
            if (!TextUtils.isEmpty(timeSlot.get(i).getOpeningDetail()))
                item.setRightTextViewText(timeSlot.get(i).getOpeningDetail(), i == 0);
            else if(timeSlot.get(i).getOpeningDetailResource() != 0)
                item.setRightTextViewText(timeSlot.get(i).getOpeningDetailResource(),i==0);

            // Each slot row is full width and as tall as its content.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (i != timeSlot.size()) {
                layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.xxs);
            }
            detailItem.addView(item, layoutParams);
        }

        // The holiday note is only ever set to VISIBLE here. When the flag is false, its
        // visibility is left as it is.
        if (tmbLoc.isXHoliday()) {
            holidayItem.setVisibility(VISIBLE);
        }
        // The summary row uses the same string-then-resource fallback for both columns, and is
        // never bold.
        TimeSlot openHours = tmbLoc.getOpenHours(getContext());
        if (!TextUtils.isEmpty(openHours.getWeekName()))
            generalTimeItem.setLeftTextViewText(openHours.getWeekName(),false);
        else if (openHours.getWeekNameResource()!=0)
            generalTimeItem.setLeftTextViewText(openHours.getWeekNameResource(),false);

        if (!TextUtils.isEmpty(openHours.getOpeningDetail()))
            generalTimeItem.setRightTextViewText(openHours.getOpeningDetail(),false);
        else if (openHours.getOpeningDetailResource()!=0)
            generalTimeItem.setRightTextViewText(openHours.getOpeningDetailResource(),false);

    }

}
