/*
 * Shows the music picker as a dimmed popup pinned to the top of the screen. Six tabs (artists,
 * albums, songs, playlists, genres, search) are backed by a ViewPager, and the pager and action
 * bar tabs select each other. Browsing fragments call changeFragment, which opens the songs tab,
 * loads the matching songs into SongsFragment and records the source tab for the back button.
 * Added or removed songs update the static MusicPlayerFragment.selectedPlayList and are reported
 * to the static musicItemListener, which is also called on every pause.
 */
package com.milatia.core.dlna;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.milatia.core.main.SearchActivity;
import com.welderia.entity.VSMediaItem;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.io.IOException;

public class MusicPickerFragmentActivity extends FragmentActivity implements ActionBar.TabListener {

	private final String TAG = getClass().getSimpleName();

	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	ViewPager mViewPager;
	Bundle bundle;
	ArtistsFragment artistsFragment;
	AlbumsFragment albumsFragment;
	SongsFragment songsFragment;
	PlaylistsFragment playlistsFragment;
	GenresFragment genresFragment;
	SearchFragment searchFragment;
	/**
	 * Static, so every instance shares it. onPause, addMusicItemToList and deleteMusicItemToList
	 * all call it without a null check, so it must be assigned before any of them runs.
	 */
	public static MusicItemListener musicItemListener;
	/**
	 * Tab index to return to on back; -1 means none, so back falls through to the default
	 * behaviour.
	 */
	int previosuFragmentIndex = - 1;
	ActionBar actionBar;
	public InputMethodManager keyboard = null;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");		
		
