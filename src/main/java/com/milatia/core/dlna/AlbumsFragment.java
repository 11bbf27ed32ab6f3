/*
 * Builds the picker's album tab from every album on external storage. onCreate queries the album
 * table once and keeps the cursor open. onCreateView turns the rows into VSMediaAlbum entries for
 * AlbumsAdapter, and onDestroy closes the cursor. Tapping an album builds an album selection and
 * asks the host MusicPickerFragmentActivity to open the songs tab with it.
 */
package com.milatia.core.dlna;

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
import android.widget.ListView;

import com.welderia.entity.VSMediaAlbum;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment{

	/**
	 * Owned from onCreate until onDestroy, and reread by getAlbums each time the view is created.
	 */
	Cursor cursor;
	
	/**
	 * List item clicked 
	 */
	public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The adapter returns VSMediaAlbum objects, so the cast holds, and the title is what
			// the songs are matched against.
			String itemName = ((VSMediaAlbum) adapter.getAdapter().getItem(position)).getTitle();
			Log.d("ITEM", "itemName : " + itemName);

			// Double quotes inside the name are doubled so the selection stays valid
			String escapedName = itemName != null ? itemName.replace("\"", "\"\"") : null;
			// For an album titled Say "Hi", this gives the ALBUM column, an equals sign and "Say
			// ""Hi""" in double quotes.
			String albumSelection = MediaStore.Audio.Media.ALBUM + "=\"" + escapedName + "\"";
			MusicPickerFragmentActivity activity =	(MusicPickerFragmentActivity) getActivity();
			
			// Album tab index : 1, songs tab index : 2 
			activity.changeFragment(1, 2, albumSelection, itemName);		
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String selection = null;
		String[] projection = { 
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_KEY,
		};

		Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

		// getAlbums reads by index, so index 0 must stay the album name and index 1 the artist.
		// With no selection and no sort order, the provider's default order is used.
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
		
		
		View rootView = inflater.inflate(R.layout.fragment_music_picker_albums, container, false);
		
		AlbumsAdapter albumsAdapter = new AlbumsAdapter(getAlbums(cursor), getActivity());
		
		
		ListView listView = (ListView) rootView.findViewById(R.id.fragment_music_picker_albums_listView);
		
		listView.setOnItemClickListener(listItemOnClickListener);
		listView.setAdapter(albumsAdapter);
		return rootView;
	}
	






	public static ArrayList<VSMediaAlbum> getAlbums(Cursor cursor){
		ArrayList<VSMediaAlbum> songs = new ArrayList<VSMediaAlbum>();
		// Rewinding lets a recreated view reread all rows. On an empty cursor isAfterLast is true
		// at once, so the list comes back empty.
		cursor.moveToFirst();

		while(!cursor.isAfterLast()){

			Log.d("ALBUMS", "name: " + cursor.getString(0) + " artist : " + cursor.getString(1)); 
			VSMediaAlbum album = new VSMediaAlbum();
			album.setTitle(cursor.getString(0));
			album.setArtistName(cursor.getString(1));
			songs.add(album);
			cursor.moveToNext();
		}
		return songs;
	}


}
