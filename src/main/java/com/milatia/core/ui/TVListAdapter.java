/*
 * Shows TV objects as two-line rows of name and IP address, coloured by selected and online state.
 * The list passed in is kept by reference and changed in place. Both add methods skip a TV whose
 * MAC address matches a listed one, ignoring case. Position 0 is treated as the saved TV: the
 * updateSavedTV overloads replace it or flip its online flag. Every change calls
 * notifyDataSetChanged so the list redraws.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.TV;

import java.util.List;

public class TVListAdapter extends BaseAdapter {

	private List<TV> items;
	private Context context;
	/**
	 * Reassigned in each getView call to the views of the row being bound; the colour and suffix
	 * steps below write through them.
	 */
	TextView topText;
	TextView bottomText;

	public TVListAdapter(List<TV> itemArray, Context context) {
		this.items = itemArray;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused. Only a null convertView is inflated, with parent passed and
		// attach false so the row gets its layout params without being added yet.
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.activity_search_row, parent,
					false);
		}

		TV item = items.get(position);

		if (item != null) {

			topText = (TextView) rowView.findViewById(R.id.toptext);
			bottomText = (TextView) rowView.findViewById(R.id.bottomtext);
			topText.setText(item.getName());
			bottomText.setText(item.getIpAddress());
		}
		// Selection colours come first, and the online check below can then override the top text
		// colour and add a suffix. For example, a selected offline TV gets a gray background,
		// black bottom text and gray top text reading "Name (Offline)".
		if (getItem(position).isSelected()) {
			rowView.setBackgroundColor(context.getResources().getColor(
					R.color.gray));
			topText.setTextColor(Color.BLACK);
			bottomText.setTextColor(Color.BLACK);

		} else if (!getItem(position).isSelected()) {
			rowView.setBackgroundColor(0);
			topText.setTextColor(Color.WHITE);
			bottomText.setTextColor(Color.GRAY);
		}

		if (!getItem(position).isOnline()) {			
			topText.setTextColor(Color.GRAY);			
			topText.setText(topText.getText() + " (Offline)");
		} else {
			if (getItem(position).isSelected())
				topText.setTextColor(Color.BLACK);
			else 
				topText.setTextColor(Color.WHITE);
			
			String str = topText.getText().toString();
			str = str.replace("(Offline)", "");
			// The "(Online)" suffix is added only when the TV is online and also marked auto
			// connect.
			if (getItem(position).isAutoConnect())			
				topText.setText(topText.getText() + " (Online)");

		}

		return rowView;
	}

	/**
	 * A TV whose MAC address is already listed is dropped without notice.
	 */
	public void add(TV TV) {

		// don't add if tv already added to the list !!!
		if (isTVUnique(TV)) {

			items.add(TV);
			this.notifyDataSetChanged();
		}
	}

	public void addAtPosition(TV TV, int index) {

		// don't add if tv already added to the list !!!
		if (isTVUnique(TV)) {

			items.add(index, TV);
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Checks if discovered TV is unique MAC address wise.
	 * @param TV
	 * @return true if TV is unique
	 */
	private boolean isTVUnique(TV TV) {

		boolean result = true;

		// An entry with a null MAC never matches. A new TV with a null MAC also never matches,
		// since equalsIgnoreCase(null) is false, so it always counts as unique.
		for (TV loopTV : items) {
			if (loopTV.getMacAddress() != null && loopTV.getMacAddress().equalsIgnoreCase(TV.getMacAddress())) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * This does nothing on an empty list. Otherwise it replaces position 0 without the uniqueness
	 * check, then marks the new TV auto connect and online.
	 */
	public void updateSavedTV(TV TV) {

		if (this.getCount() > 0) {
			
			items.remove(0);
			items.add(0, TV);

			TV.setAutoConnect(true);
			TV.setOnline(true);

			this.notifyDataSetChanged();
		}
	}
	
	public void updateSavedTV(boolean onOff) {

		if (this.getCount() > 0) {

			getItem(0).setOnline(onOff);

			this.notifyDataSetChanged();
		}
	}

	public void clearItemList() {

		items.clear();

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null list reports 0 rows.
		if (items != null) {
			return items.size();
		}

		return 0;
	}

	@Override
	public TV getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<TV> getItemList() {
		return items;
	}
}
