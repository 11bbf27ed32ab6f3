/*
 * Lists local MP3 tracks from the device media store in a picker list: either every track, or
 * those of one genre, playlist, album or artist. onCreateView binds the views and loads every
 * track. The four public category methods, which nothing in this class calls, query a narrower set
 * and show a header with the category name and track count. The deselect button hides that header
 * again by reloading all tracks. Every query goes through getMusicsByCategory, which turns cursor
 * rows into VSMediaItem objects by column position. It marks each item whose id is already in the
 * static MusicPlayerFragment.selectedPlayList, so earlier picks stay checked after the view
 * changes.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.entity.VSMediaItem;
import com.welderia.milatia.R;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

public class SongsFragment extends Fragment {
    private ListView songsListView;
    private CheckBox selectAllCheckBox;
    private View deselectButton;
    /**
     * Header holding the category name and track count; only the category methods make it visible,
     * and getAllSongs hides it.
     */
    private View selectedHolder;
    private TextView selectedCategoryName;
    private TextView selectedSongsCount;

    // Only MP3 music tracks longer than 20 seconds
    private String defaultSqlSelection = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +
                                         MediaStore.Audio.Media.MIME_TYPE + "=\"audio/mpeg\" AND " +
                                         MediaStore.Audio.Media.DURATION + ">20000 ";

    /**
     * Leaves a category view; getAllSongs also hides the header and swaps in an adapter over the
     * full track list.
     */
    public View.OnClickListener deselectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedHolder.setVisibility(View.GONE);
            getAllSongs();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the size of the shared selection, which persists across picker instances because it
        // is static.
        Log.d("PICKER", "selected size : " + MusicPlayerFragment.selectedPlayList.size());
        View v = inflater.inflate(R.layout.fragment_music_picker_songs, container, false);

        songsListView = (ListView) v.findViewById(R.id.fragment_music_picker_songs_listView);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.fragment_music_picker_songs_select_all_check_box);

        selectedHolder = v.findViewById(R.id.selected_holder);
        selectedCategoryName = (TextView) v.findViewById(R.id.selected_category_name);
        selectedSongsCount = (TextView) v.findViewById(R.id.selected_song_count);
        deselectButton = v.findViewById(R.id.deselect);
        // Wired before getAllSongs runs, so the button works as soon as a category method shows
        // the header.
        deselectButton.setOnClickListener(deselectClickListener);

        // The view starts on the unfiltered list, with the header hidden until a category method
        // runs.
        getAllSongs();

        return v;
    }

    public void getAllSongs() {
        // getMusicsByCategory reads columns by position: 0 title, 2 file path, 4 duration in
        // milliseconds, 5 size, 6 numeric id. Every projection in this class must keep these
        // indexes.
        String[] projection = {MediaStore.Audio.Media.TITLE,
                               MediaStore.Audio.Media.ARTIST,
                               MediaStore.Audio.Media.DATA,
                               MediaStore.Audio.Media.MIME_TYPE,
                               MediaStore.Audio.Media.DURATION,
                               MediaStore.Audio.Media.SIZE,
                               MediaStore.Audio.Albums._ID};

        // No selection arguments and no sort order, so rows come back in the provider's default
        // order.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                                 projection,
                                                                 defaultSqlSelection,
                                                                 null,
                                                                 null);

        // The adapter also gets the select-all box, so that control is handed over with each new
        // list.
        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), getActivity(), selectAllCheckBox);

        selectedHolder.setVisibility(View.GONE);
        songsListView.setAdapter(songsAdapter);
    }

    public void getGenresSongs(Context context, Long genresId, String genreName) {
        Log.d("getGenresSongs", "genreId :" + genresId);
        String[] projection = {MediaStore.Audio.Media.TITLE,
                               MediaStore.Audio.Media.ARTIST,
                               MediaStore.Audio.Media.DATA,
                               MediaStore.Audio.Media.MIME_TYPE,
                               MediaStore.Audio.Media.DURATION,
                               MediaStore.Audio.Media.SIZE,
                               MediaStore.Audio.Media._ID};

        // Genre membership is read through the genre's members URI on the external volume, still
        // filtered by defaultSqlSelection.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genresId);
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, defaultSqlSelection, null, null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);

        selectedCategoryName.setText("Genre :   " + genreName);
        // The count comes from the adapter, so it equals the rows that passed the filter, e.g. 12
        // followed by the lowercased songs string.
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());

        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);
    }

    public void getPlaylistsSongs(Context context, Long playlistId, String playlistName) {
        Log.d("getGenresSongs", "playlistId :   " + playlistId);

        // Index 6 is AUDIO_ID, the track's own id rather than the playlist member row id, so ids
        // match those the other views put in the shared selection.
        String[] projection = {MediaStore.Audio.Media.TITLE,
                               MediaStore.Audio.Media.ARTIST,
                               MediaStore.Audio.Media.DATA,
                               MediaStore.Audio.Media.MIME_TYPE,
                               MediaStore.Audio.Media.DURATION,
                               MediaStore.Audio.Media.SIZE,
                               MediaStore.Audio.Playlists.Members.AUDIO_ID};

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, defaultSqlSelection, null, null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);

        selectedCategoryName.setText("PlayList :   " + playlistName);
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());

        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);
    }

    /**
     * The selection must be a non-empty SQL condition on the media table, because it is appended
     * after " AND " with no selection arguments.
     */
    public void getAlbumsSongs(Context context, String selection, String albumName) {
        String[] projection = {MediaStore.Audio.Media.TITLE,
                               MediaStore.Audio.Media.ARTIST,
                               MediaStore.Audio.Media.DATA,
                               MediaStore.Audio.Media.MIME_TYPE,
                               MediaStore.Audio.Media.DURATION,
                               MediaStore.Audio.Media.SIZE,
                               MediaStore.Audio.Media._ID,
                               MediaStore.Audio.Media.ALBUM};

        // For a caller's condition X, the where clause becomes defaultSqlSelection AND X, so any
        // literal value must already be quoted inside X.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                                 projection,
                                                                 defaultSqlSelection + " AND " + selection,
                                                                 null,
                                                                 null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);

        selectedCategoryName.setText("Album :   " + albumName);
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());

        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);
    }

    public void getArtistsSongs(Context context, String selection, String artistName) {
        String[] projection = {MediaStore.Audio.Media.TITLE,
                               MediaStore.Audio.Media.ARTIST,
                               MediaStore.Audio.Media.DATA,
                               MediaStore.Audio.Media.MIME_TYPE,
                               MediaStore.Audio.Media.DURATION,
                               MediaStore.Audio.Media.SIZE,
                               MediaStore.Audio.Media._ID,
                               MediaStore.Audio.Media.ALBUM};

        // Uses the passed context's resolver, where the other queries use getActivity().
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                           projection,
                                                           defaultSqlSelection + " AND " + selection,
                                                           null,
                                                           null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);

        selectedCategoryName.setText("Artist :   " + artistName);
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());

        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);
    }

    public ArrayList<VSMediaItem> getMusicsByCategory(Cursor cursor) {
        ArrayList<VSMediaItem> musicArrayList = new ArrayList<>();

        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Keeps only the text after the last slash in the title, e.g. "live/Intro" becomes
            // "Intro". With no slash, lastIndexOf gives -1, so the whole title is kept.
            String songName = cursor.getString(0).substring(cursor.getString(0).lastIndexOf("/") + 1, cursor.getString(0).length());
            String songId = cursor.getString(6);
            // The id string is parsed to a long and also passed as text. The duration is divided
            // from milliseconds to whole seconds before formatting, e.g. 215400 ms becomes 215.
            VSMediaItem music = new VSMediaItem(Long.parseLong(cursor.getString(6)), cursor.getString(6), songName, null, "audio",
                                                ModelUtil.toTimeString(cursor.getLong(4) / 1000),
                                                null
            );
            music.setSize(cursor.getString(5));
            music.setLocalPath(cursor.getString(2));
            // The selected flag comes from the shared selection, so a track picked in one view
            // shows as checked in any other view that lists it.
            music.setSelected(isAlreadyAddedSelectedList(songId));
            musicArrayList.add(music);
            cursor.moveToNext();
        }
        // The cursor is closed here, so callers must not read it after this returns.
        cursor.close();
        return musicArrayList;
    }

    /**
     * Scans the whole shared selection for each track, so a full list costs tracks times selected
     * items. A non-numeric songId throws NumberFormatException from parseLong.
     */
    public boolean isAlreadyAddedSelectedList(String songId) {
        long id = Long.parseLong(songId);
        for (VSMediaItem item : MusicPlayerFragment.selectedPlayList) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

}
