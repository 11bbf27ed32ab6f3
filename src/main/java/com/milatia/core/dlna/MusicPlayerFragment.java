/*
 * Plays a list of picked music items on the selected DLNA renderer, serves the files from the
 * phone over a local HTTP service, and mirrors playback in a row list, a seek bar and a countdown.
 * Items arrive through the picker listener and each gets a URI on the local base address; the map
 * from file name to local path is handed to the media server service when the picker pauses.
 * Playback runs as a chain of callbacks: setMusicToTV sets the media,
 * setAVTransportActionPerformed calls play, a "playing" status starts a one-second TimerTask that
 * tracks progress, and a "stopped" status after the track nears its end advances through
 * playIndexList. Play, pause and exit are also sent to the TV as remote button commands. The
 * static selectedPlayList and MediaActivity.rendererController are state reached from outside this
 * instance.
 */
package com.milatia.core.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.main.MediaActivity;
import com.welderia.entity.VSMediaItem;
import com.welderia.http.AndroidLocalInetAddressResolver;
import com.welderia.http.MediaServerServiceImpl;
import com.welderia.http.Util;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSDevice;
import com.welderia.vsdlna.VSRendererController;
import com.welderia.vsdlna.VSRendererControllerListener;
import com.welderia.vsdlna.VSRendererStatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportState;

