/*
 * Shows songs as rows with a title, a duration and a check box, and passes check changes to the
 * hosting MusicPickerFragmentActivity through addMusicItemToList and deleteMusicItemToList.
 * mChecked holds each shown row's last known state and acts as a guard, so the activity is called
 * only when a row actually flips. Filtering matches titles against the list given to the
 * constructor and replaces items with the matches. mChecked is then rebuilt from each item's
 * selected flag. An optional select-all box checks or clears every row currently shown.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welderia.entity.VSMediaItem;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class SongsAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private ArrayList<VSMediaItem> items;
	/**
	 * Starts as the same list as items. Filters always search this full list, so a new query
	 * starts from all songs rather than from the last result.
	 */
	private ArrayList<VSMediaItem> backupItems;
	/**
	 * Indexed by position in items, so it is rebuilt whenever the filter publishes a new list.
	 */
	private boolean[] mChecked;

	public SongsAdapter(ArrayList<VSMediaItem> items, Context context,
			CheckBox selectAllCheckBox) {
		this.items = items;
		this.backupItems = items;
		this.context = context;
		if (selectAllCheckBox != null)
			selectAllCheckBox
					.setOnCheckedChangeListener(selectAllCheckBoxChangeListener);
		mChecked = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++)
			mChecked[i] = items.get(i).isSelected();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.fragment_music_picker_songs_row, null);

			viewHolder = new ViewHolder();
			viewHolder.leftText = (TextView) convertView
					.findViewById(R.id.lefttext);
			viewHolder.rightText = (TextView) convertView
					.findViewById(R.id.righttext);
			viewHolder.musicCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkBoxMusics);
			viewHolder.musicCheckBox
					.setOnCheckedChangeListener(checkBoxChangeListener);
			// The position tag tells the shared listener which item a box belongs to. Recycled
			// rows get their new position before setChecked runs below.
			viewHolder.musicCheckBox.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			((ViewHolder) convertView.getTag()).musicCheckBox.setTag(position);
		}

		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.music_picker_row_dark));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.music_picker_row_light));
		}

		VSMediaItem item = items.get(position);
		if (item != null) {
			viewHolder.leftText.setText(item.getTitle());
			viewHolder.rightText.setText(context.getResources().getString(
					R.string.dlna_music_time)
					+ " " + item.getDuration());

			// If setChecked changes the box here, the listener fires. Because mChecked[position]
			// already equals the new value, no add or delete reaches the activity.
			if (mChecked.length > 0)
				viewHolder.musicCheckBox.setChecked(mChecked[position]);
		}
		return convertView;
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public long getItemId(int position) {
		return 0;
	}

	public VSMediaItem getItem(int position) {
		return items.get(position);
	}

	private CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// The tag is the row position set in getView.
			int tag = (Integer) buttonView.getTag();
			items.get(tag).setSelected(isChecked);

			// Only a change from false to true adds, and only a change from true to false deletes.
			// An event that repeats the current state does nothing.
			if (isChecked && !mChecked[tag]) {
				((MusicPickerFragmentActivity) context)
						.addMusicItemToList(items
								.get((Integer) buttonView.getTag()));

			} else if (!isChecked && mChecked[tag]) {
				((MusicPickerFragmentActivity) context)
						.deleteMusicItemToList(items.get((Integer) buttonView
								.getTag()));

			}
			mChecked[tag] = isChecked;

		}

	};

	private CompoundButton.OnCheckedChangeListener selectAllCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
				// The loop runs to getCount(), so after filtering only the matching songs are
				// changed. Rows already in the target state are skipped, so no duplicate add or
				// delete reaches the activity.
				for (int i = 0; i < getCount(); i++) {
					items.get(i).setSelected(isChecked);
					if (!mChecked[i]) {
						((MusicPickerFragmentActivity) context)
								.addMusicItemToList(items.get(i));
						mChecked[i] = isChecked;
					}

				}
			} else {
				for (int i = 0; i < getCount(); i++) {
					items.get(i).setSelected(isChecked);
					if (mChecked[i]) {
						((MusicPickerFragmentActivity) context)
								.deleteMusicItemToList(items.get(i));
						mChecked[i] = isChecked;
					}
				}
			}

			// Redraws so each row's box matches the updated mChecked.
			notifyDataSetChanged();

		}

	};

	public void setNewItems(ArrayList<VSMediaItem> items) {
		this.items = items;
	}

	protected ArrayList<VSMediaItem> getFilteredResults(CharSequence constraint) {
		ArrayList<VSMediaItem> list = new ArrayList<VSMediaItem>();
		for (VSMediaItem item : backupItems) {
			// A case-insensitive substring match on trimmed text. A constraint of only spaces
			// trims to empty and matches every song.
			if (item.getTitle().trim().toLowerCase()
					.contains((constraint.toString().trim().toLowerCase()))) {
				list.add(item);
			}
		}
		Log.d("FILTERED", "getFilteredResults  :  " + list.size());
		return list;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The Filter calls publishResults on the UI thread after running performFiltering
				// on a worker thread. items and mChecked are replaced together so their indexes
				// stay aligned.
				items = (ArrayList<VSMediaItem>) results.values;
				mChecked = new boolean[items.size()];
				for (int i = 0; i < items.size(); i++)
					mChecked[i] = items.get(i).isSelected();
				Log.d("FILTERED", "publishResults   :  " + items.size());
				SongsAdapter.this.notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Reads only backupItems, never the current items.
				ArrayList<VSMediaItem> filteredResults = getFilteredResults(constraint);
				FilterResults filterResults = new FilterResults();
				filterResults.values = filteredResults;
				Log.d("FILTERED", "FilterResults  : " + filteredResults.size());
				return filterResults;
			}
		};

	}

	static class ViewHolder {
		TextView leftText;
		TextView rightText;
		CheckBox musicCheckBox;
	}

}
