/*
 * Shows a dimmed, centered dialog-like window that lists the spoken phrases it accepts, launches
 * the platform speech recognizer, and turns the recognized text into commands sent to a TV through
 * the shared communicator singleton. The command list and the phrase-to-button map are built once
 * in onCreate. onActivityResult first tries to match a recognized string against the list. If
 * nothing matched, it treats the speech as a channel number and either keys the digits or sets the
 * channel directly. The activity listens for TV status only between onResume and onPause, and
 * closes itself when the TV reports an open keyboard.
 */
package com.milatia.core.voice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.AdjustVolumeByCommand;
import com.welderia.supertvcommunicator.BaseCommand.StatusCode;
import com.welderia.supertvcommunicator.GetVolumeCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetBrowserURLCommand;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV.KeyboardState;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class VoiceRecognitionActivity extends Activity implements StatusListener {

    /**
     * Tags the recognizer request so onActivityResult only reads results that belong to it.
     */
    private static final int REQUEST_CODE = 1234;
    private ListView commandListView;
    ActionBar actionBar;
	/**
	 * Set by the command senders and read then cleared in onActivityResult to decide whether the
	 * number fallback runs.
	 */
	boolean voiceRecognized = false;
	/**
	 * Volume step for each voice volume command, used both for the relative adjustment and for the
	 * predicted value in the toast.
	 */
	final int VOLUME_CHANGE_NUMBER = 5;

	/**
	 * Sorted phrases: the same list feeds the on-screen adapter and fixes the order in which
	 * phrases are tried during matching.
	 */
	private ArrayList<String> commandList = new ArrayList<String>();
	protected Mapper mapper = Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	String recentUrl;
	int alpha;
	/**
	 * Recomputed on every recognizer launch, so this initial value is only a default.
	 */
	private String languagePreference = Locale.getDefault().getLanguage();
	/**
	 * Digit characters used to filter recognized text down to the characters that can be sent as
	 * number keys.
	 */
	private ArrayList<Character> numberList = new ArrayList<Character>();
	/**
	 * Maps a spoken phrase (from string resources) to the button code or URL it triggers.
	 */
	private HashMap<String, String> commandMap = new HashMap<String, String>();


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dim flag together with the transparent background makes the activity look like a
		// floating panel over the screen behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// The percentages come from string resources, so a non-numeric value there throws
		// NumberFormatException at startup.
		float widthPercentage = Float.parseFloat(getResources().getString(R.string.voice_screen_width_percentage));
		float heightPercentage = Float.parseFloat(getResources().getString(R.string.voice_screen_height_percentage));

		// Sizes the window as a share of the real screen, e.g. a 1080-pixel height at 50 gives 540
		// pixels; the int cast truncates any fraction.
		wmlp.height = (int) ((CoreMainActivity.REAL_SCREEN_HEIGHT * heightPercentage) / 100);
		wmlp.width = (int) ((CoreMainActivity.REAL_SCREEN_WIDTH * widthPercentage) / 100);
		wmlp.alpha = 1.0f;
		wmlp.dimAmount = 0.35f;
		wmlp.gravity = Gravity.CENTER;
		
		getWindow().setAttributes(wmlp);
		// Inflate view
		setContentView(R.layout.activity_voice_recognition);

		// Must run before the adapter is created, because the adapter shows commandList as it
		// stands.
		createLists();

		commandListView =(ListView) findViewById(R.id.listdemo);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.activity_voice_recognition_list_header, null);
		// Adds the header before setAdapter, which some platform versions require for header
		// views.
		commandListView.addHeaderView(header);

		VoiceCommandAdapter listadp = new VoiceCommandAdapter(commandList, this);

		commandListView.setAdapter(listadp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers only while visible, so keyboard status callbacks reach this activity only in
		// the foreground and pairing with onPause avoids a stale listener.
		tvCommunicator.addStatusListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		tvCommunicator.removeStatusListener(this);
	}

	private void createLists() {
		// The internet phrase is listed only when the TV reports the browser app enabled, so it
		// cannot be matched otherwise.
		if (tvCommunicator.getTV().isAppEnabled("OpenBrowser")) {
			commandList.add(getString(R.string.voice_command_internet));
		}
		commandList.add(getString(R.string.voice_command_turn_off));
		commandList.add(getString(R.string.voice_command_volume_up));
		commandList.add(getString(R.string.voice_command_volume_down));
		commandList.add(getString(R.string.voice_command_mute));
		commandList.add(getString(R.string.voice_command_program_up));
		commandList.add(getString(R.string.voice_command_program_down));
		commandList.add(getString(R.string.voice_command_all_channels));

		commandList.add(getString(R.string.voice_command_left));
		commandList.add(getString(R.string.voice_command_right));
		commandList.add(getString(R.string.voice_command_up));
		commandList.add(getString(R.string.voice_command_down));
		commandList.add(getString(R.string.voice_command_ok));

		commandList.add(getString(R.string.voice_command_menu));
		commandList.add(getString(R.string.voice_command_portal));
		commandList.add(getString(R.string.voice_command_exit));
		commandList.add(getString(R.string.voice_command_back));

		commandList.add(getString(R.string.voice_command_play));
		commandList.add(getString(R.string.voice_command_pause));
		commandList.add(getString(R.string.voice_command_stop));
		commandList.add(getString(R.string.voice_command_record));
		
		commandList.add(getString(R.string.voice_command_red));
		commandList.add(getString(R.string.voice_command_green));
		commandList.add(getString(R.string.voice_command_yellow));
		commandList.add(getString(R.string.voice_command_blue));

		commandList.add(getString(R.string.voice_command_swap));
		commandList.add(getString(R.string.voice_command_teletext));
		commandList.add(getString(R.string.voice_command_source));
		commandList.add(getString(R.string.voice_command_epg));

		commandList.add(getString(R.string.voice_command_favorite));
		commandList.add(getString(R.string.voice_command_screen));
		commandList.add(getString(R.string.voice_command_info));
		commandList.add(getString(R.string.voice_command_language));
		commandList.add(getString(R.string.voice_command_subtitle));
		commandList.add(getString(R.string.voice_command_media));

		// Sorting happens before matching, so alphabetical order decides which phrase wins when
		// several recognized strings match different commands.
		Collections.sort(commandList);
		
		// Mapped unconditionally, but matching walks commandList, so this entry only matters when
		// the phrase was added above.
		commandMap.put(getApplicationContext().getString(R.string.voice_command_internet),"browser://open");
		
		commandMap.put(getString(R.string.voice_command_ok),"BUTTON_OK");
		commandMap.put(getString(R.string.voice_command_back),"BUTTON_BACK");
		commandMap.put(getString(R.string.voice_command_left),"BUTTON_LEFT");
		commandMap.put(getString(R.string.voice_command_right),"BUTTON_RIGHT");
		commandMap.put(getString(R.string.voice_command_up),"BUTTON_UP");
		commandMap.put(getString(R.string.voice_command_down),"BUTTON_DOWN");
		commandMap.put(getString(R.string.voice_command_source),"BUTTON_SOURCE");
		commandMap.put(getString(R.string.voice_command_turn_off),"BUTTON_POWER");
		commandMap.put(getString(R.string.voice_command_menu),"BUTTON_MENU");
		commandMap.put(getString(R.string.voice_command_exit),"BUTTON_EXIT");
		commandMap.put(getString(R.string.voice_command_play),"BUTTON_PLAY");
		commandMap.put(getString(R.string.voice_command_pause),"BUTTON_PAUSE");
		commandMap.put(getString(R.string.voice_command_stop),"BUTTON_STOP");
		commandMap.put(getString(R.string.voice_command_record),"BUTTON_RECORD");
		commandMap.put(getString(R.string.voice_command_volume_up),"BUTTON_VOL_UP");
		commandMap.put(getString(R.string.voice_command_volume_down),"BUTTON_VOL_DOWN");
		commandMap.put(getString(R.string.voice_command_mute),"BUTTON_MUTE");
		commandMap.put(getString(R.string.voice_command_program_up),"BUTTON_PROG_UP");
		commandMap.put(getString(R.string.voice_command_program_down),"BUTTON_PROG_DOWN");
		commandMap.put(getString(R.string.voice_command_portal),"BUTTON_HOME");
		commandMap.put(getString(R.string.voice_command_red),"BUTTON_RED");
		commandMap.put(getString(R.string.voice_command_yellow),"BUTTON_YELLOW");
		commandMap.put(getString(R.string.voice_command_blue),"BUTTON_BLUE");
		commandMap.put(getString(R.string.voice_command_green),"BUTTON_GREEN");
		commandMap.put(getString(R.string.voice_command_swap),"BUTTON_SWAP");
		commandMap.put(getString(R.string.voice_command_epg),"BUTTON_EPG");
		commandMap.put(getString(R.string.voice_command_teletext),"BUTTON_TEXT");
		commandMap.put(getString(R.string.voice_command_favorite),"BUTTON_FAV");
		commandMap.put(getString(R.string.voice_command_info),"BUTTON_INFO");
		commandMap.put(getString(R.string.voice_command_screen),"BUTTON_SCREEN");
		commandMap.put(getString(R.string.voice_command_language),"BUTTON_LANG");
		commandMap.put(getString(R.string.voice_command_subtitle),"BUTTON_SUBTITLE");
		commandMap.put(getString(R.string.voice_command_media),"BUTTON_MMEDIA");
		
		// Holds Character objects, so contains() on a char autoboxes and compares by value.
		numberList.add('0');
		numberList.add('1');
		numberList.add('2');
		numberList.add('3');
		numberList.add('4');
		numberList.add('5');
		numberList.add('6');
		numberList.add('7');
		numberList.add('8');
		numberList.add('9');
	}
	public void speakButtonClicked(View v) {
		startVoiceRecognitionActivity();
	}
	/**
	 * Fades the given view in from fully transparent to opaque over two seconds.
	 */
	public void imageView(ImageView web){
		
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(2000);
		web.startAnimation(animation1);

	}

	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		
		// Either branch ends with the resource language up to letter case, because the default is
		// kept only when the two compare equal ignoring case.
		if(!getString(R.string.voice_system_language).equalsIgnoreCase(Locale.getDefault().getLanguage())){
			languagePreference = getString(R.string.voice_system_language);
		}else{
			languagePreference = Locale.getDefault().getLanguage();
		}
		
		try{
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePreference);
			startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException a) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
			.setData(Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
			startActivity(goToMarket);
		}
	}

	public void setRemoteButtonWithVoice(String button , final String s){
		System.out.println("setRemoteButtonWithVoice: " + button);
		if (button.equalsIgnoreCase("BUTTON_VOL_UP")) {
			// Volume changes read the current volume first, so the toast can show the expected new
			// value. If that read fails, no adjustment is sent.
			new GetVolumeCommand() {
				
				@Override
				public void onResponseReady(int volume) {
					// Shows a predicted value, not one read back: a TV at 20 yields a toast of 25
					// before the +5 adjustment is even sent.
					String volumeGetter = getString(R.string.dlna_volume) + ": " + (volume + VOLUME_CHANGE_NUMBER);
					Toast toast = Toast.makeText(getApplicationContext(), volumeGetter, Toast.LENGTH_SHORT);
					toast.show();
					new AdjustVolumeByCommand(VOLUME_CHANGE_NUMBER) {
						@Override
						public void onFailure(StatusCode errCode) {
						}
					}.sendToTV();
				}
				
				@Override
				public void onFailure(StatusCode errCode) {
				}
			}.sendToTV();
			// The flag is set right after the asynchronous send, not on success, so a failed
			// command still counts as recognized.
			voiceRecognized = true;
		} else if (button.equalsIgnoreCase("BUTTON_VOL_DOWN")){
			new GetVolumeCommand() {
				
				@Override
				public void onResponseReady(int volume) {
					String volumeGetter = getString(R.string.dlna_volume) + ": " + (volume - VOLUME_CHANGE_NUMBER);
					Toast toast = Toast.makeText(getApplicationContext(), volumeGetter, Toast.LENGTH_SHORT);
					toast.show();
					new AdjustVolumeByCommand(-VOLUME_CHANGE_NUMBER) {
						@Override
						public void onFailure(StatusCode errCode) {
						}
					}.sendToTV();
				}
				
				@Override
				public void onFailure(StatusCode errCode) {
				}
			}.sendToTV();
			voiceRecognized = true;
		} else {
			new RemoteCommand(button) {
				@Override
				public void onFailure(StatusCode errCode) {
				}
			}.sendToTV();
			voiceRecognized = true;
		}
		// Every path also shows the spoken phrase as confirmation, in addition to any volume
		// toast.
		Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		toast.setGravity(48, 17, 17);
		toast.show();
	}
	public void setApplicationURLWithVoice( String button, final String s){

		// recentUrl only records the last URL requested here.
		recentUrl = button;
		new SetBrowserURLCommand(button){
			
			@Override
			public void onResponseReady(String location) {
			}
			
			@Override
			public void onFailure(StatusCode errCode) {
			}
		}.sendToTV();
		Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		toast.setGravity(48, 17, 17);
		toast.show();
		voiceRecognized = true;
	}
	/**
	 * Returns the digits of the first candidate string that parses as an integer, or tempId if
	 * none does. For example, ["go", "007"] yields "7", because parsing drops leading zeros. Since
	 * -1 is the "none found" marker, a candidate of -1 also leads to tempId.
	 */
	private char[] modifyStrArrayIfNeeded(ArrayList<String> strList, char[] tempId){
		int temp = -1;
		for (String string : strList) {
			try {
				temp = Integer.parseInt(string);
			} catch (Exception e) {
				continue;
			}
			break;
		}
		char[] tempRet;
		
		if(temp != -1) {
			tempRet = ("" + temp).trim().toCharArray();
		} else {
			tempRet = tempId;
		}
		
		return tempRet;
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<String> matches = null;
		// Only a successful result for this request code is read; anything else leaves matches
		// null and skips all handling.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			
			for (String string : matches) {
				System.out.println("anlasilan sozcukler : " + string);
			}
		}

		if (matches != null) {

			// Phrases are tried in sorted list order, and each is checked against every recognized
			// string. So the first listed phrase that any alternative matches wins, regardless of
			// how the recognizer ranked that alternative.
			BREAKOUT1:
				for (int i = 0; i < commandList.size(); i++) {
					for (int j = 0; j < matches.size(); j++) {
						// A phrase must appear in the list and also have a map entry; matching
						// ignores case.
						if(((String) matches.get(j)).equalsIgnoreCase(commandList.get(i)) && commandMap.containsKey(commandList.get(i))){
							
							if(commandList.get(i).equalsIgnoreCase(getString(R.string.voice_command_internet))){
								setApplicationURLWithVoice("browser://open", commandList.get(i));
							}else{
								setRemoteButtonWithVoice(commandMap.get(commandList.get(i)), commandList.get(i));
							}
							break BREAKOUT1;
						}
					}
				}

			// The number fallback starts from the top-ranked recognized string, trimmed.
			char[] mm = ((String)matches.get(0)).trim().toCharArray();
			System.out.println("mm>>" +(String)matches.get(0));
			System.out.println("l>>" +mm.length);
			
			// Clears the flag here, so the next recognition result starts unrecognized.
			if(voiceRecognized){
				voiceRecognized = false;
				System.out.println("Voice already recognized");
			} else {
				System.out.println("Voice not recognized. Will look for numbers");
				// Prefers a candidate that is wholly an integer over the raw top string.
				mm = modifyStrArrayIfNeeded(matches, mm);
				
				String temp  = "";
				
				// Drops a leading channel word. With channel word W, the input "W 12" builds "W ",
				// which is cleared on the next character, leaving "12". The check runs before each
				// append, so the prefix is dropped only if characters follow it.
				for (char c : mm) {
					Log.d("NUMBER", "NUM : " + temp);
					if(temp.equalsIgnoreCase(getString(R.string.voice_command_channel)+" ")){
						temp = "";
					}
					temp += c;
				}

				mm = temp.toCharArray();
				
				Log.d("VOICE", "NUMBER : " + temp);
				
				// Only text that parses fully as an int goes on. Otherwise the user sees a "not
				// found" toast, and the early return also skips the super call at the end of this
				// method.
				try {
					Integer.parseInt(temp);
				} catch (Exception e) {
					e.printStackTrace();
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.voice_activity_available_command_not_found), Toast.LENGTH_SHORT);
					toast.setGravity(48, 17, 17);
					toast.show();
					return;
				}
				
				// The keyboard state read here chooses how the digits are delivered.
				KeyboardState keyboardStatus = tvCommunicator.getTV().getKeyboardStatus();

				String channelText = "";
				
				for (int i = 0; i < mm.length; i++) {
					System.out.println(">>" +mm[i]);
					if(numberList.contains(mm[i])){
						
						// With the keyboard open, each digit is sent as its own remote key named
						// by the bare digit character.
						if(keyboardStatus != KeyboardState.CLOSED) {
							String tempButtonStr = String.valueOf(mm[i]);
							new RemoteCommand(tempButtonStr) {
								@Override
								public void onFailure(StatusCode errCode) {
								}
							}.sendToTV();
						} else {
							String tempButtonStr = "BUTTON_" + mm[i];
						}
						
						// Collects only the digit characters, for example dropping a leading minus
						// sign.
						channelText += mm[i];
					}
				}
				
				// With the keyboard closed, the whole number goes to the TV in one set-channel
				// command.
				if(keyboardStatus == KeyboardState.CLOSED){
					new SetChannelCommand(channelText) {
						@Override
						public void onFailure(StatusCode errCode) {
						}
					}.sendToTV();
				}
				
				// Shows the digits that were sent, in both delivery modes.
				Toast toast = Toast.makeText(getApplicationContext(), channelText, Toast.LENGTH_SHORT);
				toast.setGravity(48, 17, 17);
				toast.show();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onKeyboardStatusReceived(KeyboardState status) {
        Log.d("voice", "keyboard listener");

		// Only a non-closed keyboard state leads to any action.
		if (status == KeyboardState.CLOSED) {
			return;
		}
		
		// Closes this window by simulating back; runOnUiThread makes onBackPressed run on the main
		// thread whatever thread delivers the callback.
		runOnUiThread(new Runnable() {
			public void run() {
				onBackPressed();
			}
		});
		
	}

	/**
	 * The remaining StatusListener events need no reaction in this window.
	 */
	@Override
	public void onChannelListChanged() {
	}

	@Override
	public void onOpenBrowserStateChanged(boolean enabled) {
	}


	@Override
	public void onTVShutDown() {
	}

	@Override
	public void onRecordingListChanged() {
	}

	@Override
	public void onReminderListChanged() {
	}

	@Override
	public void onPortalStateChanged(boolean enabled) {
	}
	
	@Override
	public void onFollowMeTVStopped() {
	}

	public void openBrowserStatusHandle(int reason) {
	}


	/**
	 * Lists the available phrases as rows under the header added in onCreate. It keeps a reference
	 * to the caller's list, not a copy.
	 */
	public class VoiceCommandAdapter extends BaseAdapter{

		private ArrayList<String> items;   
		private Context context;

		public VoiceCommandAdapter(ArrayList<String> list,Context ctx) {
			items = list;
			context = ctx; 
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call and never reuses convertView; every row is created
			// fresh, which is workable for the short fixed list here.
			LayoutInflater inflaterTemp = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflaterTemp.inflate(R.layout.activity_voice_command_line_row, null);

			TextView tempTextView = (TextView) convertView.findViewById(R.id.activity_voice_command_line_row_title);

			tempTextView.setText(items.get(position));

			return convertView;
		}

		@Override
		public int getCount() {

			// A null list shows as empty instead of throwing.
			return (items != null)?items.size() : 0;
		}
		@Override
		public String getItem(int pos) {
			return items.get(pos);
		}	
		
		@Override
		public long getItemId(int position) {
			// All rows share id 0; nothing here looks rows up by id.
			return 0;
		}
	}
	

}
