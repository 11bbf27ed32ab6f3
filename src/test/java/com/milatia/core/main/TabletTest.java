/*
 * Runs the main screen with the sw720dp qualifier, so the tablet layout is used: a tab header in
 * fragmentPlaceHolder instead of the phone drawer. The single test opens the EPG from the header
 * and taps the Harbour Lights cell, which brings in the details tabs and a SocialFragment. It then
 * steps through cast and crew and videos, filters the videos with a search, and goes back to the
 * EPG with its tab title restored.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static start.Screens.*;

import android.app.Activity;
import android.app.Fragment;
import android.widget.GridView;
import android.widget.SearchView;

import com.milatia.core.fragment.CastCrewFragment;
import com.milatia.core.fragment.DetailTabsFragment;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.fragment.SocialFragment;
import com.milatia.core.fragment.TabFragment;
import com.milatia.core.fragment.YouTubeVideosFragment;
import com.welderia.milatia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import start.AppStart;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp")
public class TabletTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		StandInServer.shared();
		AppStart.wifiOn();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	private static Fragment header(Activity main) {
		// Whatever fragment holds fragmentPlaceHolder: a TabFragment on the main tabs, or a
		// DetailTabsFragment while details are shown.
		return main.getFragmentManager().findFragmentById(R.id.fragmentPlaceHolder);
	}

	@Test
	public void theTabHeaderSwitchesScreensAndTheDetailsTabsComeAndGo() throws Exception {
		final Activity main = mainInDemoMode();
		// isPhoneLayout is static, so false shows the qualifier reached the app's layout choice.
		assertFalse(CoreMainActivity.isPhoneLayout);
		assertTrue(header(main) instanceof TabFragment);

		main.findViewById(R.id.epgButton).performClick();
		// The EPG page must also be drawn, since the cells tapped next come from it.
		waitFor(() -> content(main) instanceof EPGFragment && com.milatia.core.epg.EPGController.epgPage.isDrawn());

		// Taps the first cell whose airing's programme is Harbour Lights. get() throws if no such
		// cell exists.
		cells().stream().filter(c -> c.getAiring().getProgram().getTitle().equals("Harbour Lights")).findFirst().get().performClick();
		waitFor(() -> header(main) instanceof DetailTabsFragment);
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.socialFragmentContainer) instanceof SocialFragment);

		main.findViewById(R.id.castCrewButton).performClick();
		waitFor(() -> content(main) instanceof CastCrewFragment);

		main.findViewById(R.id.videosButton).performClick();
		waitFor(() -> content(main) instanceof YouTubeVideosFragment);
		final GridView videos = (GridView) content(main).getView().findViewById(R.id.fragment_tvdetail_videos_trailers);
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
		((SearchView) main.findViewById(R.id.videosSearchView)).setQuery("cup goals", true);
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1
				&& texts(videos.getAdapter().getView(0, null, videos)).contains("Cup Final Goals"));

		// Back must restore both the tab header and the EPG content it came from.
		main.findViewById(R.id.backButton).performClick();
		waitFor(() -> header(main) instanceof TabFragment && content(main) instanceof EPGFragment);
		assertEquals(main.getString(R.string.label_epg), ((android.widget.TextView) main.findViewById(R.id.tabTitle)).getText().toString());
	}
}
