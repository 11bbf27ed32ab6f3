/*
 * Robolectric tests of the remote control screen against a StandInTV: key presses and a held key's
 * repeats, typed text, the browser and touchpad, a TV that lacks the browser, voice commands and
 * follow-me. setUp resets shared state, starts the TV and builds the main screen connected to it.
 * Each test presses buttons found by tag in the remote fragment and then waits for the field of
 * StandInTV that records the effect, so the checks depend on what the TV side reports, not on the
 * phone's own views.
 */
package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Screens.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.voice.VoiceRecognitionActivity;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.Mapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInTV;
import start.AppStart;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	private StandInTV standInTV;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		StandInServer.shared();
		AppStart.wifiOn();
		standInTV = new StandInTV().start(0, true);
		main = mainWithTV();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
		standInTV.stop();
	}

	private View key(String tag) {
		// Remote buttons are found by their tag within the remote fragment.
		return main.findViewById(R.id.remoteFragment).findViewWithTag(tag);
	}

	private static String code(String key) {
		// The value Mapper gives for a key name is what StandInTV records in keys.
		return Mapper.getInstance().getValueForMessage(key);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void keysReachTheTVAndALongPressRepeats() throws Exception {
		key("BUTTON_MENU").performClick();
		waitFor(() -> standInTV.keys.contains(code("BUTTON_MENU")));
		key("BUTTON_4").performClick();
		// Button 4 changes the TV's current channel to 4.
		waitFor(() -> standInTV.currentChannel == 4);

		// A long click starts the repeats; after 700 ms an ACTION_UP on the button is expected to
		// stop them, with at least three sent by then.
		key("BUTTON_VOL_UP").performLongClick();
		Thread.sleep(700);
		touch(key("BUTTON_VOL_UP"), MotionEvent.ACTION_UP, 1, 1);
		AppStart.settle(300);
		long repeats = standInTV.keys.stream().filter(k -> k.equals(code("BUTTON_VOL_UP"))).count();
		assertTrue(repeats + " repeats", repeats >= 3);
		// The count must stay the same 400 ms later, showing the lift stopped the repeats.
		Thread.sleep(400);
		assertEquals(repeats, standInTV.keys.stream().filter(k -> k.equals(code("BUTTON_VOL_UP"))).count());
	}

	@Test
	public void typedTextReachesTheTVCharacterByCharacter() throws Exception {
		key("BUTTON_KEYBOARD").performClick();
		AppStart.settle(200);
		EditText input = (EditText) main.findViewById(R.id.txtInput);
		for (String typed : new String[] {"H", "Hi", "Hi!"}) {
			// Appends only the last character of each string, so the field grows "H", "Hi", "Hi!",
			// and the TV's text must match after each character.
			input.getText().append(typed.charAt(typed.length() - 1));
			// one character at a time, as a person types: each goes to the TV as its own request
			waitFor(() -> standInTV.typedText.toString().equals(typed));
		}
		// Deleting one character leaves "Hi" on the TV.
		input.getText().delete(input.length() - 1, input.length());
		waitFor(() -> standInTV.typedText.toString().equals("Hi"));
		// two characters selected and deleted at once: a delete for each reaches the TV
		input.getText().delete(input.length() - 2, input.length());
		waitFor(() -> standInTV.typedText.toString().isEmpty());
	}

	@Test
	public void theBrowserOpensOnTheTVAndTheTouchpadSendsMovesAndTaps() throws Exception {
		key("BUTTON_OPEN_BROWSER").performClick();
		waitFor(() -> "browser://open".equals(standInTV.urlOpened));
		AppStart.settle(500);
		key("BUTTON_OPEN_BROWSER").performClick();
		final View touchpad = main.findViewById(R.id.touchpadLayout);
		waitFor(() -> touchpad.getVisibility() == View.VISIBLE);
		// A press at (100, 100) moved to (130, 120) is expected as "30,20,0"; a press and lift at
		// one point with no move is expected as "0,0,1".
		touch(touchpad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(touchpad, MotionEvent.ACTION_MOVE, 130, 120);
		touch(touchpad, MotionEvent.ACTION_UP, 130, 120);
		waitFor(() -> standInTV.mouseEvents.contains("30,20,0"));
		touch(touchpad, MotionEvent.ACTION_DOWN, 50, 50);
		touch(touchpad, MotionEvent.ACTION_UP, 50, 50);
		waitFor(() -> standInTV.mouseEvents.contains("0,0,1"));
	}

	@Test
	public void aTVWithoutTheBrowserSaysItIsNotSupported() throws Exception {
		// The browser is turned off both on StandInTV and in the communicator's TV model; the
		// toast is read right after the click, with no wait.
		standInTV.apps.put("OpenBrowser", false);
		com.welderia.supertvcommunicator.VSSuperTVCommunicator.getInstance().getTV().setAppValue("OpenBrowser", false);
		key("BUTTON_OPEN_BROWSER").performClick();
		assertEquals(main.getString(R.string.open_browser_not_supported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceCommandsChangeTheVolumeAndTheChannel() throws Exception {
		// Registers an activity for the speech intent so VoiceRecognitionActivity finds a
		// recognizer to start.
		Intent recognizer = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "speech";
		info.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(recognizer, info);
		VoiceRecognitionActivity voice = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
		int volume = standInTV.volume;
		say(voice, main.getString(R.string.voice_command_volume_up));
		// The volume-up phrase raises the TV's volume by 5 from its value before the phrase.
		waitFor(() -> standInTV.volume == volume + 5);
		// The channel phrase followed by " 7" tunes the TV to channel 7.
		say(voice, main.getString(R.string.voice_command_channel) + " 7");
		waitFor(() -> standInTV.currentChannel == 7);
	}

	private static void say(VoiceRecognitionActivity voice, String phrase) {
		// Clicks the speak button, takes the recognizer request it started and answers it with
		// RESULT_OK and a results list holding only the phrase.
		voice.speakButtonClicked(null);
		Intent asked = shadowOf(voice).getNextStartedActivityForResult().intent;
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(phrase)));
		shadowOf(voice).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	@Test
	public void followMeShowsTheStreamAndStopEndsIt() throws Exception {
		key("BUTTON_FOLLOW_ME").performClick();
		waitFor(() -> standInTV.followTV && ((TextView) main.findViewById(R.id.startfollowtvtext)).getText().toString().startsWith("rtsp://"));
		key("BUTTON_FOLLOW_ME").performClick();
		waitFor(() -> !standInTV.followTV && content(main) instanceof HomeFragment);

		// the TV ends follow-me: the screen closes as the button closes it
		waitFor(() -> CoreMainActivity.animationFinished);
		key("BUTTON_FOLLOW_ME").performClick();
		waitFor(() -> content(main) instanceof FollowmeTVFragment && ((FollowmeTVFragment) content(main)).isFollowTVActive);
		// The TV pushes this status, and the phone must end follow-me and return home as the
		// button does.
		standInTV.push("timeshift_started_status:0");
		waitFor(() -> !standInTV.followTV && content(main) instanceof HomeFragment);
	}
}
