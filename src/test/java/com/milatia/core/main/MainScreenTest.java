/*
 * Tests the app's start and its main screen under Robolectric. Without a TV the splash opens demo
 * mode; with a TV it opens the search. The tests also cover drawer rows switching content
 * fragments, the TV popup listing detected TVs and switching between them, channels reloading
 * after the TV reports a change, and the TV grid refreshing and filtering by category. Each test
 * resets shared test state, calls StandInServer.shared() and turns Wi-Fi on first. Tests that need
 * a TV start a StandInTV and keep it in standInTV or second so tearDown can stop it. App state is
 * read through the VSSuperTVCommunicator singleton and ChannelSourceHandler.channelArray.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Screens.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.fragment.HomeFragment;
import com.milatia.core.fragment.RecordingsFragment;
import com.milatia.core.fragment.TVFragment;
import com.milatia.core.ui.TVSearchPopupWindow;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.Arrays;
import java.util.List;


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
import start.StartSteps;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * standInTV and second stay null unless a test starts them. tearDown stops only the ones that
	 * are set.
	 */
	private StandInTV standInTV;
	private StandInTV second;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		StandInServer.shared();
		AppStart.wifiOn();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
		// The array may hold nulls, which is why each entry is checked before stop.
		for (StandInTV tv : new StandInTV[] {standInTV, second}) {
			if (tv != null) {
				tv.stop();
			}
		}
	}

	@Test
	public void withoutATVTheSplashOpensDemoModeOnHome() throws Exception {
		Activity main = mainInDemoMode();
		assertTrue(VSSuperTVCommunicator.getInstance().getTV().isInDemoMode());
		List<String> tiles = texts(content(main).getView());
		// The tiles are matched by suffix against two demo programme titles. The message shows all
		// tile texts if neither appears.
		assertTrue(tiles.toString(), tiles.stream().anyMatch(t -> t.endsWith("Evening News") || t.endsWith("Harbour Lights")));
	}

	@Test
	public void theStandInTVIsListedAndPickingItOpensHomeWithItsChannels() throws Exception {
		// The TV is started before the splash so that the search can list it.
		standInTV = new StandInTV().start(0, true);
		final Activity search = afterSplash();
		assertTrue(search instanceof SearchActivity);
		final ListView list = (ListView) search.findViewById(R.id.tvSearchList);
		// Waits until exactly one TV is in the search list.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Hitachi Stand-in TV", ((TV) list.getAdapter().getItem(0)).getName());
		// getLocationInWindow writes x then y into the array. The refresh button's y must be at
		// least the action bar's height, so the button is not drawn under the bar.
		int[] at = new int[2];
		search.findViewById(R.id.refreshButton).getLocationInWindow(at);
		assertTrue("the search starts below its action bar", at[1] >= search.getActionBar().getHeight());

		StartSteps.pickFirstTV(search);
		// Picking the TV must start CoreMainActivity and save that TV, which is checked by its MAC
		// address.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(CoreMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(standInTV.mac, VSSuperTVCommunicator.getSavedTV(search).getMacAddress());
		final Activity main = Robolectric.buildActivity(CoreMainActivity.class, next).setup().get();
		waitFor(() -> homeHasAirings(main));
		// Exactly one connection once home has airings, so picking the TV opened it only once.
		assertTrue(standInTV.connections() == 1);
		// The drawer's top plus the remote's top within the drawer must reach the content frame's
		// height. For example, 700 + 100 = 800 passes for a frame 800 high.
		assertTrue("the remote waits below the screen, its handle above the edge",
				main.findViewById(R.id.bottomdrawer).getTop() + main.findViewById(R.id.remoteFragment).getTop() >= main.findViewById(R.id.content_frame).getHeight());
		assertFalse(VSSuperTVCommunicator.getInstance().getTV().isInDemoMode());
		assertTrue(texts(content(main).getView()).stream().anyMatch(t -> t.endsWith("Cup Final") || t.endsWith("Deep Blue")));
	}

	@Test
	public void drawerItemsOpenTheirScreensAndDisabledItemsDoNot() throws Exception {
		// The first demo start is thrown away; the second runs on what it saved.
		mainInDemoMode();
		// a start with the favourites saved by the first
		final Activity main = mainInDemoMode();
		assertTrue(((TextView) main.findViewById(R.id.lastUpdatedTextView)).length() > 0);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		main.findViewById(R.id.menu_top_drawer).performClick();
		// Row 4 is tapped first. The assertion after the text check shows that it leaves Home in
		// place.
		tapRow(drawer, 4);
		assertEquals("each row shows its word", Arrays.asList("Home", "TV", "Recordings", "EPG", "Portal", "Settings", "Remote"), texts(drawer));
		assertTrue("Portal is off without a portal config", content(main) instanceof HomeFragment);
		tapRow(drawer, 1);
		assertTrue(content(main) instanceof TVFragment);
		tapRow(drawer, 2);
		assertTrue(content(main) instanceof RecordingsFragment);
		tapRow(drawer, 3);
		assertTrue(content(main) instanceof EPGFragment);
		tapRow(drawer, 0);
		assertTrue(content(main) instanceof HomeFragment);
		// Home's airings must load before Settings is opened.
		waitFor(() -> homeHasAirings(main));
		tapRow(drawer, 5);
		// Settings is a separate activity, so its row starts an intent, and the tab title still
		// reads Home.
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Home", ((TextView) main.findViewById(R.id.tabTitle)).getText().toString());
	}

	@Test
	public void theTVPopupListsTheTVsFoundAndSwitchingEndsTheOldTVsConnection() throws Exception {
		standInTV = new StandInTV().start(0, true);
		// The cast is needed because onTVFound is called on the activity directly further down.
		final CoreMainActivity main = (CoreMainActivity) mainWithTV();
		main.findViewById(R.id.tvStatusImageView).performClick();
		// The popup and its list are taken from fields named tvSearchPopupWindow and
		// popupTVListView through TestState.get.
		TVSearchPopupWindow popup = TestState.get(main, "tvSearchPopupWindow");
		final ListView list = TestState.get(popup, "popupTVListView");
		waitFor(() -> VSSuperTVCommunicator.getInstance().getFoundTVList().size() == 1);
		// Settling after detection has found the TV checks that the TV in use appears only once.
		// It would otherwise appear for both the current TV and the detection result.
		AppStart.settle(300);
		assertEquals("the TV in use, once", 1, list.getAdapter().getCount());

		second = new StandInTV("Hitachi Second TV", "66:77:88:99:AA:BB").start(0, false);
		// MEDIA_BROWSER lets the switch be confirmed by the state the communicator reports
		// afterwards.
		second.tvState = "MEDIA_BROWSER";
		TV other = found(second);
		other.setName("Other TV");
		// The same TV is reported twice, first under another name. The list must still hold two
		// entries, with the TV in use at row 0.
		main.onTVFound(other);
		main.onTVFound(found(second));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(standInTV.mac, ((TV) list.getAdapter().getItem(0)).getMacAddress());
		// Row 1 asks for confirmation, and the positive button accepts. After that, the new TV has
		// one connection and the old TV none.
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> second.connections() == 1 && standInTV.connections() == 0);
		waitFor(() -> VSSuperTVCommunicator.getInstance().getTV().getTvState() == TV.TVState.MEDIA_BROWSER);
		// A shutdown status from the old TV after the switch must leave the current TV online.
		standInTV.push("tv_status:0");
		AppStart.settle(500);
		assertTrue(VSSuperTVCommunicator.getInstance().getTV().isOnline());
	}

	/** The TV that the detector makes of a stand-in TV's description. */
	private static TV found(StandInTV standIn) {
		// Sets the fields that detectionFindsTheStandInTVThroughTheSetting checks on a detected
		// TV: name, MAC, host address and apps URL under the TV's base URL.
		MB100TV tv = new MB100TV("1");
		tv.setDialVersion("1");
		tv.setName(standIn.name);
		tv.setMacAddress(standIn.mac);
		tv.setIpAddress(StandInTV.HOST);
		tv.setAppsUrl(standIn.baseUrl() + "apps/");
		return tv;
	}

	@Test
	public void aChannelListChangedOnTheTVIsLoadedAgain() throws Exception {
		standInTV = new StandInTV().start(0, true);
		final Activity main = mainWithTV();
		// The count is taken before the last channel is removed on the TV side. The push then
		// tells the app, which must reload to one fewer and show the channel_list_has_changed
		// message.
		final int before = ChannelSourceHandler.channelArray.getChannelList().size();
		standInTV.channels.remove(before - 1);
		standInTV.push("<channel_list_changed/>");
		waitFor(() -> ChannelSourceHandler.channelArray.getChannelList().size() == before - 1);
		assertEquals(main.getString(R.string.channel_list_has_changed),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void theTVGridShowsTheAiringsNowAndTheCategoryFilterNarrowsThem() throws Exception {
		final Activity main = mainInDemoMode();
		menu(main, 1);
		final GridView grid = (GridView) content(main).getView().findViewById(R.id.tvgridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == StandInServer.DEMO_CHANNELS);
		main.findViewById(R.id.menu_top_refresh).performClick();
		// The refresh empties the grid synchronously, so the count is 0 at once and only later
		// refills to DEMO_CHANNELS.
		assertEquals(0, grid.getAdapter().getCount());
		waitFor(() -> grid.getAdapter().getCount() == StandInServer.DEMO_CHANNELS);
		content(main).getView().findViewById(R.id.searchSports).performClick();
		AppStart.settle(300);
		// The grid is looked up again after the sports filter rather than reusing grid.
		GridView filtered = (GridView) content(main).getView().findViewById(R.id.tvgridView);
		assertTrue(filtered.getAdapter().getCount() > 0 && filtered.getAdapter().getCount() < StandInServer.DEMO_CHANNELS);
		// Texts containing ":" are skipped, such as times like "20:00". Every remaining title must
		// be "Cup Final".
		assertTrue(texts(filtered).stream().filter(t -> !t.contains(":")).allMatch(t -> t.equals("Cup Final")));
	}
}
