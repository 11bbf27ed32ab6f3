/*
 * Builds the picker's genre tab. onCreate queries genre names and ids and keeps the cursor until
 * onDestroy. onCreateView maps each row to a VSMediaGenre for the inner GenresAdapter. A tap
 * passes the genre's id and name to the host activity. Unlike the album and artist tabs, the value
 * passed on is an id, which changeFragment parses as a long before asking SongsFragment for the
 * genre's songs.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.entity.VSMediaGenre;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class GenresFragment extends Fragment{

	/**
	 * Opened in onCreate and closed in onDestroy; getGenres reads it whenever the view is created.
	 */
	Cursor cursor;
	/**
	 * List item clicked 
	 */
	public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			VSMediaGenre genre = (VSMediaGenre) adapter.getAdapter().getItem(position);
			// changeFragment runs this string through Long.parseLong, so it must be a decimal
			// number, such as "12".
			String genreId = genre.getID();


			MusicPickerFragmentActivity activity =	(MusicPickerFragmentActivity) getActivity();
			// Genre tab index : 4, songs tab index : 2 
			activity.changeFragment(4, 2, genreId, genre.getName());		
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] projection = { 
				MediaStore.Audio.Genres.NAME,
				MediaStore.Audio.Genres._ID,

		};

		Uri musicUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

		// getGenres reads by position, so the name must stay at index 0 and _ID at index 1.
		cursor =  getActivity().getContentResolver().query(musicUri, projection, null, null, null);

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
		View rootView = inflater.inflate(R.layout.fragment_music_picker_genres, container, false);

		GenresAdapter genresAdapter = new GenresAdapter(getGenres(cursor), getActivity());

		ListView listView = (ListView) rootView.findViewById(R.id.fragment_music_picker_genres_listView);
		listView.setOnItemClickListener(listItemOnClickListener);
		listView.setAdapter(genresAdapter);
		return rootView;
	}






	public static ArrayList<VSMediaGenre> getGenres(Cursor cursor){
		ArrayList<VSMediaGenre> genres = new ArrayList<VSMediaGenre>();
		// Rewinding lets a rebuilt view reread every row; an empty cursor gives an empty list.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			// Arguments follow the projection order: the name column first, then _ID read as a
			// string.
			VSMediaGenre genre = new VSMediaGenre(cursor.getString(0), cursor.getString(1));
			genres.add(genre);
			cursor.moveToNext();
		}
		return genres;
	}




	/**
	 * Renders one line per genre with the same single-line row and alternating colours as the
	 * artist tab, inflating a new row per position.
	 */
	public class GenresAdapter extends BaseAdapter{
		private ArrayList<VSMediaGenre> items;
		private Context context;
		public GenresAdapter(ArrayList<VSMediaGenre> items, Context context)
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
			if (position % 2 == 0)
				rowView.setBackgroundColor(getResources().getColor(R.color.music_picker_row_dark));
			else
				rowView.setBackgroundColor(getResources().getColor(R.color.music_picker_row_light));

			TextView title = (TextView) rowView.findViewById(R.id.fragment_music_picker_single_line_title);
			VSMediaGenre item = items.get(position);
			// Only the name is shown; the id stays in the item, where the click handler reads it
			// through getItem.
			title.setText(item.getName());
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
		public VSMediaGenre getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}
}