		// If the shared communicator holds no TV, one is rebuilt from the saved state and init
		// runs again. If it is still null, SearchActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
		// and the rest of the setup here still runs.
		if(VSSuperTVCommunicator.getInstance().getTV() == null){
			Log.d("TAG", "tv is null in MusicPicker");
			VSSuperTVCommunicator.getInstance().setTV(recoverTV(savedInstanceState));
			VSSuperTVCommunicator.getInstance().init(this);
			if(VSSuperTVCommunicator.getInstance().getTV() == null){
				Intent mainIntent = new Intent(this, SearchActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
			}

		}
		 
		
		// Window features have to be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// Dim the content behind the window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Set the background layout to be transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Set application window layout parameters
		WindowManager.LayoutParams mWindowLayoutParams = this.getWindow().getAttributes();
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The resource is a percentage of screen width. With a value of 80 and a 1080-pixel
		// screen, the popup is (1080*80)/100 = 864 pixels wide.
		float percentage = Float.parseFloat(this.getResources().getString(R.string.music_picker_popup_width_percentage));
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();   
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		mWindowLayoutParams.width = (int) ((screenWidth  * percentage) / 100.0f);

		mWindowLayoutParams.alpha = 1.0f;
		// Takes effect because FLAG_DIM_BEHIND was set above; 0.35 dims the content behind the
		// popup partway.
		mWindowLayoutParams.dimAmount = 0.35f;
		mWindowLayoutParams.gravity = Gravity.TOP;

		this.getWindow().setAttributes(mWindowLayoutParams);

		setContentView(R.layout.activity_music_picker_main);
		bundle = new Bundle();
		
		// Initialize fragments
		artistsFragment = new ArtistsFragment();
		// Each fragment is created once and kept in a field. The pager adapter returns these same
		// instances, and changeFragment reaches songsFragment directly.
		albumsFragment = new AlbumsFragment();
		songsFragment = new SongsFragment();
		playlistsFragment = new PlaylistsFragment();
		genresFragment = new GenresFragment();
		searchFragment = new SearchFragment();

		// Initialize view pager and action bar
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		actionBar =	getActionBar();
		if(actionBar == null)
			System.out.println("ACTION BAR IS NULL");
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Setup view pager
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		// This listener and onTabSelected keep pager and tabs in step: a swipe selects the tab,
		// and a tab tap moves the pager.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different app sections, select
				// the corresponding tab.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_picker_actionbar_bg));
		// Tabs are added in the same order as AppSectionsPagerAdapter.getItem: 0 artists, 1
		// albums, 2 songs, 3 playlists, 4 genres, 5 search. The indices used by changeFragment and
		// the fragments' click handlers depend on this order.
		actionBar.addTab(actionBar.newTab()
				.setText(getString(R.string.dlna_music_picker_artists))
				.setTabListener(this));

		actionBar.addTab(actionBar.newTab()
				.setText(getString(R.string.dlna_music_picker_albums))
				.setTabListener(this));

		actionBar.addTab(actionBar.newTab()
				.setText(getString(R.string.dlna_music_picker_songs))
				.setTabListener(this));

		actionBar.addTab(actionBar.newTab()
				.setText(getString(R.string.dlna_music_picker_playlists))
				.setTabListener(this));

		actionBar.addTab(actionBar.newTab()
				.setText(getString(R.string.dlna_music_picker_genres))
				.setTabListener(this));

		actionBar.addTab(actionBar.newTab()
				.setText(getString(R.string.dlna_music_picker_search))
				.setTabListener(this));

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The picker opens on the songs tab, index 2.
		actionBar.setSelectedNavigationItem(2);

				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		
		Log.d(TAG, "onDestroy");

	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		
		Log.d(TAG, "onPause");
				
		// Runs every time the picker leaves the foreground, so the listener hears about it even
		// without any change to the playlist.
		musicItemListener.onPickerPaused();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Maps page positions to the fragments created in onCreate. Any position outside 0 to 5 falls
	 * back to the songs fragment, and getCount is fixed at the six tabs.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
				case 0:			
					return artistsFragment;
				case 1:
					return albumsFragment;
				case 2:			
					return songsFragment;
				case 3:
					return playlistsFragment;
				case 4:
					return genresFragment;
				case 5:
					return searchFragment;
				default:
					return songsFragment;
			}    	  
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Generic titles by position: position 0 gives "Section 1".
			return "Section " + (position + 1);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());	
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private TV recoverTV(Bundle savedInstanceState){
		TV tv = null;
		try {
			System.out.println("Creating tv from bundle");
			// With no raw info string saved in the bundle, a DemoTV is returned instead. An
			// IOException from createTVFromResponse leaves the result null, and onCreate then
			// falls back to SearchActivity.
			if(savedInstanceState != null && savedInstanceState.getString("RAW_TV_INFO_STRING") != null)
				tv = VSSuperTVCommunicator.getInstance().createTVFromResponse(
						savedInstanceState.getString("RAW_TV_INFO_STRING"), 
						savedInstanceState.getString("TV_IP_ADDRESS"));
			else
				tv = new DemoTV();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("TV is old version. Could not get port.");
		}
		return tv;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

			Rect dialogBounds = new Rect();
			// A touch outside the popup's decor-view bounds hides the soft keyboard. Every event
			// is still handed to the default dispatch below.
			getWindow().getDecorView().getHitRect(dialogBounds);

			// Hide the keyboard when the touch is outside the window
			if(!dialogBounds.contains((int)event.getX(), (int)event.getY())){
				InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
			}
		return  super.dispatchTouchEvent(event);
	}
	@Override
	public void onBackPressed() {
		// Return to the tab that opened the songs list, if any
		if(previosuFragmentIndex != -1){
			actionBar.setSelectedNavigationItem(previosuFragmentIndex);
			// Cleared after one use, so a second back press goes to the default handling.
			previosuFragmentIndex = -1;
		}
		else
			super.onBackPressed();
	}

	/**
	 * 
	 * @param previousFragmentIndex :                Used for back button to get previous fragment. Set 0 for artist, 1 for Albums
	 * @param targetFragmentIndex : The fragment that will be changed to
	 * @param queryItem
	 * @param title
	 */
	public void changeFragment(int previousFragmentIndex, int targetFragmentIndex, String queryItem, String title){
		// The stored index sets both the back target and which SongsFragment query runs below.
		// Indices 0 and 1 expect a selection string, while 3 and 4 expect a numeric id. Any other
		// index switches tabs without loading songs.
		previosuFragmentIndex = previousFragmentIndex; // Used for back button to get previous fragment, artist 0, album 1
		// Selecting the tab goes through onTabSelected, which moves the pager to that page.
		actionBar.setSelectedNavigationItem(targetFragmentIndex);
		switch(previousFragmentIndex){
		case 0:
			songsFragment.getArtistsSongs(this, queryItem, title);
			break;
		case 1:
			songsFragment.getAlbumsSongs(this, queryItem, title);
			break;
		case 3:
			songsFragment.getPlaylistsSongs(this, Long.parseLong(queryItem), title);
			break;
		case 4:
			songsFragment.getGenresSongs(this, Long.parseLong(queryItem), title);
			break;
		}
	}
	
	public void addMusicItemToList(VSMediaItem addedItem)
	{
		// The shared static playlist is updated first, then the listener is told about the new
		// item.
		MusicPlayerFragment.selectedPlayList.add(addedItem);
		musicItemListener.onMusicItemAdd(addedItem);
	}
	
	public void deleteMusicItemToList(VSMediaItem deletedItem)
	{
		// Matches by getId rather than by identity and removes only the first match. Breaking
		// right after remove stops the for-each iterator from advancing over the changed list.
		for(VSMediaItem item : MusicPlayerFragment.selectedPlayList)
		{
			if(deletedItem.getId() == item.getId())
			{
				MusicPlayerFragment.selectedPlayList.remove(item);
				break;
			}
		}
		// The listener is called even when no item with that id was in the list.
		musicItemListener.onMusicItemRemove(deletedItem);
	}
}
