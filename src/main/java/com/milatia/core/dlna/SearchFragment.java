/*
 * Shows the device's music as a checkable list with a search box that narrows it by title. One
 * media store query supplies the songs, which become VSMediaItem objects. Each is marked selected
 * when its id is already in MusicPlayerFragment.selectedPlayList, and a SongsAdapter displays
 * them. Typing filters the current adapter in place, while clearing the box requeries and installs
 * a fresh adapter.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welderia.entity.VSMediaItem;
import com.welderia.milatia.R;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

public class SearchFragment extends Fragment {

	public SearchView searchSongsView;
	private ListView songsListView;
	private InputMethodManager imm;

	/**
	 * Keeps only tracks flagged as music, with MIME type audio/mpeg and longer than 20000 ms, that
	 * is, 20 seconds.
	 */
	private String defaultSqlSelection = MediaStore.Audio.Media.IS_MUSIC
			+ "=1 AND " + MediaStore.Audio.Media.MIME_TYPE + "=\"audio/mpeg\" AND "
			+ MediaStore.Audio.Media.DURATION + ">20000 ";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("PICKER",
				"selected size : "
						+ MusicPlayerFragment.selectedPlayList.size());
		View view = inflater.inflate(R.layout.fragment_music_picker_search,
				container, false);
		songsListView = (ListView) view
				.findViewById(R.id.fragment_music_picker_songs_listView);
		searchSongsView = (SearchView) view
				.findViewById(R.id.search_songs_view);
		searchSongsView.setOnQueryTextListener(searchListener);
		// Looks up the SearchView's internal text field by its framework id name so its text can
		// be made white.
		int textViewID = searchSongsView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchText = (TextView) searchSongsView
				.findViewById(textViewID);
		searchText.setTextColor(Color.WHITE);

		// songsListView and searchSongsView must be assigned before this call, because it uses
		// both.
		getAllSongsWithSearch();
		return view;

	}

	public SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

		public boolean onQueryTextChange(String newText) {

			// An empty query skips filtering and reloads the full list from the media store,
			// rebuilding each row's selection from the shared selected list.
			if (newText.length() > 0) {
				Log.d("TEXTCHANGE", "newtext : " + newText);
				SongsAdapter adapter = (SongsAdapter) songsListView.getAdapter();
				adapter.getFilter().filter(newText);
			} else
				getAllSongsWithSearch();
			// Returning true marks the text change as handled.
			return true;
		}

		public boolean onQueryTextSubmit(String query) {
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchSongsView.getWindowToken(), 0);
			searchSongsView.clearFocus();
			// Returning false leaves the SearchView's default submit handling in place after the
			// keyboard is hidden and focus cleared.
			return false;
		}
	};

	public void getAllSongsWithSearch() {

		// getMusicsByCategory reads these columns by index: 0 title, 2 data path, 4 duration, 5
		// size and 6 id.
		String[] projection = { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media._ID, };

		Cursor cursor = getActivity()
				.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
						defaultSqlSelection, null, null);

		// Passing null for the select-all box means this list gets no select-all control.
		SongsAdapter adapter = new SongsAdapter(getMusicsByCategory(cursor),
				getActivity(), null);
		searchSongsView.setVisibility(View.VISIBLE);
		songsListView.setAdapter(adapter);
	}

	public ArrayList<VSMediaItem> getMusicsByCategory(Cursor cursor) {
		ArrayList<VSMediaItem> musics = new ArrayList<VSMediaItem>();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// Keeps the text after the last slash, so "dir/song.mp3" gives "song.mp3". With no
			// slash, lastIndexOf returns -1 and the whole title is kept.
			String itemTittle = cursor.getString(0).substring(
					cursor.getString(0).lastIndexOf("/") + 1,
					cursor.getString(0).length());
			String musicId = cursor.getString(6);
			// The duration column is in milliseconds, so 185000 becomes 185 seconds before
			// formatting.
			VSMediaItem music = new VSMediaItem(Long.parseLong(cursor
					.getString(6)), cursor.getString(6), itemTittle, null,
					"audio", ModelUtil.toTimeString(cursor.getLong(4) / 1000), null);
			music.setSize(cursor.getString(5));
			music.setLocalPath(cursor.getString(2));
			music.setSelected(isAlreadyAddedSelectedList(musicId));

			musics.add(music);
			cursor.moveToNext();
		}
		// Closes the cursor only after every row has been copied.
		cursor.close();
		return musics;
	}

	public boolean isAlreadyAddedSelectedList(String id) {

		// The id string must parse as a long for the numeric comparison. The scan is linear over
		// the shared selected list.
		long itemId = Long.parseLong(id);
		for (VSMediaItem item : MusicPlayerFragment.selectedPlayList) {
			if (item.getId() == itemId) {
				return true;
			}
		}
		return false;
	}

}
