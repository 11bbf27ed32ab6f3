/*
 * List adapter that shows timed recordings, one row each, with the name, start time, start date,
 * duration and a function button. Every button carries its recording as its tag and shares the
 * single click listener passed in. The listener finds which recording was tapped through the
 * clicked view's tag.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.VSTimedObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecordingListAdapter extends BaseAdapter{

	private ArrayList<VSTimedObject> items;
	
	private Context context;
	private ImageButton functionButton;
	private TextView itemName;
	private TextView itemDate;
	private TextView itemTime;
	private TextView itemLength;
	/**
	 * Shared by every row's function button; it reads the row's recording from the clicked view's
	 * tag.
	 */
	private View.OnClickListener functionOnClickListener;
	public RecordingListAdapter(Context context,ArrayList<VSTimedObject> items,View.OnClickListener functionListener){
		this.items = items;
		this.context = context;
		this.functionOnClickListener = functionListener;
	}
	
	public ArrayList<VSTimedObject> getItems() {
		return items;
	}

	public void setItems(ArrayList<VSTimedObject> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		if(items != null){
			return items.size();
		}
		
		return 0;
	}

	@Override
	public VSTimedObject getItem(int position) {
		// Unlike getCount, this method and getView expect a non-null list and an in-range
		// position.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView;
		// Recycled rows are reused; for a non-null item every field below is rewritten, so no text
		// from a previous recording remains.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(R.layout.fragment_recordings_item,null);
		}else{
			currentView = convertView;
		}	
		VSTimedObject item = items.get(position);
		if(item != null){
			// These fields point at whichever row was bound most recently; they do not hold
			// per-row state.
			itemName = (TextView) currentView.findViewById(R.id.recording_list_item_name);
			itemDate = (TextView) currentView.findViewById(R.id.recording_list_item_date);
			itemLength = (TextView) currentView.findViewById(R.id.recording_list_item_length);
			itemTime = (TextView) currentView.findViewById(R.id.recording_list_item_time);
			functionButton = (ImageButton) currentView.findViewById(R.id.recording_function_button);
			functionButton.setTag(item);
			functionButton.setOnClickListener(functionOnClickListener);
			itemName.setText(item.getName());
			Date startDate = item.getStartDateTime();
			Date endDate = item.getEndDateTime();
			// Times use the 24-hour form and dates use the English month name, for example 14:05
			// and March 07.
			DateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
			String time = timeFormat.format(startDate);
			DateFormat dateFormat = new SimpleDateFormat("MMMM dd",Locale.ENGLISH);
			String date = dateFormat.format(startDate);
			
			String timeLength = getTimeLength(endDate, startDate);
			itemTime.setText(time);
			itemDate.setText(date);
			itemLength.setText(timeLength);
		}
		return currentView;
	}
	
	/**
	 * Returns start time to end time in String format
	 * @param endTimeDate Until Date
	 * @param startTimeDate From Date
	 * @return String
	 */
	private String getTimeLength(Date endTimeDate,Date startTimeDate){
		// The minutes are split into hours and a remainder. 135 gives "2 hours 15 minutes ", 60
		// gives "1 hour " and 0 gives an empty string, and each part ends with a space.
		int length = DateUtil.getDifferenceInMinutes(startTimeDate, endTimeDate);
		int hour =  length / 60;
		int minute = length % 60;
		StringBuilder builder = new StringBuilder();
		
		if(hour != 0){
			if(hour == 1){
				builder.append(Integer.toString(hour) + " hour" + " ");
			}else{
				builder.append(Integer.toString(hour) + " hours" + " ");
			}
		}
		if(minute != 0){
			if(minute == 1){
				builder.append(Integer.toString(minute) + " minute" + " ");
			}else{
				builder.append(Integer.toString(minute) + " minutes"+ " ");
			}
		}
		
		return builder.toString();
	}
}
