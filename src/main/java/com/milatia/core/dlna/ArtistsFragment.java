/*
 * Builds the picker's artist tab from the media store's artist names. onCreate queries them into a
 * cursor that the fragment keeps until onDestroy. onCreateView copies the names into a string list
 * for the inner ArtistsAdapter. Tapping a name sends an artist selection to the host
 * MusicPickerFragmentActivity, which opens the songs tab and records tab 0 for the back button.
 * The adapter is an inner class and reads the fragment's resources for its row colours.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.milatia.R;

import java.util.ArrayList;

public class ArtistsFragment extends Fragment{
	
	/**
	 * Opened in onCreate and closed in onDestroy; getArtists reads it each time the view is built.
	 */
	Cursor cursor;
	/**
	 * List item clicked 
	 */
	public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// ArtistsAdapter.getItem returns the name string itself, which is why this cast holds.
			String itemName = (String) adapter.getAdapter().getItem(position);
			Log.d("ITEM", "itemName : " + itemName);
			// Double quotes inside the name are doubled so the selection stays valid
			String escapedName = itemName != null ? itemName.replace("\"", "\"\"") : null;
			// Doubling quotes keeps the name inside one quoted literal: the name A "B" is compared
			// as "A ""B""".
			String artistSelection = MediaStore.Audio.Media.ARTIST + "=\"" + escapedName + "\"";

			MusicPickerFragmentActivity activity =	(MusicPickerFragmentActivity) getActivity();
			
			// Artist tab index : 0, songs tab index : 2 
			activity.changeFragment(0, 2, artistSelection, itemName);		
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String selection = null;
		String[] projection = { 
				MediaStore.Audio.Artists.ARTIST,
				MediaStore.Audio.Artists.ARTIST_KEY,
		};

		Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

		// getArtists reads only column 0, so the artist name must stay first in the projection.
		cursor =  getActivity().getContentResolver().query(musicUri, projection, selection, null, null);

	}
	@Override
	public void onDestroy() {
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		
		View rootView = inflater.inflate(R.layout.fragment_music_picker_artists, container, false);
		
		ArtistsAdapter artistsAdapter = new ArtistsAdapter(getArtists(cursor), getActivity());
		
		
		ListView listView = (ListView) rootView.findViewById(R.id.fragment_music_picker_artists_listView);
		
		listView.setOnItemClickListener(listItemOnClickListener);
		listView.setAdapter(artistsAdapter);
		return rootView;
	}
	
	
	public ArrayList<String> getArtists(Cursor cursor){
		ArrayList<String> artists = new ArrayList<String>();
		// Rewinding makes repeated calls return the full list. An empty cursor is after-last at
		// once and yields an empty list.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			artists.add(cursor.getString(0));
			cursor.moveToNext();
		}
		return artists;
	}
	
	

	
	
	/**
	 * Renders one line per artist from the shared single-line row layout. A new row is inflated
	 * for every position, with the dark colour on even positions and the light one on odd
	 * positions.
	 */
	public class ArtistsAdapter extends BaseAdapter{
		private ArrayList<String> items;
		private Context context;
		public ArtistsAdapter(ArrayList<String> items, Context context)
		{
			super();
			this.items = items;
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.fragment_music_picker_single_line_row, null);
			// getResources is called on the enclosing fragment instance, so rows are coloured from
			// that fragment's resources.
			if (position % 2 == 0)
				rowView.setBackgroundColor(getResources().getColor(R.color.music_picker_row_dark));
			else
				rowView.setBackgroundColor(getResources().getColor(R.color.music_picker_row_light));
			
			TextView title = (TextView) rowView.findViewById(R.id.fragment_music_picker_single_line_title);
			String item = items.get(position);
			title.setText(item);
			return rowView;
		}

		@Override
		public int getCount() {
			// A null list reports zero rows instead of failing on size().
			if(items != null)
				return items.size();
			else
				return 0;
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}
}
