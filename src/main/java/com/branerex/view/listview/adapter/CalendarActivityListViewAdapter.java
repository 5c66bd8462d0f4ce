/*
 * Shows the selected-date options of a calendar picker model as single-text rows. The count and
 * each item are read straight from the model on every call, and the adapter keeps no copy of them.
 * Replacing the model through the setter refreshes the list.
 */
package com.branerex.view.listview.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.CalendarPickerItem;
import com.branerex.model.SLCalendarPickerModel;

public class CalendarActivityListViewAdapter extends BaseAdapter {
	private SLCalendarPickerModel calendarPickerModel;
	private LayoutInflater inflater = null;
	/**
	 * Holds the row currently being bound. It is overwritten on every getView call, so it is only
	 * meaningful within that call.
	 */
	private viewHolder mViewHolder;
	private class viewHolder{
		TextView timeTextView;
	}
	public CalendarActivityListViewAdapter(Activity activity,
										   SLCalendarPickerModel calendarPickerModel){
		this.calendarPickerModel = calendarPickerModel;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return calendarPickerModel.getSelectedDateOptionCount();
	}

	@Override
	public CalendarPickerItem getItem(int position) {
		return calendarPickerModel.getSelectedDateOptionAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id changes when items before it are added
		// or removed in the model.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if(convertView == null){
			// Inflated with a null parent, so the inflater does not apply the row root's layout
			// params.
			convertView = inflater.inflate(R.layout.calendar_listitem , null );
            mViewHolder = new viewHolder();
            mViewHolder.timeTextView = (TextView)convertView.findViewById(R.id.itemText);			
            view = convertView;  
            // Storing the holder as the tag lets a recycled row skip the findViewById lookup in
            // the else branch below.
            view.setTag(mViewHolder);
		}else{			
            view = convertView;
            mViewHolder = (viewHolder) view.getTag();
		}	
		CalendarPickerItem item = calendarPickerModel.getSelectedDateOptionAt(position);
		mViewHolder.timeTextView.setText(item.text);
		return view;
	}
	
    public void setCalendarPickerModel(SLCalendarPickerModel calendarPickerModel){
    	this.calendarPickerModel = calendarPickerModel;
    	notifyDataSetChanged();
    }

}
