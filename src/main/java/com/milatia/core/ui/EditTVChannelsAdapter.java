/*
 * ArrayAdapter for the TV channel editor. It fills the number and name views of the layout passed
 * in and leaves that layout's other views as inflated.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSChannel;

import java.util.List;

/**
 * Rows of the TV channel editor: the channel's number and name, with the drag handle and remove views.
 */
public class EditTVChannelsAdapter extends ArrayAdapter<VSChannel> {
	/**
	 * The layout must contain editTVChannelNumber and editTVChannelName, which getView fills.
	 */
	private final int layoutResId;

	public EditTVChannelsAdapter(Context context, int layoutResId, List<VSChannel> items) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		VSChannel channel = getItem(position);
		((TextView) convertView.findViewById(R.id.editTVChannelNumber)).setText(Integer.toString(channel.getChannelNo()));
		((TextView) convertView.findViewById(R.id.editTVChannelName)).setText(channel.getName());
		return convertView;
	}
}
