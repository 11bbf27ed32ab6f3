package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.fragment.HomeFragment;
import com.milatia.core.fragment.RecordingsFragment;
import com.milatia.core.fragment.TVFragment;
import com.milatia.core.ui.TVSearchPopupWindow;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInTV;
import start.AppStart;
import start.StartSteps;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			AppStart.settle(50);
		}
	}

	/** Runs the splash and returns the activity it starts. */
	private Activity afterSplash() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppStart.settle(2500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	private static Fragment content(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private static List<String> homeTiles(Activity main) {
		List<String> texts = new ArrayList<String>();
		AppStart.collect(((HomeFragment) content(main)).getView(), texts);
		return texts;
	}

	private static boolean homeHasAirings(Activity main) {
		View home = content(main) == null ? null : content(main).getView();
		return home != null && ((ViewPager) home.findViewById(R.id.primeTimePager)).getAdapter() != null;
	}

	/** Taps a row of a list as a finger would, so that disabled rows are not clicked. */
	private static void tapRow(ListView list, int position) throws Exception {
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 2000);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppStart.settle(300);
	}

	private Activity mainInDemoMode() throws Exception {
		final Activity main = afterSplash();
		assertTrue(main instanceof CoreMainActivity);
		waitFor(() -> homeHasAirings(main));
		return main;
	}

	@Test
	public void withoutATVTheSplashOpensDemoModeOnHome() throws Exception {
		Activity main = mainInDemoMode();
		assertTrue(VSSuperTVCommunicator.getInstance().getTV().isInDemoMode());
		List<String> tiles = homeTiles(main);
		assertTrue(tiles.toString(), tiles.stream().anyMatch(t -> t.endsWith("Evening News") || t.endsWith("Harbour Lights")));
	}

	@Test
	public void theStandInTVIsListedAndPickingItOpensHomeWithItsChannels() throws Exception {
		standInTV = new StandInTV().start(0, true);
		final Activity search = afterSplash();
		assertTrue(search instanceof SearchActivity);
		final ListView list = (ListView) search.findViewById(R.id.tvSearchList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Hitachi Stand-in TV", ((TV) list.getAdapter().getItem(0)).getName());

		StartSteps.pickFirstTV(search);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(CoreMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(standInTV.mac, VSSuperTVCommunicator.getSavedTV(search).getMacAddress());
		final Activity main = Robolectric.buildActivity(CoreMainActivity.class, next).setup().get();
		waitFor(() -> homeHasAirings(main));
		assertFalse(VSSuperTVCommunicator.getInstance().getTV().isInDemoMode());
		assertTrue(homeTiles(main).stream().anyMatch(t -> t.endsWith("Cup Final") || t.endsWith("Deep Blue")));
	}

	@Test
	public void drawerItemsOpenTheirScreensAndDisabledItemsDoNot() throws Exception {
		final Activity main = mainInDemoMode();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		main.findViewById(R.id.menu_top_drawer).performClick();
		tapRow(drawer, 4);
		assertTrue("Portal is off without a portal config", content(main) instanceof HomeFragment);
		tapRow(drawer, 1);
		assertTrue(content(main) instanceof TVFragment);
		tapRow(drawer, 2);
		assertTrue(content(main) instanceof RecordingsFragment);
		tapRow(drawer, 3);
		assertTrue(content(main) instanceof EPGFragment);
		tapRow(drawer, 0);
		assertTrue(content(main) instanceof HomeFragment);
		tapRow(drawer, 5);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Home", ((TextView) main.findViewById(R.id.tabTitle)).getText().toString());
	}

	@Test
	public void theTVPopupListsTheStandInTV() throws Exception {
		final Activity main = mainInDemoMode();
		standInTV = new StandInTV().start(0, true);
		main.findViewById(R.id.tvStatusImageView).performClick();
		TVSearchPopupWindow popup = TestState.get(main, "tvSearchPopupWindow");
		final ListView list = TestState.get(popup, "popupTVListView");
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("Hitachi Stand-in TV", ((TV) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void theTVGridShowsTheAiringsNowAndTheCategoryFilterNarrowsThem() throws Exception {
		final Activity main = mainInDemoMode();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		tapRow(drawer, 1);
		final GridView grid = (GridView) content(main).getView().findViewById(R.id.tvgridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == StandInServer.CHANNELS.length);
		content(main).getView().findViewById(R.id.searchSports).performClick();
		AppStart.settle(300);
		GridView filtered = (GridView) content(main).getView().findViewById(R.id.tvgridView);
		assertEquals(1, filtered.getAdapter().getCount());
	}
}
