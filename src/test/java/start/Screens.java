package start;

import static org.junit.Assert.assertEquals;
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
import android.view.ViewGroup;
import android.widget.ListView;

import com.milatia.core.epg.EPGController;
import com.milatia.core.epg.EPGPage;
import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.fragment.DetailsFragment;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.CustomProgramView;
import com.milatia.core.main.SplashActivity;
import com.welderia.milatia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** The screens of the app as a user reaches them, for the tests. */
public class Screens {

	/**
	 * The condition is checked before each wait, so an already true condition returns at once.
	 * Otherwise it polls every settle(50) and fails with "timed out" after 20 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			AppStart.settle(50);
		}
	}

	/** Runs the splash and returns the activity it starts. */
	public static Activity afterSplash() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must start its next activity within 2500 ms, or the assertNotNull fails.
		AppStart.settle(2500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().windowFocusChanged(true).get();
	}

	public static Fragment content(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		AppStart.collect(view, texts);
		return texts;
	}

	public static boolean homeHasAirings(Activity main) {
		// Before the fragment has a view, this returns false rather than throwing.
		View home = content(main) == null ? null : content(main).getView();
		return home != null && home.findViewById(R.id.primeTimePager) != null
				&& ((ViewPager) home.findViewById(R.id.primeTimePager)).getAdapter() != null;
	}

	/** The main screen in demo mode, on Home with its airings. */
	public static Activity mainInDemoMode() throws Exception {
		final Activity main = afterSplash();
		assertTrue(main instanceof CoreMainActivity);
		waitFor(() -> homeHasAirings(main));
		return main;
	}

	/** The main screen connected to the stand-in TV (picked in the search), on Home with its airings. */
	public static Activity mainWithTV() throws Exception {
		Activity search = afterSplash();
		final ListView list = (ListView) search.findViewById(R.id.tvSearchList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		StartSteps.pickFirstTV(search);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(CoreMainActivity.class.getName(), next.getComponent().getClassName());
		final Activity main = Robolectric.buildActivity(CoreMainActivity.class, next).setup().windowFocusChanged(true).get();
		waitFor(() -> homeHasAirings(main));
		return main;
	}

	/** Taps a view as a finger would (a row of a list: disabled rows are not clicked). */
	public static void tap(View parent, float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Down and up at one point 50 ms apart go through dispatchTouchEvent, so the list's own
		// handling decides the click, and disabled rows stay unclicked.
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppStart.settle(300);
	}

	/** Lays a list out on a tall screen, so that its rows are views. */
	public static void layOut(ListView list) {
		// A ListView makes views only for rows on screen. 4000 px of height lets the wanted row be
		// a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 4000);
	}

	public static void tapRow(ListView list, int position) throws Exception {
		layOut(list);
		// Child indexes count from the first visible position, not from row 0.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
	}

	/** The programme cells drawn on the current page of the EPG grid. */
	public static List<CustomProgramView> cells() {
		List<CustomProgramView> cells = new ArrayList<CustomProgramView>();
		EPGPage page = EPGController.epgPage;
		ViewGroup contents = (ViewGroup) EPGController.getInstance().getEPGPageDrawer().getVSEPGScroller().getChildAt(0);
		// Cells sit in the scroller's contents by their margins. Page x 1 with a width of 800
		// starts at 800.
		int left = page.getPageNumberX() * EPGPageDrawer.epgScrollerWidth;
		int top = page.getPageNumberY() * EPGPageDrawer.epgScrollerHeight;
		for (int i = 0; i < contents.getChildCount(); i++) {
			View child = contents.getChildAt(i);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			// A cell counts as on the page when its top-left corner falls inside the page. Cells
			// reaching in from an earlier page are left out.
			if (child instanceof CustomProgramView && params.leftMargin >= left && params.leftMargin < left + EPGPageDrawer.epgScrollerWidth
					&& params.topMargin >= top && params.topMargin < top + EPGPageDrawer.epgScrollerHeight) {
				cells.add((CustomProgramView) child);
			}
		}
		return cells;
	}

	/** Opens the EPG grid and waits for its first page. */
	public static void epg(final Activity main) throws Exception {
		// Drawer row 3 opens the EPG.
		menu(main, 3);
		waitFor(() -> content(main) instanceof EPGFragment && EPGController.epgPage != null && EPGController.epgPage.isDrawn());
	}

	/** Opens, from the EPG's first page, the details of an airing of the programme. */
	public static void details(final Activity main, String title) throws Exception {
		epg(main);
		// get() throws if no cell on the first page has that title.
		cells().stream().filter(c -> c.getAiring().getProgram().getTitle().equals(title)).findFirst().get().performClick();
		waitFor(() -> content(main) instanceof DetailsFragment);
	}

	/** Opens a main menu item from the drawer. */
	public static void menu(Activity main, int position) throws Exception {
		tapRow((ListView) main.findViewById(R.id.left_drawer), position);
	}
}