public class MusicPlayerFragment extends Fragment implements View.OnClickListener,
		MusicItemListener, VSRendererControllerListener,
		VSRendererStatusListener {
	private Activity 	     activity;
	/**
	 * Playlist indexes that have finished playing, each added at most once; playNextItem compares
	 * its size with the playlist size to detect a complete repeat cycle.
	 */
	public  ArrayList<Integer> playedList;

	/**
	 * Play order: entry n holds the selectedPlayList index to play at step n. It is the identity
	 * order normally and a shuffled permutation in shuffle mode, and fillIndexList rebuilds it.
	 */
	private Integer						       playIndexList[];
	/**
	 * Static, so picked items outlive this fragment instance; the code treats a row position in
	 * mContainerView and an index in this list as the same number.
	 */
	public  static ArrayList<VSMediaItem>      selectedPlayList = new ArrayList<VSMediaItem>();

	private ViewGroup 						   mContainerView;
	private ScrollView 						mContainerScrollView; 
	private View 							rootView;
	/**
	 * Row views keyed by media id, so onMusicItemRemove can find the row of a removed item.
	 */
	private HashMap<String, View> 		   	mediaViewMap = new HashMap<String, View>();

	/**
	 * True once the selected renderer is configured and this fragment is registered as its
	 * listeners; onDestroyView clears it so the next onConnected configures again.
	 */
	private boolean		 				  subscriptionOK = false;
	/**
	 * Row last highlighted by setItemActivated, or -1 when none, so its stripe colour can be
	 * restored.
	 */
	private int                 			  previousSelectedItemIndex = -1;
	private String 						   baseLocalPath;
	private View 						   emptyView;
	
	private View 						   playButton;
	private View 						   pauseButton;
	private View 						   stopButton;
	private View 						   shuffleButton;
	private View 						   repeatButton;
	
	private SeekBar 					   musicSeekBar;
	private SeekBar 					   volumeSeekBar; 
	
	private TextView 					   playingItemTitleView;
	private TextView 					   playingItemDurationView;
	private View 						   nowPlayingPlaceHolder;
	
	/**
	 * Elapsed seconds reported by the renderer; zero means no position has arrived yet, and the
	 * timer then relies on its own tick count.
	 */
	private int 						   trackElapsedTime 		= 0;
	private int 						   trackDurationTime 		= 0;
	/**
	 * Seconds counted locally, one per timer tick. It is used when the renderer gives no position
	 * and as a plausibility check against it.
	 */
	private int 						   trackElapsedTimeWithoutPosInfo = 1;		                            
	/**
	 * Position in playIndexList of the current track, not a playlist index itself.
	 */
	private int 						   playingItemIndex 		= 0;
	/**
	 * Milliseconds the progress dialog waits for playback to start before it gives up with an
	 * alert.
	 */
	private int 						   MUSIC_DIALOG_TIME_OUT 	= 30000;
	private boolean 					   PLAYER_MODE_SHUFFLE 		= false;
	private boolean 					   PLAYER_MODE_REPEAT 		= false;
	private AndroidLocalInetAddressResolver ipResolver;
	
	/**
	 * Consecutive ticks in which the renderer reported zero elapsed seconds; on reaching
	 * ZERO_ELAPSED_TIME_LIMIT the timer stops and an alert is shown.
	 */
	private int							   zeroElapsedTimeCount		= 0;
	private final int					   ZERO_ELAPSED_TIME_LIMIT 	= 10;			 
	private CountDownTimer 				   countDownTimer;
	private VSSuperTVCommunicator 		   tvCommunicator			= VSSuperTVCommunicator.getInstance();
	private Mapper 						   mapper 					= Mapper.getInstance();
	private Timer 						   timer 	 				= new Timer();
	private TimerTask 					   timerTask;
	/**
	 * Served file name (media id plus ".mp3") mapped to its local file path, passed to the media
	 * server service.
	 */
	private HashMap<String,String>  	   mediaAddressMap;
	private int 						   portNumber;
	private Dialog						    alphaViewAndDialog;
	private boolean						   musicPaused				= false;
	/**
	 * Time and row of the previous tap, used by itemClickListener to detect a double tap.
	 */
	private long 						   lastTouchTime			= -1;
	private LinearLayout 					lastClickedChannelLayout = null;
	/**
	 * Allows one automatic play retry after an "Internal..." error response; playActionPerformed
	 * sets it again.
	 */
	private boolean							internalServerErrorControl = true;
	/**
	 * Set by the timer when the track is within six seconds of its end, so a later "stopped"
	 * status moves to the next track instead of only halting.
	 */
	private boolean							musicIsFinished				= false;
	private boolean							seekPositionChangedByUser	= false;
	/**
	 * After a user seek the timer skips this many ticks, so stale renderer positions don't pull
	 * the seek bar back.
	 */
	private final int						WAIT_TICKS_COUNT			= 3;
	private int								waitCounter;
	private boolean							musicPickerActivityStarted;
	/**
	 * Registers as the picker's item listener before any item can arrive, then builds the base URL
	 * from the Wi-Fi address and the port from Util.getFreePortNumber.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MusicPlayerFragment", "onCreate");
		activity = this.getActivity();
		MusicPickerFragmentActivity.musicItemListener = this;

		mediaAddressMap = new HashMap<String, String>();
		portNumber = Util.getFreePortNumber();

		ipResolver = new AndroidLocalInetAddressResolver((WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		baseLocalPath = ipResolver.getLocalInetAddress().toString();
		// InetAddress.toString returns "hostname/address", with an empty host part when none is
		// known, so element 1 is the bare address.
		baseLocalPath = baseLocalPath.split("/")[1];
		baseLocalPath = "http://" + baseLocalPath + ":" + portNumber + "/";
		fillIndexList(false);
	}
	
	/**
	 * Resets to the start of a fresh order: clears the played history, sets playingItemIndex to 0
	 * and fills 0..n-1. With three items the list is [0,1,2], or a permutation such as [2,0,1]
	 * when shuffled.
	 */
	public void fillIndexList(boolean shouldShuffle) {
		if(playedList != null){
			playedList.clear();
		}
		playingItemIndex = 0;
		playIndexList    = new Integer[selectedPlayList.size()];
		for (int i = 0, size = selectedPlayList.size(); i < size; i++) {
			playIndexList[i] = i;
		}
		// Arrays.asList is backed by the array, so shuffling the list permutes playIndexList in
		// place.
		if(shouldShuffle)
           Collections.shuffle(Arrays.asList(playIndexList));
	}

	/**
	 * Inflates the player layout, wires the buttons and seek bars to this fragment, and recreates
	 * one row for each item already in selectedPlayList, in list order.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		Log.d("MusicPlayerFragment", "onCreateView");
		rootView                      = inflater.inflate(R.layout.fragment_music_player, container, false);
		mContainerView                = (ViewGroup) rootView.findViewById(R.id.container);
		mContainerScrollView          = (ScrollView) rootView.findViewById(R.id.container_scroll_view);
		
		emptyView                     = rootView.findViewById(R.id.empty);
		
		volumeSeekBar                 = (SeekBar)rootView.findViewById(R.id.volume_bar_music_player);
		volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
		
		playButton                    = rootView.findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		
		pauseButton                   = rootView.findViewById(R.id.btnPause);
		pauseButton.setOnClickListener(this);
		
		stopButton                    = rootView.findViewById(R.id.btnStop);
		stopButton.setOnClickListener(this);
		
		shuffleButton                 = rootView.findViewById(R.id.btnShuffle);
		shuffleButton.setOnClickListener(this);
		
		repeatButton				  = rootView.findViewById(R.id.btnRepeat);
		repeatButton.setOnClickListener(this);
		
		rootView.findViewById(R.id.btnAdd).setOnClickListener(this);
		
		musicSeekBar                  = (SeekBar)rootView.findViewById(R.id.progress_bar_music_player);
		musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sets the flag that makes the timer skip WAIT_TICKS_COUNT ticks before it trusts
				// renderer positions again.
				seekPositionChangedByUser = true;
				MediaActivity.rendererController.setSeekPosition(
						 seekBar.getProgress());				
				seekBar.setProgress(seekBar.getProgress());
				// The local counter jumps to the seek target so fallback progress continues from
				// there; progress is in seconds because setTimerTask sets the bar's max to the
				// duration in seconds.
				trackElapsedTimeWithoutPosInfo = seekBar.getProgress();
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		playingItemDurationView       = (TextView)rootView.findViewById(R.id.now_playing_duration);
		
		playingItemTitleView          = (TextView)rootView.findViewById(R.id.now_playing_title);
		
		nowPlayingPlaceHolder         = rootView.findViewById(R.id.now_playing_holder);
		
		playedList = new ArrayList<Integer>();
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MusicPickerFragmentActivity.class);
				startActivity(intent);
				
			}
		});
		/*
		 * This block suppose that this fragment created totally from the beginning
		 */
		if( selectedPlayList != null) {
			for (VSMediaItem vsMediaItem : selectedPlayList) {
    			addItem(vsMediaItem);
    		}
		}
		
		return rootView;
	}
	
	/**
	 * Opens the music picker as soon as the hosting activity exists, unless
	 * musicPickerActivityStarted is set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!musicPickerActivityStarted) { 
		   Intent intent = new Intent(getActivity(), MusicPickerFragmentActivity.class);
		   startActivity(intent);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("MUSICS", "ondestroyview called");
		MediaActivity.rendererController.setEventListener(null);
		MediaActivity.rendererController.setStatusListener(null);
		subscriptionOK = false;

		musicPaused = false;
		internalServerErrorControl = false;
		hideProgressBar();
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if( playedList != null)
		    playedList.clear();
		playingItemIndex = 0;
		getActivity().stopService(new Intent(getActivity(), MediaServerServiceImpl.class));
	}

	/**
	 * Shows one non-cancelable transparent dialog while a track is starting. A 30-second countdown
	 * closes it, stops the timer and shows the failure alert unless hideProgressBar runs first.
	 */
	public void showProgressBar() {
		Log.d("MUSIC PLAYER", "showProgressBar");
		if(alphaViewAndDialog == null ){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 			View v = inflater.inflate(R.layout.fragment_music_player_progres_layout, null);   
	 			alphaViewAndDialog =  new Dialog(activity);
	 			alphaViewAndDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	 			alphaViewAndDialog.setCanceledOnTouchOutside(false);
	 			alphaViewAndDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 			alphaViewAndDialog.setContentView(v);
	 			alphaViewAndDialog.setCancelable(false);
	 			alphaViewAndDialog.show();
	 	    	countDownTimer = new CountDownTimer(MUSIC_DIALOG_TIME_OUT, 1000) {
	 			
	 			@Override
	 			public void onTick(long millisUntilFinished) {
	     	
	 			}
	 			@Override
	 			public void onFinish() {
	 				// The field is still non-null only if hideProgressBar has not run, meaning
	 				// playback never reported playing within the timeout.
	 				if(alphaViewAndDialog != null){
	 					if(timerTask != null){
	         			   timerTask.cancel();
	         			   timerTask = null;
						}
	 					musicPaused = false;
	 					hideProgressBar();
	 				    Log.d("MUSIC PLAYER","TIMEOUT ALERT ");
    				    zeroElapsedTimeCount = 0;
			            trackElapsedTimeWithoutPosInfo = 0;
	 				    showAlertDialog(R.string.portal_not_set_url_title,R.string.dlna_music_not_setted);
	 			 } }
	 		};
	 			countDownTimer.start();	
			}
		});
		}
	}

	/**
	 * Dismisses the dialog and cancels its countdown on the UI thread; when no dialog is shown the
	 * call only logs.
	 */
	public void hideProgressBar() {
		Log.d("MUSICS", "hideProgressBar");
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(alphaViewAndDialog == null )
					Log.d("MUSICS","alphaViewAndDialog is null");
				if(alphaViewAndDialog != null ){
			    Log.d("MUSICS","alphaViewAndDialog is not null");
				alphaViewAndDialog.dismiss();
				alphaViewAndDialog = null;
				if(countDownTimer != null){
					countDownTimer.cancel();
					countDownTimer = null;
				}
			}}
		});
	}

	/**
	 * Replaces the shared controller with a new instance and routes its events to the hosting
	 * activity, which must implement both listener interfaces or the casts throw
	 * ClassCastException.
	 */
	public void refresh(){
	  	System.out.println("REFRESH MUSIC FRAGMENT");
	  	MediaActivity.rendererController.destroy();
	 	MediaActivity.rendererController = new VSRendererController(activity);
		MediaActivity.rendererController.setEventListener((VSRendererControllerListener) activity);
		MediaActivity.rendererController.setStatusListener((VSRendererStatusListener) activity);
	  	MediaActivity.rendererController.start();
	}
	
	/**
	 * Starts playlist index currentIndex, already mapped through playIndexList, after checking the
	 * TV. An offline TV returns silently; demo mode or an open browser or portal shows an alert.
	 */
	public void setMusicToTV(int currentIndex) {
		/*
		 *  It firstly checks whether TV is in Demo Mode or is there any connection between smart-center and TV
		 */
		if(tvCommunicator.getTV().isInDemoMode()) {
			showAlertDialog(R.string.demo_mode,R.string.not_start_dlna_demo_mode);
			return;
		}
		else if (tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN ||
				 tvCommunicator.getTV().getTvState() == TV.TVState.PORTAL) {
			showAlertDialog(R.string.not_start_dlna_title,R.string.start_follow_tv_error_web);
			return;
		}
		else if (!tvCommunicator.getTV().isOnline()){
			return;
		}
		// The dialog stays up until statusChanged reports playing or its countdown fires.
		showProgressBar();
		boolean isConnected = onConnected();
		if (isConnected) {
			// Counters reset so the zero-elapsed and fallback checks start fresh for the new
			// track.
			zeroElapsedTimeCount = 0;
			trackElapsedTimeWithoutPosInfo = 0;
			
			Log.d("MUSICS", "Playing Item  :" + selectedPlayList.get(currentIndex).getTitle());
			Log.d("setMusicToTV", "playingItemIndex  : " +playingItemIndex);
			TransportState state = MediaActivity.rendererController.getRendererState();
			// Playback itself is started later from setAVTransportActionPerformed, which calls
			// play.
			if (TransportState.PLAYING.equals(state)) {			
				MediaActivity.rendererController.stop();
			}
			 
			MediaActivity.rendererController.setMedia(selectedPlayList.get(currentIndex));
		} else {
			// No renderer is selected, so the controller is rebuilt and the track is not sent.
			Log.d("REFRESH", "RECONNECTION");
			refresh();
		}
	}
	
	/**
	 * Runs on a "stopped" status after the track neared its end. It resets the seek bar and the
	 * fallback counter, records the finished playlist index once in playedList and advances
	 * through playNextItem. An empty playlist only stops the timer.
	 */
	protected void changeMusicItem() {
        if(selectedPlayList.size()== 0){
       	 if(timerTask != null){
		        timerTask.cancel();
		        timerTask = null;
       	 }
       	 return;
        }
		final VSMediaItem item = selectedPlayList.get(playIndexList[playingItemIndex]);
		if (musicSeekBar != null) {
			musicSeekBar.setProgress(0);
			trackElapsedTimeWithoutPosInfo = 0;
			if(getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows the full length until the first timer tick replaces it with the
					// remaining time.
					playingItemDurationView.setText(item.getDuration());
				}
			});
		}
		if(playedList != null){
	        if(!playedList.contains(playIndexList[playingItemIndex]))
			      playedList.add(playIndexList[playingItemIndex]);
			
			playNextItem();
		}
	}
	
	/**
	 * Runs when the renderer reports playing. It replaces any running timer, closes the progress
	 * dialog, takes the duration from the item metadata, highlights the row and schedules a tick
	 * every second starting at once.
	 */
	protected void setTimerTask() {
		
		Log.d("TIMER TASK", "setted");
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;	
		}

		hideProgressBar();
		final VSMediaItem item = selectedPlayList.get(playIndexList[playingItemIndex]);
		
		// For example "00:03:45" gives 225, which also becomes the seek bar max, so bar progress
		// is measured in seconds.
		trackDurationTime = (int)fromTimeString(item.getDuration());
		musicSeekBar.setMax(trackDurationTime);
		if(getActivity() != null)
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				playingItemTitleView.setText(item.getTitle());
				nowPlayingPlaceHolder.setVisibility(View.VISIBLE);
				setItemActivated(playIndexList[playingItemIndex]);
			}
		});
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				trackElapsedTimeWithoutPosInfo++;
				// The track counts as finished within six seconds of its end: with duration 225,
				// an elapsed value of 219 or more sets the flag. Without a renderer position the
				// local count is compared instead.
				if (trackElapsedTime != 0){
				   if((trackElapsedTime >= (trackDurationTime - 6))){
					   Log.d("MUSIC PLAYER","trackElapsedTime");
					   musicIsFinished = true;
				   }
				} else if(trackElapsedTimeWithoutPosInfo >= (trackDurationTime - 6)){
					    Log.d("MUSIC PLAYER","trackElapsedTimeWithoutPosInfo");
					    musicIsFinished = true;
					   }
				
				final PositionInfo position = MediaActivity.rendererController.getPosition();
				// waitCounter takes values 0, 1 and 2 while returning, so three ticks are skipped;
				// on the fourth tick it reaches 3, the tick proceeds and the counter resets.
				if(seekPositionChangedByUser){
					if(waitCounter++ < WAIT_TICKS_COUNT)
					   return;
				}
				seekPositionChangedByUser = false;
				waitCounter = 0;
				Log.d("KESTREL", "");
				// The renderer position is trusted only when the duration is known, elapsed has
				// not passed it, a position exists, and reported elapsed is less than 10 seconds
				// ahead of the local count; otherwise the local count drives the display.
				if( (trackDurationTime != 0) && (trackDurationTime >= trackElapsedTime) && 
						position != null && (trackElapsedTime - trackElapsedTimeWithoutPosInfo < 10)){
				
					Log.d("MUSICS","IF : "+trackElapsedTime + " WithoutPosInfo :  "+trackElapsedTimeWithoutPosInfo + " trackDurationTime : " + trackDurationTime);
				    
					if(trackElapsedTime == 0){
						zeroElapsedTimeCount++;
					} else {
						zeroElapsedTimeCount = 0;
					}
					// Ten consecutive zero readings, about ten seconds, are treated as failure:
					// the task cancels itself, the dialog closes and the alert is shown.
					if(zeroElapsedTimeCount == ZERO_ELAPSED_TIME_LIMIT){
						this.cancel();
						zeroElapsedTimeCount = 0;
						musicPaused = false;
						hideProgressBar();
					    Log.d("MUSIC PLAYER","ZERO ELAPSED");
					    showAlertDialog(R.string.portal_not_set_url_title,R.string.dlna_music_not_setted);
					}
					// Uses the value from before this tick's read; trackElapsedTime is refreshed
					// just below and also by getPositionInfoActionPerformed.
					musicSeekBar.setProgress( trackElapsedTime);
					
					// Falls back to the renderer's duration when the metadata gave zero.
					if (trackDurationTime == 0)
						trackDurationTime = (int) position.getTrackDurationSeconds();
	
					trackElapsedTime = (int) position.getTrackElapsedSeconds();
					if(getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Shows the remaining seconds, e.g. 225 - 100 = 125.
							playingItemDurationView.setText(ModelUtil.toTimeString(trackDurationTime - trackElapsedTime));								
						}
					});
				} else {
					// Fallback path: the bar and countdown follow the local tick count instead of
					// the renderer.
					if (trackElapsedTimeWithoutPosInfo != 0){
					Log.d("MUSICS","ELSE : "+trackElapsedTimeWithoutPosInfo);
					musicSeekBar.setProgress(trackElapsedTimeWithoutPosInfo);
					if(getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							playingItemDurationView.setText(ModelUtil.toTimeString(trackDurationTime - trackElapsedTimeWithoutPosInfo));								
						}
					});}
				}
			}
			
		};
		
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * Cancels the timer and moves one step in playIndexList. With repeat on and every track
	 * played, the history clears and the index wraps to 0; otherwise reaching the end clears the
	 * history and returns without playing. With three items, index 2 becomes 3, which equals the
	 * size, so playback stops unless all three are in playedList and repeat is on.
	 */
	private void playNextItem() {
		if (timerTask != null) {
	        timerTask.cancel();
	        timerTask = null;
        }
        playingItemIndex++; 
        Log.d("NEXT", "selectedPlayList.size() : " +selectedPlayList.size() + " playedList.size() : " + playedList.size() + " playingItemIndex : " + playingItemIndex );
        if(selectedPlayList.size() == playedList.size() && PLAYER_MODE_REPEAT){
        	playedList = null;
        	playedList = new ArrayList<Integer>();
        	playingItemIndex = 0;
        }
        else if(selectedPlayList.size() == playingItemIndex){
        	Log.d("MUSIC PLAYER","Listenin son elemani calindi");
        	playedList = null;
        	playedList = new ArrayList<Integer>();
        	return;
        }
        // Keeps the read of playIndexList within the array's bounds.
        if (selectedPlayList.size() >= 1 &&
			playingItemIndex < playIndexList.length) {
			setMusicToTV(playIndexList[playingItemIndex]);
			Log.d("playNextItem", "setMusicToTV");
		}
	}

	/**
	 * Restores the alternating row colours after a removal shifts row positions: even rows dark,
	 * odd rows light.
	 */
	private void changeLayoutBackGroundView() {
		for (int i = 0; i < mContainerView.getChildCount(); i++) {
			View child = mContainerView.getChildAt(i);
			child.setBackgroundColor((i%2 == 0) ? getResources().getColor(R.color.music_picker_row_dark) : getResources().getColor(R.color.music_picker_row_light));
		}
	}

	/**
	 * Adds a row striped by its position and sets the item URI to the base address plus
	 * "<mediaId>.mp3". It registers the same file name with the item's local path, so the media
	 * server can map that request to the file.
	 */
	private void addItem(final VSMediaItem item) {
		ViewGroup itemView = (ViewGroup) LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.fragment_music_player_item, mContainerView, false);
		Log.d("ADD ITEM","child : " + mContainerView.getChildCount());
		itemView.setBackgroundColor((mContainerView.getChildCount()%2 == 0) ? getResources().getColor(R.color.music_picker_row_dark) : getResources().getColor(R.color.music_picker_row_light));
		item.setURI(baseLocalPath.concat(item.getMediaId()+".mp3"));
		itemView.setOnClickListener(itemClickListener);
		((TextView) itemView.findViewById(R.id.music_item_title)).setText(item.getTitle());
		((TextView) itemView.findViewById(R.id.music_item_duration)).setText(item.getDuration());
		mContainerView.addView(itemView, mContainerView.getChildCount());
		mediaAddressMap.put(item.getMediaId()+".mp3", item.getLocalPath());
		mediaViewMap.put(item.getMediaId(), itemView);
		if(mContainerView.getChildCount() != 0)
		   emptyView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onMusicItemAdd(VSMediaItem item) {
		addItem(item);
	}

	/**
	 * Removes only the row; the play order is rebuilt when onPickerPaused calls fillIndexList.
	 */
	@Override
	public void onMusicItemRemove(VSMediaItem item) {
		mContainerView.removeView(mediaViewMap.get(item.getMediaId()));
		changeLayoutBackGroundView();
		if(mContainerView.getChildCount() == 0){
		    emptyView.setVisibility(View.VISIBLE);
		    nowPlayingPlaceHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * When the picker pauses, the play order is rebuilt in the current shuffle mode and the media
	 * server service is stopped and started again with the current file map.
	 */
	@Override
	public void onPickerPaused() {
		Log.d("MUSIC PLAYER","onPickerPaused");
		fillIndexList(PLAYER_MODE_SHUFFLE);
		Intent i = new Intent(activity, MediaServerServiceImpl.class);
		activity.stopService(i);
		i.putExtra("serveListMusics", mediaAddressMap);
		activity.startService(i);
	}

	/**
	 * Handles failed renderer actions. A null response is ignored and a failed Seek only shows a
	 * toast and ends the seek wait. The first "Internal..." status is retried once with play; any
	 * other failure stops the timer, closes the dialog and shows the alert whose OK exits DLNA.
	 */
	@Override
	public void actionFailed(ActionInvocation invocation, UpnpResponse response,
			String message) {
		if (response == null)
			return;
		// Matches on the invocation's text, so any action whose description contains "Seek" takes
		// this path.
		if(invocation.toString().contains("Seek")){
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						seekPositionChangedByUser = false;
						Toast.makeText(activity, getString(R.string.not_start_dlna_title), Toast.LENGTH_SHORT).show();
						
					}
				});
			return; 
		}
		if(response.getStatusMessage().startsWith("Internal") && internalServerErrorControl ){
			Log.d("MUSIC PLAYER","ACTION FAILED IGNORE "); 
			internalServerErrorControl = false;
			MediaActivity.rendererController.play();
			return;
		}
		
		if(timerTask != null){
	        timerTask.cancel();
	        timerTask = null;
		}
		musicPaused = false;
		hideProgressBar();
        Log.d("MUSIC PLAYER","ACTION FAILED "+ " ARG 0 : " + invocation + " ARG 1 : " + response + " ARG 2 : " +message );
        showAlertDialog(R.string.portal_not_set_url_title,R.string.dlna_music_not_setted);
	}

	@Override
	public void deviceAdded(VSDevice device) {
	}

	@Override
	public void deviceRemoved(VSDevice device) {
	}
	
	/**
	 * Status strings are compared ignoring case. "stopped" advances when the timer has flagged the
	 * track finished; otherwise it stops progress tracking and resets the local count. "playing"
	 * closes the dialog and starts the timer.
	 */
	@Override
	public void statusChanged(String status) {
		Log.d("MUSICS", "statusChanged : " + status);
		if (status.equalsIgnoreCase("stopped")) {
			if( musicIsFinished )
				changeMusicItem();
			else if (timerTask != null ){
				trackElapsedTimeWithoutPosInfo = 0;
				timerTask.cancel();
				timerTask = null;
        	}
		}
		if (status.equalsIgnoreCase("playing")) {
			Log.d("MUSICS", "status is playing");
			hideProgressBar();
			setTimerTask();
		}
	}

	@Override
	public void getPositionInfoActionPerformed() {
		// Keeps trackElapsedTime current between ticks, using the controller's last position info.
		trackElapsedTime = (int) MediaActivity.rendererController.mediaInfo.trackPosition
				.getTrackElapsedSeconds();
	}

	@Override
	public void muteActionPerformed() {
		
	}

	@Override
	public void pauseActionPerformed() {
		Log.d("MUSICS", "pauseActionPerformed");
	    // The timer is cancelled but not set to null; setTimerTask replaces it when playing
	    // resumes.
	    if(timerTask != null){
	      timerTask.cancel();
	      musicPaused = true;
	    }
	}

	@Override
	public void playActionPerformed() {
		internalServerErrorControl = true;
		Log.d("MUSICS", "playActionPerformed");
	}

	@Override
	public void seekActionPerformed() {
		
	}

	@Override
	public void setAVTransportActionPerformed() {
		// The renderer has accepted the media, so the finished flag is cleared for the new track
		// and play is requested.
		Log.d("MUSICS", "setAVTransportActionPerformed");
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
			}
		musicIsFinished = false;
		MediaActivity.rendererController.play();
	}

	@Override
	public void stopActionPerformed() {
		Log.d("MUSICS", "stopActionPerformed");
	}

	@Override
	public void transitioningState() {
		Log.d("MUSICS", "transitioningState");
		// While the renderer buffers, progress tracking stops and elapsed and duration are copied
		// from the renderer; a later playing status restarts the timer.
		if(timerTask != null){
			System.out.println("Buffering, TimerTask cancel edildi!");
			timerTask.cancel();
			System.out.println("///transitioningState-->" + timerTask.cancel());
			timerTask = null;
			PositionInfo position = MediaActivity.rendererController.getPosition();							
			if (position != null) {
				trackElapsedTime 	= (int) position.getTrackElapsedSeconds();
				trackDurationTime 	= (int) position.getTrackDurationSeconds();
			}
		}
	}
	
	@Override
	public void currentVolumeReceived(final int currentVolume) {
		// Posted to the UI thread because Android views may only be changed there.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("MUSIC_PLAYER","currentVolume : " + currentVolume);
				volumeSeekBar.setProgress(currentVolume);
				
			}
		});
		
	}

	@Override
	public void volumeChanged() {
	    activity.runOnUiThread(new Runnable() {
				
				@Override
		    public void run() {
				volumeSeekBar.setProgress(MediaActivity.rendererController.getVolume());
				}});
		
	}
	
	/**
	 * Non-cancelable alert whose only OK button also sends the exit command to the TV, so every
	 * error shown through it ends DLNA on the TV.
	 */
	private void showAlertDialog(final int title,final int message) {	
		activity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					exitDLNA();
				}
			}).show();
			}
		});
		
	}
	
	/**
	 * The volume is sent only when the user releases the thumb; intermediate progress changes are
	 * ignored.
	 */
	private SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.d("MUSIC_PLAYER","volume : " + seekBar.getProgress());
			MediaActivity.rendererController.setVolume( seekBar.getProgress());
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		// Every button first needs a TV that is online and not in demo mode, plus a selected
		// device; a missing device shows an alert and rebuilds the controller.
		int buttonID = v.getId();
		if(tvCommunicator.getTV().isInDemoMode()){
			showAlertDialog(R.string.demo_mode,R.string.not_start_dlna_demo_mode);
			return;
		}
		else if (!tvCommunicator.getTV().isOnline())
			return;

		if (MediaActivity.selectedDevice == null) {
			Log.d("MUSIC FRAGMENT", "selectedDevice is null");
			showAlertDialog(R.string.not_start_dlna_title,R.string.not_start_dlna_mode);
			refresh();
			return;
		}
		
		if(buttonID == R.id.btnAdd){
			Intent intent = new Intent(getActivity(), MusicPickerFragmentActivity.class);
			startActivity(intent);
		}
		/*
		 * This block checks that 
		 * 1- user wants to start from the beginning if there is no media in the list or list is done.
		 * 2- user wants to start from the in the middle of the list (shuffle && paused)
		 * 3- user resumes the paused playback
		 */
		else if (buttonID == R.id.btnPlay) {
			// Paused playback resumes through a remote play-button command to the TV, not through
			// the renderer controller.
			if( musicPaused ){			
				new RemoteCommand("BUTTON_PLAY"){
					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) {

					}
				}.sendToTV();

				musicPaused = false;
			}
			else {
		        // A finished list restarts from the first position.
		        if(selectedPlayList.size() == playingItemIndex)
		        	playingItemIndex = 0;
				 
		        if( selectedPlayList != null  ){
			       // In shuffle mode the slot at playingItemIndex is swapped to hold the same
			       // playlist index, so that track plays and the order stays a permutation:
			       // [2,0,1] at index 0 becomes [2,2,1], then [0,2,1].
			       if(PLAYER_MODE_SHUFFLE){
			    	  int temp = playIndexList[playingItemIndex];
			    	  playIndexList[Arrays.asList(playIndexList).indexOf(playingItemIndex)] = temp;
			    	  playIndexList[playingItemIndex] = playingItemIndex;
			       }
			       if(selectedPlayList.size() > 0)
			          setMusicToTV(playIndexList[playingItemIndex]);
		        } 
			}
		} 
		/*
		 * This block setting pause button and pause the playback
		 */
		else if (buttonID == R.id.btnPause) {
			// Only the TV is told to pause here; pauseActionPerformed stops the timer when the
			// renderer reports the pause.
			if( !musicPaused ){
				Log.d("PAUSE", "music is paused");
				new RemoteCommand("BUTTON_PAUSE"){

					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) {

					}
				}.sendToTV();
				
				musicPaused = true;
			}
		} 
		/*
		 * This block sets repeat button
		 */
		
		else if (buttonID == R.id.btnRepeat) {
			// Repeat takes effect only in playNextItem, once every track has been played.
			PLAYER_MODE_REPEAT = !PLAYER_MODE_REPEAT ;			 
			 if( PLAYER_MODE_REPEAT ){
				 Log.d("MUSIC PLAYER", "PLAYER_MODE_REPEAT : ON");
				 repeatButton.setSelected(true);
			 }
			 else{
				 Log.d("MUSIC PLAYER", "PLAYER_MODE_REPEAT : OFF");
		         repeatButton.setSelected(false);
			 }
		}
		else if (buttonID == R.id.btnShuffle) {
			
			 PLAYER_MODE_SHUFFLE = !PLAYER_MODE_SHUFFLE ;			 
			 if( PLAYER_MODE_SHUFFLE ){
				 Log.d("MUSIC PLAYER", "PLAYER_MODE_SHUFFLE : ON");
				 /* 
				  * fillIndexList() refills the index list for shuffling.
				  */
				 fillIndexList(true);
				 shuffleButton.setSelected(true);
			 }
			 else{
				 Log.d("MUSIC PLAYER", "PLAYER_MODE_SHUFFLE : OFF");
		         fillIndexList(false);
		         shuffleButton.setSelected(false);
			 }
		} 
		/*
		 * This block exits the DLNA playback on the TV
		 */
		else if (buttonID == R.id.btnStop){
			if (tvCommunicator != null) {
				// Leaves playback on the TV by sending the exit button; the renderer controller is
				// not told to stop here.
				exitDLNA();
				System.out.println("EXIT DLNA - btnStop");
				musicPaused = false;
			}
		}
	}
	
	/*
	 * This methods converts the String time (displayed in the Metadata of the track)
	 * to seconds.
	 * 
	 */
	public static long fromTimeString(String timeString) {
		// Only the first eight characters are used, so a fraction after the seconds is dropped:
		// "00:03:45.000" becomes "00:03:45", giving 45 + 3*60 + 0*3600 = 225. Fewer than three
		// colon-separated fields, or a non-numeric field, throws.
		System.out.println("string length : " + timeString.length());
		System.out.println("fromTimeString : " + timeString);
		if (timeString.length() > 8){
			timeString = timeString.substring(0,8);
		}
		System.out.println("modified string : " + timeString);
		final String[] items = timeString.split(":");
		final long hours = Long.parseLong(items[0]);
		final long minutes = Long.parseLong(items[1]);
		final long seconds = Long.parseLong(items[2]);

		return seconds + minutes * 60 + hours * 3600;
	}
	
	/*
	 * This methods highlights the player and scroll down to the now playing track
	 * if the track is in the invisible part of the list.
	 */
	
	
	public void setItemActivated(final int index) {
		// A repeat call for the row already highlighted does nothing. The scroll target centres
		// the row: row top 600, view height 800 and first-row height 100 give 600 - (400 - 50) =
		// 250.
		if (previousSelectedItemIndex == index) {
			return;
		}
		if(activity != null )
		activity.runOnUiThread(new Runnable() {
			
		@Override
		public void run() {
			((ViewGroup)mContainerView.getChildAt( index )).setBackgroundColor(getResources().getColor(R.color.color_row_activated_on));
			mContainerScrollView.smoothScrollTo(0, mContainerView.getChildAt( index ).getTop() - ((mContainerScrollView.getHeight()/2) - (mContainerView.getChildAt(0).getHeight()/2)));
			// The old row gets its stripe colour back by index parity, matching
			// changeLayoutBackGroundView.
			if (previousSelectedItemIndex != -1 && mContainerView.getChildAt( previousSelectedItemIndex ) != null) 
				((ViewGroup)mContainerView.getChildAt( previousSelectedItemIndex )).setBackgroundColor((previousSelectedItemIndex%2 == 0) ? getResources().getColor(R.color.music_picker_row_dark) : getResources().getColor(R.color.music_picker_row_light)); 
			previousSelectedItemIndex = index;
		}});
	}

	/**
	 * Configures the selected renderer and registers this fragment as both of its listeners once
	 * per subscription. Returns true when subscribed, and false while no device is selected and no
	 * earlier subscription is active.
	 */
	public boolean onConnected() {
		Log.d("MUSICS", "onConnected");
		if (MediaActivity.selectedDevice != null
				&& !subscriptionOK) {
			MediaActivity.rendererController
					.configureSelectedRenderer(MediaActivity.selectedDevice);
			MediaActivity.rendererController
					.setEventListener(MusicPlayerFragment.this);
			MediaActivity.rendererController
					.setStatusListener(MusicPlayerFragment.this);
			subscriptionOK = true;
		}
		return subscriptionOK;
	}
	
	public void exitDLNA(){
		// Failures of the exit command are ignored.
		new RemoteCommand("BUTTON_EXIT") {

			@Override
			public void onFailure(BaseCommand.StatusCode statusCode) {

			}
		}.sendToTV();
	}
	
	/**
	 * Detects a double tap: a second tap on the same row within 250 ms plays that row after 100
	 * ms, while a first tap is only recorded.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastTouchTime < 250 && v == lastClickedChannelLayout) {
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The row position becomes the play position; in shuffle mode the same
						// swap as for the play button makes the tapped track play next, with the
						// rest of the order kept.
						playingItemIndex = mContainerView.indexOfChild(v);
						if(PLAYER_MODE_SHUFFLE){
						      int temp = playIndexList[playingItemIndex];
					          playIndexList[Arrays.asList(playIndexList).indexOf(playingItemIndex)] = temp;
					          playIndexList[playingItemIndex] = playingItemIndex;
						}
						setItemActivated(mContainerView.indexOfChild(v));
						Log.d("MUSIC PLAYER","playingItemIndex : "+ playingItemIndex );
						setMusicToTV(playIndexList[playingItemIndex]);
					}
				}, 100);
				lastTouchTime = -1;
				lastClickedChannelLayout = null;
			} else {
				lastClickedChannelLayout = (LinearLayout)v;
				lastTouchTime = currentTime;
			}
		}
	};
}
