/*
 * Builds a tabbed detail screen for the current airing, switching between a details tab, a cast
 * and crew tab and a videos tab. onCreate inflates the layout once, sizes its text from the screen
 * height and wires the buttons and the videos search view. onCreateView returns that same layout
 * each time, clears the reused child fragments and selects the details tab. Tab clicks only toggle
 * button state here; the activity, acting as the FragmentChangedListener, swaps the shown content.
 * CoreMainActivity.currentAiring must be set before the view is created, because the search hint
 * and tab title are read from it.
 */
package com.milatia.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatia.core.listener.FragmentChangedListener;
import com.milatia.core.main.CoreMainActivity;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class DetailTabsFragment extends BaseFragment {
	
	/**
	 * Empty while the details tab is selected; shows the program title on the other two tabs.
	 */
	private TextView detailsTabTitle;
	/**
	 * Inflated once in onCreate and returned from every onCreateView, so each display reuses the
	 * same views and their listeners.
	 */
	private LinearLayout detailTabsFragmentLinearLayout; 
	
	private Button backButton;
	private Button detailsButton;
	private Button castCrewButton;
	private Button videosButton;
	
	private FragmentChangedListener fragmentChangedListener;
	
	/**
	 * Created on the first click of its tab and then reused; onCreateView clears its old results
	 * each time the screen is shown again.
	 */
	private CastCrewFragment castCrewFragment = null;
	private YouTubeVideosFragment videosFragment = null;
	
	private SearchView videosSearchView; 
	private ImageView tvStatusImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("DetailTabsFragment onCreate");
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is only attached later, when onCreateView returns
		// it.
		detailTabsFragmentLinearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_details_tabs, null);
		
		detailsTabTitle = (TextView) detailTabsFragmentLinearLayout.findViewById(R.id.detailsTabTextView);
		// Pixel size comes from the real screen height, e.g. a 1600 px tall screen gives 1600/32 =
		// 50 px here and 1600/50 = 32 px on the buttons.
		detailsTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (CoreMainActivity.REAL_SCREEN_HEIGHT/32));
		 
		videosSearchView = (SearchView) detailTabsFragmentLinearLayout.findViewById(R.id.videosSearchView);
		videosSearchView.setOnQueryTextListener(videosSearchOnQueryTextListener);
		
		tvStatusImageView = (ImageView) detailTabsFragmentLinearLayout.findViewById(R.id.onlineStatusImageView);
		
		backButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.backButton);
		backButton.setOnClickListener(tabClickListener);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (CoreMainActivity.REAL_SCREEN_HEIGHT/50));
		
		detailsButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.detailsButton);
		detailsButton.setOnClickListener(tabClickListener);
		detailsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (CoreMainActivity.REAL_SCREEN_HEIGHT/50));
		
		castCrewButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.castCrewButton);
		castCrewButton.setOnClickListener(tabClickListener);
		castCrewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (CoreMainActivity.REAL_SCREEN_HEIGHT/50));
		
		videosButton = (Button) detailTabsFragmentLinearLayout.findViewById(R.id.videosButton);
		videosButton.setOnClickListener(tabClickListener);
		videosButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (CoreMainActivity.REAL_SCREEN_HEIGHT/50));
		
		// Tab and back clicks are reported to the hosting activity, which performs the fragment
		// change.
		fragmentChangedListener =  activity;
		
		ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
		imageViewList.add(tvStatusImageView);
		// The activity receives the status icon in a list and takes over its handling.
		activity.handleTVStatusImageView(imageViewList);
		activity.setPopupTVSearchListeners();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("DetailTabsFragment onCreateView");
		// Re-applies the low-profile system UI each time the view is created.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		//clear results left from the previous airing
		if(videosFragment != null)
			videosFragment.clearVideos();
		if(castCrewFragment != null)
			castCrewFragment.clearContributers();
		
		// The hint joins the program title and the channel name with a space, e.g. "Evening News
		// Channel One".
		videosSearchView.setQueryHint(CoreMainActivity.currentAiring.getProgram().getTitle() + " " + CoreMainActivity.currentAiring.getOwnerChannel().getName());
		
		// Each display starts on the details tab with the search view hidden, whichever tab was
		// open before.
		toggleTabTitleAndButtons(true, false, false);
		videosSearchView.setVisibility(View.INVISIBLE);
		
		return detailTabsFragmentLinearLayout;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("DetailTabsFragment onActivityCreated");
	}

	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("DetailTabsFragment onResume");
		
		// Removes focus so the search view does not take input focus when the screen resumes.
		videosSearchView.clearFocus();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	 
	/**
	 * Shared by all four buttons and ignored until CoreMainActivity.animationFinished is set.
	 */
	public View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
	    public void onClick(View v) {
			//ignore clicks until the animation has finished
			if(!CoreMainActivity.animationFinished)
				return;
			
			if(v == backButton){
				// Returns to the last main tab fragment, which EPGFragment records as itself. The
				// tab checks below never match the back button, so no tab state changes.
				fragmentChangedListener.onFragmentChanged(BaseFragment.currMainTabFragment, CoreMainActivity.tabFragment);
			}
			
			// The isSelected check keeps a click on the already open tab from reloading it.
			if((v == detailsButton) && !v.isSelected()){
				toggleTabTitleAndButtons(true, false, false);
		        fragmentChangedListener.onFragmentChanged(CoreMainActivity.detailsFragment, null);
			}
			else if(v == castCrewButton && !v.isSelected()){
				if(castCrewFragment == null)
					castCrewFragment = new CastCrewFragment();
				toggleTabTitleAndButtons(false, true, false);
				fragmentChangedListener.onFragmentChanged(castCrewFragment, null);
			}
			else if(v == videosButton && !v.isSelected()){
				if(videosFragment == null){
					videosFragment = new YouTubeVideosFragment(); 
					// The search view is handed over only once, when the videos fragment is first
					// created.
					videosFragment.setVideosSearchView(videosSearchView);
				}
				toggleTabTitleAndButtons(false, false, true);
				fragmentChangedListener.onFragmentChanged(videosFragment, null);
			}
	    }
	};
	
	/**
	 * Callers pass exactly one true value, so exactly one button is selected at a time.
	 */
	private void toggleTabTitleAndButtons(boolean isDetailsSelected, boolean isCastCrewSelected, boolean isVideosSelected){
		detailsButton.setSelected(isDetailsSelected);
		castCrewButton.setSelected(isCastCrewSelected);
		videosButton.setSelected(isVideosSelected);
		
		if(isDetailsSelected){
			detailsTabTitle.setText("");
		}
		else{
			detailsTabTitle.setText(CoreMainActivity.currentAiring.getProgram().getTitle());
		}
	}
	
	//SearchView OnQueryTextListener
	private SearchView.OnQueryTextListener videosSearchOnQueryTextListener = new SearchView.OnQueryTextListener() { 
	     @Override
	     public boolean onQueryTextSubmit(String query) {
	         // Blank queries are ignored. Returning false leaves SearchView to its default submit
	         // handling.
	         if(query != null && !query.equalsIgnoreCase("")){
	             videosFragment.searchVideos(query, videosSearchView);
	         }
	         return false;
	     }
	     @Override
	     public boolean onQueryTextChange(String newText) {
	         return false;
	     }
	 }; 
	 
	 public ImageView getTvStatusImageView(){
		 return tvStatusImageView;
	 }

	 /**
	  * Returns the same status icon as getTvStatusImageView.
	  */
	 public View getTVListPopupOpenerView() {
		 return tvStatusImageView;
	 }
}
