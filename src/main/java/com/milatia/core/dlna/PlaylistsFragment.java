/*
 * Lists the device's audio playlists and hands a tapped playlist's id and name to the hosting
 * activity. onCreate opens a cursor on the media store playlists table, and it stays open until
 * onDestroy closes it. onCreateView reads that cursor into VSMediaPlaylist objects and binds them
 * to a list through the inner adapter. The click listener casts the host to
 * MusicPickerFragmentActivity and calls its changeFragment.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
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

import com.welderia.entity.VSMediaPlaylist;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {

    Cursor cursor;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Column order matters: getPlaylists reads index 0 as the name and index 1 as the id.
        String[] projection = { "name", "_id" };
        cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null,
                null);
    }

    @Override
    public void onDestroy() {
        // A content resolver query can return null, hence the check.
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_music_picker_playlists,
                container, false);

        // onCreateView can run more than once while the same cursor from onCreate is reused, which
        // is why getPlaylists rewinds it first.
        PlaylistsAdapter adapter = new PlaylistsAdapter(getPlaylists(cursor),
                getActivity());
        ListView listView = (ListView) view
                .findViewById(R.id.fragment_music_picker_playlists_listView);
        listView.setOnItemClickListener(listItemOnClickListener);
        listView.setAdapter(adapter);

        return view;
    }

    public static ArrayList<VSMediaPlaylist> getPlaylists(Cursor cursor) {
        ArrayList<VSMediaPlaylist> playlists = new ArrayList<VSMediaPlaylist>();
        // Rewinding lets a second pass read every row again. On an empty cursor, isAfterLast is
        // already true after this call, so the result is an empty list.
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            // Takes the name from column 0 and the id from column 1, matching the projection in
            // onCreate.
            VSMediaPlaylist playlist = new VSMediaPlaylist(cursor.getString(0),
                    cursor.getString(1));
            playlists.add(playlist);
            cursor.moveToNext();
        }

        return playlists;
    }

    public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int postion, long id) {

            // The item comes from the adapter of the clicked list, so the position indexes
            // straight into that adapter's list.
            VSMediaPlaylist playlist = (VSMediaPlaylist) adapterView
                    .getAdapter().getItem(postion);

            // The cast to MusicPickerFragmentActivity below throws ClassCastException if any other
            // activity hosts this fragment.
            String playlistID = playlist.getID();

            ((MusicPickerFragmentActivity) getActivity()).changeFragment(
                    3,
                    2, playlistID,
                    playlist.getName());
        }

    };

    /**
     * This is a non-static inner class, so getView can call the fragment's getResources for the
     * row colors.
     */
    public class PlaylistsAdapter extends BaseAdapter {

        private Context context;

        private ArrayList<VSMediaPlaylist> items;

        public PlaylistsAdapter(ArrayList<VSMediaPlaylist> items,
                Context context) {

            this.items = items;
            this.context = context;

        }

        /**
         * Each call inflates a fresh row and does not reuse convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(
                    R.layout.fragment_music_picker_single_line_row, null);

            // Rows alternate colors: position 0 is dark, 1 is light, 2 is dark again.
            if (position % 2 == 0) {
                rowView.setBackgroundColor(getResources().getColor(
                        R.color.music_picker_row_dark));
            } else {
                rowView.setBackgroundColor(getResources().getColor(
                        R.color.music_picker_row_light));
            }

            TextView textView = (TextView) rowView
                    .findViewById(R.id.fragment_music_picker_single_line_title);
            textView.setText(items.get(position).getName());

            return rowView;
        }

        public int getCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        public VSMediaPlaylist getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

    }

}
