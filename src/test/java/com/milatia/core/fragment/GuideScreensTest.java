/*
 * Robolectric tests of the programme guide screens: the EPG grid and its paging, a programme's
 * details with record and reminder actions, the recordings list, and the cast and crew pages.
 * setUp resets shared state and turns on Wi-Fi; the grid test runs on a main screen in demo mode,
 * while the other tests use seriesDetails, which starts a StandInTV, moves to tomorrow's page and
 * opens the "Harbour Lights" airing. The EPG page and its drawer are read through EPGController's
 * shared instance, so each check sees whatever page is current at that moment.
 */
package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.Screens.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.milatia.core.epg.EPGController;
import com.milatia.core.epg.EPGPage;
import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.CustomProgramView;
import com.welderia.milatia.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.StandInTV;
import start.AppStart;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
	/**
	 * Stays null in the demo-mode test, which starts no TV; tearDown stops it only when
	 * seriesDetails set it.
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

	private static EPGPageDrawer drawer() {
		// The drawer belongs to EPGController's shared instance, so every call reads the drawer of
		// the screen currently shown.
		return EPGController.getInstance().getEPGPageDrawer();
	}

	@Test
	public void theEPGGridDrawsPagesAndMovesBetweenThem() throws Exception {
		final Activity main = mainInDemoMode();
		epg(main);
		EPGPage first = EPGController.epgPage;
		// A drawn page holds at least CHANNELS_PER_PAGE times HOURS_PER_PAGE cells.
		assertTrue(cells().size() + " cells", cells().size() >= EPGFragment.CHANNELS_PER_PAGE * CoreMainActivity.HOURS_PER_PAGE);
		assertTrue(texts(cells().get(0)).toString(), texts(cells().get(0)).size() > 0);

		// a swipe to the left turns to the next hours
		View scroller = drawer().getVSEPGScroller();
		// A horizontal drag along the scroller's middle row from x = 300 to 50 in 60 ms, 250 px to
		// the left, which is expected to make page X number 1.
		long now = android.os.SystemClock.uptimeMillis();
		float y = EPGPageDrawer.epgScrollerHeight / 2f;
		scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 300, y, 0));
		scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, 200, y, 0));
		scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		scroller.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, 50, y, 0));
		waitFor(() -> EPGController.epgPage.getPageNumberX() == 1 && EPGController.epgPage.isDrawn());
		assertTrue(cells().size() > 0);

		// Tomorrow moves to the next day's page
		assertEquals(main.getString(R.string.tomorrow), drawer().getTomorrowLabel().getText().toString());
		drawer().getTomorrowLabel().performClick();
		// The page must be both for the next day and drawn before its cells are counted.
		waitFor(() -> EPGController.epgPage.getEPGPageIdentifier().getDayAfter() == 1 && EPGController.epgPage.isDrawn());
		assertTrue(cells().size() > 0);

		// the channel popup moves the grid to the channel's row
		drawer().showChannelPopUp();
		ListView channels = (ListView) drawer().getPopUpWindow().getContentView().findViewById(R.id.channelsListView);
		assertEquals(main.getString(R.string.select_channel),
				((TextView) drawer().getPopUpWindow().getContentView().findViewById(R.id.selectChannelTextView)).getText().toString());
		// Clicks row 7 of the channel list; the grid's Y page is row 7 divided by
		// CHANNELS_PER_PAGE with integer division, so if it were 5 the page would be 1.
		channels.getAdapter().getView(7, null, channels).performClick();
		waitFor(() -> EPGController.epgPage.getPageNumberY() == 7 / EPGFragment.CHANNELS_PER_PAGE);

		// a cell opens its programme's details
		waitFor(() -> EPGController.epgPage.isDrawn() && drawer().getVSEPGScroller().scrollDone);
		CustomProgramView cell = cells().get(0);
		cell.performClick();
		AppStart.settle(500);
		assertTrue(content(main) instanceof DetailsFragment);
		// Clicking a cell sets CoreMainActivity.currentAiring to that cell's own airing.
		assertEquals(cell.getAiring(), CoreMainActivity.currentAiring);
	}

	/** Opens, from tomorrow's EPG page, the details of an airing of the series in the stand-in guide. */
	private Activity seriesDetails() throws Exception {
		standInTV = new StandInTV().start(0, true);
		final Activity main = mainWithTV();
		epg(main);
		AppStart.settle(1500);
		// Waits for the first page's scroll to finish before the day changes.
		waitFor(() -> drawer().getVSEPGScroller().scrollDone);
		drawer().getTomorrowLabel().performClick();
		waitFor(() -> EPGController.epgPage.getEPGPageIdentifier().getDayAfter() == 1 && EPGController.epgPage.isDrawn()
				&& drawer().getVSEPGScroller().scrollDone);
		// findFirst().get() throws NoSuchElementException if no cell of tomorrow's page has that
		// title.
		cells().stream().filter(c -> c.getAiring().getProgram().getTitle().equals("Harbour Lights"))
				.findFirst().get().performClick();
		// Series info is filled only after the guide answers, so a non-empty field shows the
		// details have loaded.
		waitFor(() -> content(main) instanceof DetailsFragment && ((TextView) main.findViewById(R.id.seriesInfo)).length() > 0);
		return main;
	}

	private static String dialogMessage() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void detailsShowTheGuideTextsAndARecordReachesTheTVAndRecordings() throws Exception {
		final Activity main = seriesDetails();
		assertEquals("Harbour Lights", ((TextView) main.findViewById(R.id.title)).getText().toString());
		// The series text must be exactly the third field of the first series StandInServer
		// serves.
		assertEquals(StandInServer.SERIES[0][2], ((TextView) main.findViewById(R.id.seriesInfo)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.episodeNoAndTitle)).getText().toString().contains("4"));

		main.findViewById(R.id.recordButton).performClick();
		// The first record adds one record on the TV and shows the success message; a second click
		// on the same airing shows the already-set message instead.
		waitFor(() -> standInTV.records.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.record_remind_success_exp), dialogMessage());
		main.findViewById(R.id.recordButton).performClick();
		waitFor(() -> dialogMessage().equals(main.getString(R.string.record_error_already_set)));
		main.findViewById(R.id.remindMeButton).performClick();
		waitFor(() -> standInTV.timers.size() == 1);

		// From the details screen menu item 2 opens cast and crew, but after item 0 has returned
		// to the EPG, item 2 opens the recordings list.
		menu(main, 0);
		assertTrue(content(main) instanceof EPGFragment);
		menu(main, 2);
		final ListView records = (ListView) content(main).getView().findViewById(R.id.recordinglist);
		// Exactly one recording row below the list's headers.
		waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == records.getHeaderViewsCount() + 1);
		main.findViewById(R.id.recordingsTimer).performClick();
		AppStart.settle(300);
		// the phone shows the row itself, with its delete button
		View row = records.getChildAt(records.getHeaderViewsCount());
		assertTrue(texts(row).toString(), texts(row).get(0).startsWith("Harbour Lights"));
		assertTrue(row.findViewById(R.id.recording_function_button).isShown());
		row.findViewById(R.id.recording_function_button).performClick();
		// Deleting removes the record on the TV and the row from the list; the reminder's timer is
		// left, so one timer remains.
		waitFor(() -> standInTV.records.isEmpty() && records.getAdapter().getCount() == records.getHeaderViewsCount());
		assertEquals(1, standInTV.timers.size());

		// a record made on the TV itself: the TV says so and the open list shows it
		standInTV.records.put(99, standInTV.timers.values().iterator().next());
		standInTV.push("<record id='99'/>");
		waitFor(() -> records.getAdapter().getCount() == records.getHeaderViewsCount() + 1);
	}

	@Test
	public void castListsTheActorsAndACardShowsTheContributorsBiography() throws Exception {
		final Activity main = seriesDetails();
		menu(main, 2);
		waitFor(() -> content(main) instanceof CastCrewFragment);
		final ListView cast = (ListView) content(main).getView().findViewById(R.id.castListView);
		// The cast list is expected to hold three entries.
		waitFor(() -> cast.getAdapter() != null && cast.getAdapter().getCount() == 3);
		// Entry 1 reads as the actor's name, the "as" string, then the role in single quotes.
		assertEquals("Ada Stone " + main.getString(R.string.cast_crew_as) + " 'Mara Quinn'", ((TextView) cast.getAdapter().getView(1, null, cast)).getText().toString());

		ViewPager cards = (ViewPager) content(main).getView().findViewById(R.id.castViewPager);
		// The second view inside the pager's first child is a contributor card.
		View card = ((ViewGroup) cards.getChildAt(0)).getChildAt(1);
		card.findViewById(R.id.castPictureImageView).performClick();
		final TextView biography = TestState.get(content(main), "popularBiographyTextView");
		// The biography view must come to show the eighth field of the second contributor
		// StandInServer serves.
		waitFor(() -> biography.getText().toString().equals(StandInServer.CONTRIBUTORS[1][7]));
	}
}
