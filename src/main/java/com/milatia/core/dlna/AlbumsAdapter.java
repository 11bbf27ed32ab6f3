/*
 * Feeds album rows to a list view from a list of VSMediaAlbum entries. It inflates a fresh row for
 * each position and stripes the rows with two dark shades. The count is zero while the list is
 * null, and setNewItems swaps the list.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welderia.entity.VSMediaAlbum;
import com.welderia.milatia.R;

import java.util.List;

public class AlbumsAdapter extends BaseAdapter{
	private List<VSMediaAlbum> items;
	private Context context;
	public AlbumsAdapter(List<VSMediaAlbum> items, Context context)
	{
		super();
		this.items = items;
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.fragment_music_picker_albums_row, null);
		// Even positions get rgb(35,38,38) and odd ones rgb(45,45,45), so rows 0 and 1 differ.
		if (position % 2 == 0)
			rowView.setBackgroundColor(Color.rgb(35, 38, 38));
		else
			rowView.setBackgroundColor(Color.rgb(45, 45, 45));
		TextView name = (TextView)rowView.findViewById(R.id.album_row_name);
		TextView artistName = (TextView)rowView.findViewById(R.id.album_row_artist_name);
		VSMediaAlbum item = items.get(position);
		// A null entry keeps the layout's default text, and the field checks let a layout missing
		// either view still render.
		if(item != null){
			if(name != null){
				name.setText(item.getTitle());
			}
			if(artistName != null){
				artistName.setText(item.getArtistName());
			}
		}
		return rowView;
	}

	@Override
	public int getCount() {
		if(items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public VSMediaAlbum getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Only the reference changes here; no change notification is sent.
	 */
	public void setNewItems(List<VSMediaAlbum> newItems)
	{
		this.items = newItems;
	}
}
