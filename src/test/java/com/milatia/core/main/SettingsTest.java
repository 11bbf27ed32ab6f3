/*
 * Tests settings reached from the main screen: turning auto-connection off, reordering a TV's
 * channels, cancelling a reorder, and adding satellite channels in demo mode. settings taps drawer
 * row 5 and builds SettingsActivity from the intent that tap starts. editChannels clicks the
 * edit_channels preference and asserts that the started intent names the editor class the test
 * expects: EditTVChannelsActivity with a TV, EditChannelsActivity in demo mode. drag and answer
 * replay a handle drag and a dialog button, and each settles for 200 ms. Results are read from
 * ChannelSourceHandler.channelArray and from the StandInTV's channels list.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSChannel;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.StandInTV;
import start.AppStart;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set only by the tests that need a TV; tearDown stops it when present.
	 */
	private StandInTV standInTV;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		StandInServer.shared();
		AppStart.wifiOn();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
		if (standInTV != null) {
			standInTV.stop();
		}
	}

	private static SettingsActivity settings(Activity main) throws Exception {
		menu(main, 5);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Taps "Edit channels" and returns the editor it opens. */
	private static <T extends Activity> T editChannels(Activity main, Class<T> editor) throws Exception {
		SettingsActivity settings = settings(main);
		Preference edit = settings.findPreference("edit_channels");
		// The click listener is called directly with the preference, not through a tap on the
		// preference list.
		edit.getOnPreferenceClickListener().onPreferenceClick(edit);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(editor.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	private static List<String> channelNames() {
		// Names come back in list order, so position checks can use the result.
		return ChannelSourceHandler.channelArray.getChannelList().stream().map(VSChannel::getName).collect(Collectors.toList());
	}

	@Test
	public void withAutoConnectionOffTheSplashStopsAtTheSearchForTheSavedTV() throws Exception {
		standInTV = new StandInTV().start(0, true);
		Activity main = mainWithTV();
		((CheckBoxPreference) settings(main).findPreference("autoconnection_pref")).setChecked(false);
		TestState.reset();
		final Activity search = afterSplash();
		assertTrue(search instanceof SearchActivity);
		final ListView list = (ListView) search.findViewById(R.id.tvSearchList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		AppStart.settle(1000);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** Drags a row of the channel editor by its handle onto another row. */
	private static void drag(ListView list, int from, int to) throws Exception {
		// The list is measured and laid out at 480 by 2000 pixels, because a ListView has no child
		// rows to look up until it is laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		View handle = list.getChildAt(from).findViewById(R.id.edit_tv_channels_drag_handle);
		// Touch lands 2 pixels inside the handle's top-left corner, given in list coordinates as
		// the row's top plus the handle's top.
		float x = handle.getLeft() + 2;
		float y = list.getChildAt(from).getTop() + handle.getTop() + 2;
		// Aims at the target row's middle. For example, a row with top 200 and height 100 gives
		// 250.
		float targetY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		// Down, move after 50 ms and up after 100 ms share one down time and one x, so the drag is
		// purely vertical.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, targetY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, targetY, 0));
		AppStart.settle(200);
	}

	private static void answer(int button) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Always answers the most recent alert dialog, then settles so the answer's work can run.
		dialog.getButton(button).performClick();
		AppStart.settle(200);
	}

	@Test
	public void aMovedChannelIsRenumberedOnTheTVAndTheMainScreenShowsTheNewOrder() throws Exception {
		standInTV = new StandInTV().start(0, true);
		Activity main = mainWithTV();
		final EditTVChannelsActivity editor = editChannels(main, EditTVChannelsActivity.class);
		// Moving row 0 onto row 2 must leave "Three" at index 1 and "One" at index 2 on the TV
		// once saving is accepted.
		drag((ListView) editor.findViewById(R.id.edit_tv_channels_dslv), 0, 2);
		editor.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Either outcome ends the wait: a new activity started or the editor finishing.
		waitFor(() -> shadowOf(editor).getNextStartedActivity() != null || editor.isFinishing());
		assertEquals("Three", standInTV.channels.get(1)[1]);
		assertEquals("One", standInTV.channels.get(2)[1]);
		// The main screen is rebuilt without an intent. "One" must be third with channel number 3,
		// so the renumbering follows position.
		final Activity restarted = Robolectric.buildActivity(CoreMainActivity.class).setup().get();
		waitFor(() -> homeHasAirings(restarted));
		assertEquals("One", ChannelSourceHandler.channelArray.getChannelList().get(2).getName());
		assertEquals(3, ChannelSourceHandler.channelArray.getChannelList().get(2).getChannelNo());
	}

	@Test
	public void answeringNoLeavesTheChannelsAsTheyWere() throws Exception {
		standInTV = new StandInTV().start(0, true);
		Activity main = mainWithTV();
		EditTVChannelsActivity editor = editChannels(main, EditTVChannelsActivity.class);
		drag((ListView) editor.findViewById(R.id.edit_tv_channels_dslv), 0, 2);
		editor.onBackPressed();
		// Answering no finishes the editor at once. The first channel is still "One" with number
		// 1, both in the app and on the TV.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
		VSChannel first = ChannelSourceHandler.channelArray.getChannelList().get(0);
		assertEquals("One", first.getName());
		assertEquals(1, first.getChannelNo());
		assertEquals("One", standInTV.channels.get(0)[1]);
	}

	@Test
	public void channelsAddedFromASatelliteNetworkAreListedAfterTheRestart() throws Exception {
		Activity main = mainInDemoMode();
		final EditChannelsActivity editor = editChannels(main, EditChannelsActivity.class);
		final ListView networks = (ListView) editor.findViewById(R.id.listViewNetworks);
		// Two networks are expected. Row 1 lists two new channels, and both are selected before
		// they are added and saved.
		waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 2);
		networks.performItemClick(null, 1, 1);
		final ListView channels = (ListView) editor.findViewById(R.id.newChannelsListView);
		waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			channels.performItemClick(null, i, i);
		}
		((Button) editor.findViewById(R.id.edit_add_channels)).performClick();
		editor.findViewById(R.id.edit_save_channels).performClick();
		Intent restart = shadowOf(editor).getNextStartedActivity();
		// Saving starts the main screen again with the "restart" extra set to true.
		assertTrue(restart.getBooleanExtra("restart", false));
		final Activity restarted = Robolectric.buildActivity(CoreMainActivity.class, restart).setup().get();
		// The wait needs "Ten", and "Nine" is checked after. Together they add exactly two
		// channels to DEMO_CHANNELS.
		waitFor(() -> homeHasAirings(restarted) && channelNames().contains("Ten"));
		assertTrue(channelNames().toString(), channelNames().contains("Nine"));
		assertEquals(StandInServer.DEMO_CHANNELS + 2, channelNames().size());
	}
}
