package com.milatia.core.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.FilteredTVGridAdapter;
import com.milatia.core.ui.TvGridAdapter;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSGNBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fragment which shows the TV with current info on it. It gives
 * proper information and datas to adapter, then adapter sets data
 * view item by item. Also there is "Search Bar" which enables searching on TV
 * Programs.
 */
public class TVFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /** The Constant QUERY_SIZE. */
    private static final int QUERY_SIZE = 36;

    /** The vs airing list. */
    private List<VSAiring> vsAiringList = Collections.synchronizedList(new ArrayList<VSAiring>());

    /**  Last updated info. */
    private String tvLastUpdated = "";

    /** True if load is finished. */
    private boolean loadFinished = true;

    /** TV Grid adapter */
    private TvGridAdapter adapter = null;
    /** Filtered TV Grid adapter */
    private FilteredTVGridAdapter filteredAdapter = null;

    /** The tv grid view. */
    private GridView tvGridView;

    /** The tv progress bar. */
    private ProgressBar tvProgressBar;

    /** The tv grid progress bar. */
    private FrameLayout tvGridProgressBar;

    /** The scroll flag for the grid view. */
    private boolean gridViewScrollFlag = true;

    /** The last query point. */
    private int lastQueryPoint = 0;

    /** TV fragment Relative Layout (Main xml layout). */
    public RelativeLayout tvFragmentRelativeLayout;

    /** A Linear Layout used for making TV background slightly black. */
    private LinearLayout tvAlphaLinearLayout;

    /** TV no epg information found text view. */
    private View tvNoEPGInfoFoundView;

    /** The search bar layout. */
    private LinearLayout searchBarLayout = null;

    /** The search bar edittext. */
    private EditText searchBarEditText;

    /** The input method manager for hiding/showing soft keyboard. */
    private InputMethodManager inputMethodManager;

    /** The selected search bar category. */
    private TextView selectedSearchBarCategory = null;

    /** The search bar cancel button(for searchbar). */
    private Button searchBarCancelButton;

    /**
     * This listener handles click events on TV programs grid view.
     * When a program is clicked, it is passed to the activity.
     */
    private AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            TvGridAdapter adapter = (TvGridAdapter)adapterView.getAdapter();
            // The position is looked up in the list of the adapter the grid currently holds, plain
            // or filtered, not in vsAiringList.
            activity.epgProgramClicked((VSAiring) adapter.getVsAiringList().get(position));
        }
    };

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("TVFragment onCreate");
        currMainTabFragment = this;
        // Layout initialization; the layout is created explicitly here.
        tvFragmentRelativeLayout = (RelativeLayout) ((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_tv, null);
        //used for tv alpha (darkening view)
        tvAlphaLinearLayout = (LinearLayout) tvFragmentRelativeLayout.findViewById(R.id.tvAlphaLinearLayout);
        // Alpha 178 of 255 makes the overlay about 70% opaque black.
        tvAlphaLinearLayout.setBackgroundColor(Color.argb(178, 0, 0, 0));
        tvAlphaLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("unused")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so the grid under the overlay can't be tapped or scrolled
                // while the full-screen progress bar is shown.
                return true;
            }
        });
        //view shown when no EPG info is found
        tvNoEPGInfoFoundView = tvFragmentRelativeLayout.findViewById(R.id.tvNoEPGInfoFoundTextView);
        //Init searchbar
        selectedSearchBarCategory = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchAll);
        TextView searchSeries = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchSeries);
        TextView searchSports = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchSports);
        TextView searchNews = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchNews);
        TextView searchMovies = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchMovies);
        ColorStateList colorState = getResources().getColorStateList(R.color.tv_category_buttons);
        selectedSearchBarCategory.setTextColor(colorState);
        searchSeries.setTextColor(colorState);
        searchSports.setTextColor(colorState);
        searchNews.setTextColor(colorState);
        searchMovies.setTextColor(colorState);
        View.OnClickListener categoryChanged = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView v = (TextView) view;
                selectCategory(v);
                if (v.getId() == R.id.searchAll) {
                    filteredAdapter.setCategory(-1);
                } else if (v.getId() == R.id.searchSeries) {
                    filteredAdapter.setCategory(67857);
                } else if(v.getId() == R.id.searchSports) {
                    filteredAdapter.setCategory(67858);
                } else if(v.getId() == R.id.searchNews) {
                    filteredAdapter.setCategory(67859);
                } else if(v.getId() == R.id.searchMovies) {
                    filteredAdapter.setCategory(67856);
                } else {
                    // An unknown id keeps the previous category, but the list is still refiltered
                    // below.
                    Log.d("Searchbar", "No such category");
                }
                // Always filters the main adapter's full list, not the previous filter result, so
                // changing category never narrows an earlier selection.
                filteredAdapter.filterArray(adapter.getVsAiringList());
                // The grid switches to the filtered adapter on the first filter. After that a data
                // change notification is enough.
                if(tvGridView.getAdapter() != filteredAdapter) {
                    tvGridView.setAdapter(filteredAdapter);
                    Log.d("SearchBar", "setFilteredAdapter");
                } else {
                    filteredAdapter.notifyDataSetChanged();
                }
            }
        };
        selectedSearchBarCategory.setOnClickListener(categoryChanged);
        searchSeries.setOnClickListener(categoryChanged);
        searchSports.setOnClickListener(categoryChanged);
        searchNews.setOnClickListener(categoryChanged);
        searchMovies.setOnClickListener(categoryChanged);

        searchBarLayout = (LinearLayout) tvFragmentRelativeLayout.findViewById(R.id.searchBarLayout);
        searchBarEditText = (EditText) tvFragmentRelativeLayout.findViewById(R.id.searchBarEditText);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchBarEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("SearchBar", "Text Changed" + s.toString());
                // Text and category are both kept in filteredAdapter, so each filter run applies
                // both of them.
                filteredAdapter.setText(s.toString());
                filteredAdapter.filterArray(adapter.getVsAiringList());
                if (tvGridView.getAdapter() != filteredAdapter) {
                    tvGridView.setAdapter(filteredAdapter);
                    Log.d("SearchBar", "setFilteredAdapter");
                }
                else
                    filteredAdapter.notifyDataSetChanged();
            }
            @Override public void afterTextChanged(Editable s) {
            }
        });
        searchBarCancelButton = (Button) tvFragmentRelativeLayout.findViewById(R.id.searchBarCancelButton);
        searchBarCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The query is cleared before toggling. While the bar is visible, the text
                    // watcher therefore refilters with empty text first.
                    if(searchBarEditText != null)
                        searchBarEditText.setText("");
                    toggleSearchBar();
            }
        });
        //progress bar for tv grid view
        tvProgressBar = (ProgressBar) tvFragmentRelativeLayout.findViewById(R.id.tvprogressbar);
        tvGridProgressBar = (FrameLayout) tvFragmentRelativeLayout.findViewById(R.id.tvGridProgressbar);
        tvGridView = (GridView) tvFragmentRelativeLayout.findViewById(R.id.tvgridView);
        tvGridView.setOnItemClickListener(gridViewClickListener);
        tvGridView.setOnScrollListener(this);
        // by default, adapter is set to TVGridAdapter
        adapter = new TvGridAdapter(activity, vsAiringList);
        //filter adapter for searching takes its data from the grid adapter's list
        filteredAdapter = new FilteredTVGridAdapter(activity,adapter.getVsAiringList());
        tvGridView.setAdapter(adapter);
        // lastQueryPoint is 0 here, so the first load shows the full-screen progress bar.
        loadGridDataItems();
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("TVFragment onCreateView");
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
        // Reposts the stored text; it stays empty until the first successful query.
        activity.handleLastUpdated(tvLastUpdated);
        currFragment = this;
        currMainTabFragment = this;
        // The same layout inflated in onCreate is returned each time, so loaded airings and
        // adapters carry over when the view is recreated.
        return tvFragmentRelativeLayout;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("TVFragment onActivityCreated");
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("TVFragment onResume");
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared footer text so it no longer shows the TV update time once this view is
        // gone.
        activity.handleLastUpdated("");
        if(inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(searchBarEditText.getWindowToken(), 0);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("TVFragment onDestroy");
    }

    /**
     * Loads the tv epg info to grid view.
     */
    public void loadGridDataItems() {
        Log.d("TVFragment", "lastQueryPoint " + lastQueryPoint + "ChannelArray size " + ChannelSourceHandler.channelArray.getChannelList().size());
        // Once every channel has been queried, nothing happens and no progress bar is shown.
        if(lastQueryPoint < ChannelSourceHandler.channelArray.getChannelList().size()) {
            // The first page uses the full-screen progress bar and dim overlay. Later pages only
            // show the smaller grid progress bar.
            if(lastQueryPoint <= 0) {
                showProgressBar();
            } else {
                showTVGridProgressBar();
            }
            new Thread(new Runnable() {
                public void run() {
                    loadFinished = false;
                    // Airings read on the UI thread below come from this VSChannelArray instance,
                    // not from ChannelSourceHandler.channelArray.
                    final VSChannelArray vsChannelArray = new VSChannelArray(ChannelSourceHandler.channelArray);
                    ArrayList<String> gnids = new ArrayList<String>();
                    List<VSChannel> chlist = vsChannelArray.getChannelList();
                    int i = lastQueryPoint;
                    // Collects up to QUERY_SIZE channels that have a non-empty GN ID, starting at
                    // lastQueryPoint. Channels without an ID are skipped but still advance i. For
                    // example, from 0 with channels 5 and 9 lacking IDs, the 36th ID is taken at
                    // index 37, so i ends at 38.
                    for(; gnids.size() < QUERY_SIZE && i < chlist.size(); i++) {
                        VSChannel ch = chlist.get(i);
                        if(ch.getGnID() != null && !"".equals(ch.getGnID())) {
                            gnids.add(ch.getGnID());
                        }
                    }
                    // Exclusive end of this page. The next page starts here, but only once
                    // queryDidFinish sees OK.
                    final int lastQueriedChannelIndex = i;
                    final VSGNBase.StatusCode statusCode;
                    if(gnids.size() > 0) {
                        // Time window passed to the parser runs from one minute before now until
                        // now.
                        statusCode = vsChannelArray.parseWithGNIDs(activity, gnids, DateUtil.addMinutes(new Date(), -1), new Date());
                    } else {
                        // With no IDs in range, parseWithGNIDs is not called. queryDidFinish then
                        // shows the no-EPG view and leaves lastQueryPoint unchanged.
                        statusCode = VSGNBase.StatusCode.GNID_NOT_PRESENT;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // lastQueryPoint is still the start of this page here, because
                            // queryDidFinish updates it only afterwards. This call must stay
                            // before queryDidFinish so the range [start, end) is right.
                            adapter.addMoreAirings(vsChannelArray.getAllAiringsBetweenIndexes(lastQueryPoint, lastQueriedChannelIndex));
                            // Refiltered so an open search also covers the newly added airings.
                            filteredAdapter.filterArray(adapter.getVsAiringList());
                            queryDidFinish(statusCode, lastQueriedChannelIndex);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * A method to be called when query finished. It updates lastQueryPoint, adapter and shows last updated
     * text on footer. Then re-enables "gridViewScrollFlag" and hides the progress bars.
     * @param code : The response code of the query.
     * @param lastQueriedChannelIndex the last queried channel index
     */
    public void queryDidFinish(VSGNBase.StatusCode code, int lastQueriedChannelIndex) {
        // Only an OK status advances lastQueryPoint. On any other status the next load asks for
        // the same channels again.
        if(code == VSGNBase.StatusCode.OK) {
            lastQueryPoint = lastQueriedChannelIndex;
            adapter.notifyDataSetChanged();
            filteredAdapter.notifyDataSetChanged();
            updateAndShowLastUpdated();
        } else {
            tvNoEPGInfoFoundView.setVisibility(View.VISIBLE);
        }
        //allow loading more items on scroll again
        gridViewScrollFlag = true;
        // hideProgressBar posts to the UI thread itself, so it can be called from any thread.
        hideProgressBar();
        loadFinished = true;
    }

    /**
     * Checks the load is finished or not.
     * @return true if load is finished.
     */
    public boolean isLoadFinished() {
        return loadFinished;
    }

    /**
     * Simply takes current date/time and generates 'Last Updated' text then it sets it to textview.
     */
    private void updateAndShowLastUpdated() {
        tvLastUpdated = DateUtil.getLastUpdated(new Date());
        //if fragment is not in the back then update lastUpdated text
        if(isVisible())
            activity.handleLastUpdated(tvLastUpdated);
    }

    /**
     * Method to hide progress bar.
     */
    public void hideProgressBar() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                tvProgressBar.setVisibility(View.INVISIBLE);
                tvAlphaLinearLayout.setVisibility(View.INVISIBLE);
                // The grid progress bar is collapsed, while the full-screen bar and overlay keep
                // their layout space.
                tvGridProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Show progress bar.
     */
    public void showProgressBar() {
        tvProgressBar.setVisibility(View.VISIBLE);
        tvAlphaLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Show the TV Grid progress bar.
     */
    public void showTVGridProgressBar() {
        tvGridProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clear the TV epg programs.
     */
    public void clearAirings() {
        Log.d("TVDebug", "clearAirings");
        // Resetting lastQueryPoint makes the next load start again from channel 0 with the
        // full-screen bar. This method does not start that load.
        vsAiringList.clear();
        adapter.notifyDataSetChanged();
        lastQueryPoint = 0;
        tvNoEPGInfoFoundView.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.d("TVFragment", "OnScroll State " + scrollState);
        //check if scrolling is done
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            Log.d("TVFragment", "lastVisible " + tvGridView.getLastVisiblePosition() + "TVGrid count " + tvGridView.getCount());
            // The bottom is reached when the last visible position is the last item. With an empty
            // grid both sides are -1, so this also loads. The flag is cleared before loading so
            // later idle events start no second load until queryDidFinish sets it again.
            if(tvGridView.getLastVisiblePosition() >= tvGridView.getCount() - 1 && gridViewScrollFlag) {
                gridViewScrollFlag = false;
                loadGridDataItems();
            }
        }
    }

    /** Toggle's search bar visibility and initializes it. */
    public void toggleSearchBar() {
        // Only VISIBLE and GONE are handled; an INVISIBLE bar is left as it is. Hiding also resets
        // the category to "all", empties the text and closes the keyboard.
        if(searchBarLayout.getVisibility() == View.VISIBLE) {
            Log.d("SearchBar", "SearchBar visible");
            searchBarLayout.setVisibility(View.GONE);
            if(tvGridView.getAdapter() != adapter) {
                tvGridView.setAdapter(adapter);
            }
            // Must run before performClick, which is invoked on whatever selectedSearchBarCategory
            // holds. Through the shared listener, the click sets the category to -1 and refilters.
            selectCategory((TextView) tvFragmentRelativeLayout.findViewById(R.id.searchAll));
            selectedSearchBarCategory.performClick();
            searchBarEditText.setText("");
            inputMethodManager.hideSoftInputFromWindow(searchBarEditText.getWindowToken(), 0);
        } else if(searchBarLayout.getVisibility() == View.GONE) {
            Log.d("SearchBar", "SearchBar invisible");
            searchBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles category select by changing category's color(As long as it's not selected).
     *
     * @param newSelectedCategory the new selected category
     */
    private void selectCategory(TextView newSelectedCategory) {
        // The old selection goes back to gray and the new one is marked dark gray.
        // selectedSearchBarCategory is never null after onCreate.
        selectedSearchBarCategory.setBackgroundColor(activity.getResources().getColor(R.color.gray));
        selectedSearchBarCategory = newSelectedCategory;
        selectedSearchBarCategory.setBackgroundColor(activity.getResources().getColor(R.color.dark_gray));
    }

}
