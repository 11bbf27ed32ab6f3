/*
 * Hosts the program guide grid and keeps it pointed at the channel the TV is tuned to. onCreate
 * records the current hour and date, works out how many channels fit on one page, builds the
 * initial page from those values, then creates an EPGController that loads airings, prefetches
 * neighbouring pages and loads channel names. onActivityCreated then runs sync once per instance.
 * sync asks the TV for its current channel and scrolls the grid to that channel and the current
 * time page. CURRENT_CHANNEL, CURRENT_TIME, CHANNELS_PER_PAGE and epgFragmentHeight are static, so
 * their values are shared with other classes and outlive the fragment.
 */
package com.milatia.core.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.epg.EPGController;
import com.milatia.core.epg.EPGPage;
import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.epg.EPGPageIdentifier;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.EPGPageIdentifierUtil;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.GetProgramCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.vsgracenoteparser.VSChannel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPGFragment extends BaseFragment {
	
	private EPGPageIdentifier epgPageIdentifier;
	/**
	 * A 1-based index into ChannelSourceHandler.channelArray, since sync reads the list at
	 * CURRENT_CHANNEL - 1. Values below 1 make sync return at once.
	 */
	public static int CURRENT_CHANNEL = 1;  //Current channel is 1 as default 
	/**
	 * Refreshed in onCreate and onResume from EPGPageIdentifierUtil.getCurrentTimeHour.
	 */
	public static int CURRENT_TIME;					// Current time is set.
	public String CURRENT_DATE;
	/**
	 * Captured when the instance is built; sync counts how many time pages the clock has moved
	 * past this hour.
	 */
	final int INITIAL_DATE_HOUR = (new Date()).getHours(); //This is needed for finding the initial page for sync
	
	public static int epgFragmentHeight;
	
	public static  int CHANNELS_PER_PAGE;
	private RelativeLayout epgRelativeLayout;
	
	private EPGController epgController;
	/**
	 * Set back to true in onDestroy, so the next onActivityCreated syncs again.
	 */
	private boolean syncNeeded = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("EPGFragment onCreate");
		
		if(savedInstanceState != null){
			System.out.println("EPGFragment onCreate with saved state");
		}
		
		updateCurrentDateAndTime();
		
		epgFragmentHeight = activity.getContentFragmentContainer().getLayoutParams().height;
		// Normal-size screens always show 4 channels. Other screens fit one channel per 74 px of
		// container height, e.g. 740 px gives 10 channels.
		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)){
			CHANNELS_PER_PAGE = 4; //Make 4 channels visible
		}
		else{
			CHANNELS_PER_PAGE = epgFragmentHeight/74;
		}
		
		//Create epgPageIdentifier and epgPage for this time and channel and screen density
		epgPageIdentifier = new EPGPageIdentifier(
				Integer.toString(EPGPageIdentifierUtil.getStartTime(CURRENT_TIME, CoreMainActivity.HOURS_PER_PAGE)), 
				Integer.toString(EPGPageIdentifierUtil.getEndTime(CURRENT_TIME, CoreMainActivity.HOURS_PER_PAGE)), 
				Integer.toString(EPGPageIdentifierUtil.getStartChannel(CURRENT_CHANNEL, CHANNELS_PER_PAGE)), 
				Integer.toString(EPGPageIdentifierUtil.getEndChannel(CURRENT_CHANNEL,CHANNELS_PER_PAGE)),
				CURRENT_DATE);
		
		Log.d("CustomChannels", "First page start ch = " + epgPageIdentifier.getStartChannel());
		
		// The initial page is page (0, 0), the origin from which neighbouring page offsets are
		// measured below.
		EPGPage initialPage = new EPGPage(epgPageIdentifier, 0,  0);
		
		// Kept if this instance is created again, so the controller and its drawer survive.
		if(epgController == null)
			epgController = new EPGController(activity, initialPage, CURRENT_TIME, CURRENT_CHANNEL, ChannelSourceHandler.channelCount, 3);
		
		epgRelativeLayout = epgController.getEPGPageDrawer().getContainer();
		
		epgController.loadAiringsFromGN(initialPage);
			
		//subscribe neighbouring and corner pages for the initial page
		epgController.findEPGPage(0, (initialPage.getPageNumberY() + 1) * EPGPageDrawer.epgScrollerHeight);
		// Together with the calls around it, this covers the page rows above and below, the column
		// to the right and its corners. Positions are pixel offsets of page number times scroller
		// width or height, so the row above has a negative y.
		epgController.findEPGPage(0, (initialPage.getPageNumberY() - 1) * EPGPageDrawer.epgScrollerHeight);
		epgController.findEPGPage(EPGPageDrawer.epgScrollerWidth, (initialPage.getPageNumberY()) * EPGPageDrawer.epgScrollerHeight);
		epgController.findEPGPage(EPGPageDrawer.epgScrollerWidth, (initialPage.getPageNumberY() - 1) * EPGPageDrawer.epgScrollerHeight);
		epgController.findEPGPage(EPGPageDrawer.epgScrollerWidth, (initialPage.getPageNumberY() + 1) * EPGPageDrawer.epgScrollerHeight);
		epgController.findEPGPage(0, (initialPage.getPageNumberY()) * EPGPageDrawer.epgScrollerHeight);
		
		System.out.println("CURRENT_CHANNEL onCreate = "+ CURRENT_CHANNEL);
		// Loads names from four pages of channels before the start channel (one extra) to four
		// pages after the end channel; with 4 channels per page that is 17 before and 16 after.
		epgController.getEPGPageDrawer().getChannelScroller().loadChannelNames(EPGPageIdentifierUtil.getStartChannel(CURRENT_CHANNEL, CHANNELS_PER_PAGE) - 1 - (CHANNELS_PER_PAGE * 4) , 
				EPGPageIdentifierUtil.getEndChannel(CURRENT_CHANNEL, CHANNELS_PER_PAGE) + (4 * CHANNELS_PER_PAGE));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("EPGFragment onCreateView");
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		// Registers this fragment as the main tab, which the back button in DetailTabsFragment
		// returns to.
		currFragment = this;
		currMainTabFragment = this;
		
		return epgRelativeLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		System.out.println("EPGFragment onActivityCreated");
		// The flag is cleared before syncing, so later activity re-creations on the same instance
		// do not query the TV again.
		if(syncNeeded){
			syncNeeded = false;
			sync();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("EPGFragment onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("EPGFragment onResume");
		
		// Keeps the hour and date current after the app returns from the background.
		updateCurrentDateAndTime();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("EPGFragment onDestroy");
		
		syncNeeded = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("EPGFragment onDestroyView");
	}

	/**
	 * Sends a GetProgramCommand to the TV. The result is handled in its callbacks, so the scroll
	 * happens whenever the TV answers, not before this method returns.
	 */
	public void  sync(){
		Log.d("CustomChannels", "SYNC. CURRENT_CHANNEL old = " + CURRENT_CHANNEL);
		// Skipped for satellite channel sources and when no valid channel index is set.
		if(ChannelSourceHandler.usingSatelliteChannels || CURRENT_CHANNEL < 1){
			Log.d("CustomChannels", "Returning from sync");
			return;
	    }
		
		GetProgramCommand getProgramCommand = new GetProgramCommand() {
			
			@Override
			public void onResponseReady(VSChannelFromTV channelFromTV) {
				if(channelFromTV != null){
					 int channelNumberOfChannelFromTV =  channelFromTV.getServiceRSN();
					 System.out.println("Channel no = " + channelNumberOfChannelFromTV);
					 
					 //Service RSN 0 is not a valid channel
					 if(channelNumberOfChannelFromTV == 0){
						 System.out.println("Channel no is 0. Returning.");
						 return;
					 }
					 
					 //find currently watched channel index in channelArray
					 CURRENT_CHANNEL =  CoreMainActivity.currentChannelIndexInChannelArray(channelNumberOfChannelFromTV);
					 if(CURRENT_CHANNEL > 0){
						 EPGFragment.this.epgController.getEPGPageDrawer().getChannelScroller().CURRENT_CHANNEL = EPGFragment.CURRENT_CHANNEL;
						 
						 Log.d("CustomChannels", "SYNC. CURRENT_CHANNEL = " + CURRENT_CHANNEL);
						 
						 //find the current date quarter page
				    	int endDateHour = (new Date()).getHours();
				    	// With 3 hours per page, an initial hour of 10 and a current hour of 14,
				    	// this gives 14/3 - 10/3 = 4 - 3 = 1 page to the right.
				    	int quarterPageNumber = (endDateHour / (CoreMainActivity.HOURS_PER_PAGE)) - (INITIAL_DATE_HOUR / (CoreMainActivity.HOURS_PER_PAGE)); // = Pages after initial
			    	 	final int screenScrollPage = quarterPageNumber * EPGPageDrawer.epgScrollerWidth;
						 // Highlights the channel number stored in the list entry at the 1-based
						 // index.
						 EPGFragment.this.epgController.getEPGPageDrawer().getChannelScroller().paintCurrentChannel(((VSChannel) ChannelSourceHandler.channelArray.getChannelList().get(CURRENT_CHANNEL - 1)).getChannelNo());
						 
						 //clear the back airing
						 EPGFragment.this.epgController.getEPGPageDrawer().setBackAiring(null);
						    	
						 // The page row is (CURRENT_CHANNEL - 1) / CHANNELS_PER_PAGE, e.g. channel
						 // 9 with 4 per page is row 2, scaled by the scroller height.
						 EPGFragment.this.epgController.getEPGPageDrawer().getVSEPGScroller().smoothScrollTo(screenScrollPage, ((CURRENT_CHANNEL - 1) / CHANNELS_PER_PAGE) * EPGPageDrawer.epgScrollerHeight);
						 // Notifies the page-change listener directly with the same target, so
						 // pages for that position are requested without waiting for the scroll to
						 // settle.
						 EPGFragment.this.epgController.getEPGPageDrawer().getVSEPGScroller().epgScrollViewListener.epgPageChanged(screenScrollPage, ((CURRENT_CHANNEL - 1) / CHANNELS_PER_PAGE) * EPGPageDrawer.epgScrollerHeight);
						 
						 EPGFragment.this.epgController.getEPGPageDrawer().drawTimeLine(EPGController.epgPage);
					 }
					 
				} else {
					System.out.println("Channel returned from TV is null");
				}
				
			}
			
			@Override
			public void onFailure(BaseCommand.StatusCode errrorStatusCode) {
				System.out.println("GetProgramCommand failed");
			}
		};
		getProgramCommand.sendToTV();
	}
	
	private void updateCurrentDateAndTime(){
		CURRENT_TIME = EPGPageIdentifierUtil.getCurrentTimeHour();// Current time is set.
		 
		// Calculation of current date is done.
		CURRENT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
	}
	
	public static void setCURRENT_CHANNEL(int newCurrentChannel){
		CURRENT_CHANNEL = newCurrentChannel;
	}
}
