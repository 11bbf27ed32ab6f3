package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static start.Screens.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SearchView;

import com.milatia.core.ui.DraggableGridView;
import com.welderia.milatia.R;
import com.welderia.parser.VSPortalServiceListParser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StandInTV;
import start.AppStart;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	private StandInTV standInTV;
	private StandInServer server;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		server = StandInServer.shared();
		AppStart.wifiOn();
		standInTV = new StandInTV().start(0, true);
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
		standInTV.stop();
		// The server is shared by all tests, so this puts back both config flags as true, since
		// searchStaysHidden sets the first one to false.
		server.portalConfigs.put(standInTV.mac, new boolean[] {true, true});
	}

	private DraggableGridView portal() throws Exception {
		main = mainWithTV();
		// The menu selection is retried inside the wait until the content is a PortalFragment.
		waitFor(() -> { menu(main, 4); return content(main) instanceof PortalFragment; });
		final DraggableGridView grid = (DraggableGridView) content(main).getView().findViewById(R.id.portalgrid);
		waitFor(() -> grid.getChildCount() > 0 && ((PortalFragment) content(main)).isLoadFinished());
		// Without measure and layout the boxes would have no bounds; this fixes the grid at 400
		// wide and at most 800 high, with its origin at (0, 0).
		grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 400, 800);
		return grid;
	}

	private static String name(DraggableGridView grid, int box) {
		// A box's first text is its app's name.
		return texts(grid.getChildAt(box)).get(0);
	}

	@Test
	public void theGridShowsTheEnabledAppsAndKeepsADraggedOrder() throws Exception {
		DraggableGridView grid = portal();
		assertEquals(3, grid.getChildCount());
		assertEquals("Newsroom", name(grid, 0));
		assertEquals("Kids", name(grid, 2));

		long now = android.os.SystemClock.uptimeMillis();
		// Pressing the first box at (50, 50) and releasing at (250, 50) moves Newsroom from box 0
		// to box 2.
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 250, 50, 0));
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 250, 50, 0));
		assertEquals("Newsroom", name(grid, 2));

		final View before = grid.getChildAt(0);
		main.findViewById(R.id.menu_top_refresh).performClick();
		// Done when loading has finished and box 0 is a new view, so the grid was rebuilt and not
		// just left as it was.
		waitFor(() -> ((PortalFragment) content(main)).isLoadFinished() && grid.getChildCount() == 3 && grid.getChildAt(0) != before);
		assertEquals("Cinema", name(grid, 0));
		assertEquals("Kids", name(grid, 1));
		assertEquals("Newsroom", name(grid, 2));
	}

	@Test
	public void appsOfASavedOrderThatThePortalNoLongerHasLeaveNoEmptyBoxes() throws Exception {
		// Positions 0 and 1 are saved under keys that match none of the portal's apps; the grid
		// must still hold exactly its three apps.
		RuntimeEnvironment.getApplication().getSharedPreferences(standInTV.mac, 0).edit().putInt("998", 0).putInt("999", 1).commit();
		assertEquals(3, portal().getChildCount());
	}

	@Test
	public void aServiceListThatCouldNotBeFetchedIsFetchedAgainOnTheNextUse() throws Exception {
		// Clearing the singleton makes getInstance build a fresh parser while the server is down.
		TestState.set(VSPortalServiceListParser.class, "serviceListParserInstance", null);
		server.unavailable = true;
		String whileDown = VSPortalServiceListParser.getInstance().getApplicationServiceUrl();
		server.unavailable = false;
		assertNull(whileDown);
		// A null URL while the server was down, then a full grid, shows that the list was fetched
		// again.
		assertEquals(3, portal().getChildCount());
	}

	@Test
	public void aTappedAppOpensOnTheTVAndARunningAppIsExitedFirst() throws Exception {
		DraggableGridView grid = portal();
		tap(grid, 50, 50);
		// Box 0 is tapped and must open APPS[0]. Box 1, at (150, 50), must open APPS[1], after the
		// TV receives key code 1037.
		waitFor(() -> server.appUrl(StandInServer.APPS[0]).equals(standInTV.runningApp));
		tap(grid, 150, 50);
		waitFor(() -> standInTV.keys.contains("1037"));
		waitFor(() -> server.appUrl(StandInServer.APPS[1]).equals(standInTV.runningApp));
	}

	@Test
	public void aSearchListsTheMatchingVideosUnderTheirAppAndATapOpensOne() throws Exception {
		portal();
		((SearchView) main.findViewById(R.id.portalSearchView)).setQuery("morning", true);
		final ViewGroup results = (ViewGroup) content(main).getView().findViewById(R.id.searchLinear);
		// Four rows: for each app, a name row followed by a row of its matching videos.
		waitFor(() -> results.getChildCount() == 4);
		assertEquals("Newsroom", texts(results.getChildAt(0)).get(0));
		assertEquals("Morning Headlines", texts(results.getChildAt(1)).get(0));
		assertEquals("Cinema", texts(results.getChildAt(2)).get(0));
		List<String> cinema = texts(results.getChildAt(3));
		assertEquals("Morning Glory Trailer", cinema.get(0));
		((ViewGroup) ((HorizontalScrollView) results.getChildAt(3)).getChildAt(0)).getChildAt(0).performClick();
		// The opened URL is the app's URL plus the video title, with spaces turned into hyphens.
		waitFor(() -> (server.appUrl(StandInServer.APPS[1]) + "/Morning-Glory-Trailer").equals(standInTV.runningApp));
	}

	@Test
	public void searchStaysHiddenWhenTheConfigSaysSo() throws Exception {
		// The first flag false must keep the search field from showing.
		server.portalConfigs.put(standInTV.mac, new boolean[] {false, true});
		portal();
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.portalSearchView).getVisibility());
	}
}
