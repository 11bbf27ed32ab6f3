package com.milatia.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.DetailVideosAdapter;
import com.milatia.core.utils.youtube.VideoItem;
import com.milatia.core.utils.youtube.YoutubeConnector;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSAiring;

import java.util.List;

/**
 * Shows video search results for the current airing in a grid. The search view belongs to the
 * caller and is handed in through setVideosSearchView or setSearchView.
 */
public class YouTubeVideosFragment extends BaseFragment {

    /** Linear Layout in which videos grid view resides. */
    private LinearLayout youtubeLinearLayout;
    /** Grid View where clips are shown. */
    private GridView trailersGridView;
    /** VSAiring which holds selected airing instance for details. */
    private VSAiring currentAiring;
    /** Searchview which is used to search particular details. */
    private SearchView videosSearchView;
    /** InputMethodManger which is used to hide/show keyboard fields. */
    private InputMethodManager inputMethodManager;
    /** TextView used to notify when no videos are found. */
    private TextView noVideosFoundTextView;
    /** Holds the search query. */
    private String searchText = "";
    /** The load finished flag. */
    private boolean loadFinished = true;
    /** To see if new videos are loaded */
    private boolean newVideosLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("YoutubeVideosFragment onCreate");
        // Views are inflated only once per instance. A repeated onCreate on the same instance
        // keeps the existing layout and grid contents.
        if (youtubeLinearLayout != null)
            return;
        youtubeLinearLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_videos, null);
        trailersGridView = (GridView)youtubeLinearLayout.findViewById(R.id.fragment_tvdetail_videos_trailers);
        noVideosFoundTextView = (TextView)youtubeLinearLayout.findViewById(R.id.noVideosFoundTextView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("YoutubeVideosFragment onCreateView");
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
        // Read from the static CoreMainActivity.currentAiring each time the view is created, so
        // the query follows the latest selected airing.
        currentAiring = CoreMainActivity.currentAiring;
        currFragment = this;
        if(videosSearchView != null) {
            videosSearchView.setQuery("", false);
            videosSearchView.setVisibility(View.VISIBLE);
            if(currentAiring != null)
                videosSearchView.setQueryHint(CoreMainActivity.currentAiring.getProgram().getTitle() + " " + CoreMainActivity.currentAiring.getOwnerChannel().getName());
        }
        // The query is the title and the channel name, for example "Title Channel". Without a
        // title, searchText keeps its value, which is "" after onDestroyView.
        if(currentAiring != null && currentAiring.getProgram().getTitle() != null) {
            searchText = currentAiring.getProgram().getTitle() + " " + currentAiring.getOwnerChannel().getName();
        }
        // Prevents searching again each time the view is recreated. clearVideos resets the flag,
        // so the next onCreateView searches for the current airing.
        if(!newVideosLoaded) {
            loadContent(searchText);
        }
        return youtubeLinearLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("YoutubeVideosFragment onActivityCreated");
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("YoutubeVideosFragment onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("YoutubeVideosFragment onDestroyView");
        if(videosSearchView != null)
            videosSearchView.setVisibility(View.INVISIBLE);
        // Reset so the next view builds its query from the airing, not from an old search.
        searchText = "";
        if(inputMethodManager != null && trailersGridView != null)
            inputMethodManager.hideSoftInputFromWindow(trailersGridView.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("YoutubeVideosFragment onDestroy");
    }

    /**
     * Gets the searchview and sets searchOnQuery listener
     *
     * @param videosSearchView the new videos search view
     */
    public void setVideosSearchView(SearchView videosSearchView) {
        this.videosSearchView = videosSearchView;
        videosSearchView.setOnQueryTextListener(videosSearchOnQueryTextListener);
    }

    /**
     * Loads the content.
     *
     * @param searchText the search query
     */
    public void loadContent(final String searchText) {
        System.out.println("Search: " + searchText);
        //Prevents starting a new load while one is still running
        if(!loadFinished) {
            return;
        }
        loadFinished = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. The grid and text view are touched only inside
                // runOnUiThread below.
                final List<VideoItem> videos = searchOnYoutube(searchText);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A null result and an empty list both show the "not found" message,
                        // formatted with the query.
                        if(videos != null && videos.size() > 0) {
                            DetailVideosAdapter videosAdapter = new DetailVideosAdapter(activity, videos);
                            videosAdapter.notifyDataSetChanged();
                            if(trailersGridView != null && noVideosFoundTextView != null) {
                                trailersGridView.setAdapter(videosAdapter);
                                //set the visibility of grid view
                                trailersGridView.setVisibility(View.VISIBLE);
                                noVideosFoundTextView.setVisibility(View.GONE);
                            }
                        } else {
                            if(trailersGridView != null && noVideosFoundTextView != null) {
                                //set the visibility of grid view
                                trailersGridView.setVisibility(View.GONE);
                                noVideosFoundTextView.setVisibility(View.VISIBLE);
                                noVideosFoundTextView.setText(String.format(activity.getResources().getString(R.string.no_videos_found), searchText));
                            }
                        }
                        // Both flags are set on the UI thread in either branch, so a failed search
                        // also unblocks the next one.
                        newVideosLoaded = true;
                        loadFinished = true;
                    }
                });
            }
        }).start();
    }

    /** Listener for videos search view. */
    private SearchView.OnQueryTextListener videosSearchOnQueryTextListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextSubmit(String query) {
            // Empty submissions are ignored. Returning false leaves the SearchView its default
            // submit handling.
            if(query != null && !query.equalsIgnoreCase("")) {
                searchVideos(query, videosSearchView);
            }
            return false;
        }

        public boolean onQueryTextChange(String newText) {
            // No search runs while typing, only on submit.
            return false;
        }
    };

    /**
     * Sets the searchview and its query listener.
     *
     * @param videosSearchView the new search view
     */
    public void setSearchView(SearchView videosSearchView) {
        this.videosSearchView = videosSearchView;
        this.videosSearchView.setOnQueryTextListener(videosSearchOnQueryTextListener);
    }

    /** Clears the current videos. */
    public void clearVideos() {
        newVideosLoaded = false;
        if(trailersGridView != null) {
            // Removing the adapter empties the grid until the next load.
            trailersGridView.setAdapter(null);
        }
    }

    /**
     * Search on YouTube. Receive videos based query as the parameter.
     *
     * @param q contains the query
     * @param view containing input filed to search on
     */
    public void searchVideos(String q, View view) {
        loadContent(q);
        // inputMethodManager is assigned in onActivityCreated, so this must not be called before
        // then.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Searches on youtube with the given query.
     * @param query the query
     * @return the list of videos
     */
    private List<VideoItem> searchOnYoutube(final String query) {
        System.out.println("searchOnYoutube");
        YoutubeConnector yc = new YoutubeConnector(getActivity());
        return yc.search(query);
    }

}
