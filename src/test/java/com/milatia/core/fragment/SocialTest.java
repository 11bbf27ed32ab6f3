/*
 * Drives the social and videos screens of a programme's details under Robolectric. Before each
 * test it resets shared test state, turns Wi-Fi on and opens the main activity in demo mode. The
 * helper social opens a programme by title, picks menu entry 4 and returns the SocialFragment it
 * shows. signInToTwitter walks the sign-in through two PrepareRequestTokenActivity instances: the
 * first loads the authorize page, and the second takes the callback link found in that page. The
 * tests cover tweet paging and sending, the Facebook page lookup with and without a page, and the
 * video grid and player launch.
 */
package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milatia.core.utils.twitter.PrepareRequestTokenActivity;
import com.milatia.core.utils.youtube.PlayerActivity;
import com.welderia.milatia.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import start.AppStart;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * The shared StandInServer. The Twitter test adds tweets to its list and later looks there for
	 * the tweet it posted.
	 */
	private StandInServer server;
	/**
	 * The main activity in demo mode, built fresh for each test; every screen helper navigates
	 * from it.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		server = StandInServer.shared();
		AppStart.wifiOn();
		main = mainInDemoMode();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/**
	 * Waits until the content is a SocialFragment before casting, so the cast never sees the
	 * screen that was shown before.
	 */
	private SocialFragment social(String title) throws Exception {
		details(main, title);
		menu(main, 4);
		waitFor(() -> content(main) instanceof SocialFragment);
		return (SocialFragment) content(main);
	}

	/** Signs in through the stand-in's authorize page, as a user tapping its link would. */
	private void signInToTwitter(SocialFragment social) throws Exception {
		// The tap starts an activity on the application. The wait polls until one is queued,
		// because getNextStartedActivity would otherwise return null.
		social.getView().findViewById(R.id.twitterLoginLayout).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The first PrepareRequestTokenActivity is built from that intent. Its content's first
		// child must be a WebView, and the wait also covers a content view that is not attached
		// yet.
		final Activity prepare = Robolectric.buildActivity(PrepareRequestTokenActivity.class, start).setup().get();
		waitFor(() -> prepare.findViewById(android.R.id.content) != null && ((android.view.ViewGroup) prepare.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
		final WebView page = (WebView) ((android.view.ViewGroup) prepare.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String html;
		// The WebView shadow only records the URL it was asked to load, so the authorize page is
		// fetched here with a plain URL stream.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			// With the "\\A" delimiter, Scanner returns the whole stream as one token.
			html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// The (?s) flag lets the dot cross line breaks, and the greedy lead-in picks the last
		// single-quoted href. For example, "<p><a href='cb'>go</a></p>" becomes "cb". If no href
		// matches, the HTML is left unchanged.
		String callback = html.replaceAll("(?s).*href='([^']*)'.*", "$1");
		// Passing the link to the page's WebViewClient plays a tap on it. The activity this starts
		// is read from prepare, not from the application.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
		Intent back = shadowOf(prepare).getNextStartedActivity();
		// A second PrepareRequestTokenActivity handles the callback intent. Sign-in counts as done
		// once it finishes itself.
		Activity token = Robolectric.buildActivity(PrepareRequestTokenActivity.class, back).setup().get();
		waitFor(token::isFinishing);
	}

	@Test
	public void twitterSignInShowsTheHashtagsTweetsAndASentTweetReachesTheTimeline() throws Exception {
		// Thirteen older tweets are inserted at index 0, ahead of the server's own tweets. The
		// first page then fills to RESULTS_PER_PAGE, and the full result reaches 14, so a second
		// page exists.
		for (int i = 1; i <= 13; i++) {
			server.tweets.add(0, new String[] {"harbourfan", "Older #HarbourLights tweet " + i});
		}
		final SocialFragment social = social("Harbour Lights");
		signInToTwitter(social);
		final ListView tweets = (ListView) social.getView().findViewById(R.id.tweetsListView);
		waitFor(() -> tweets.getAdapter() != null && tweets.getAdapter().getCount() == SocialFragment.RESULTS_PER_PAGE);
		// The first row must be a tweet the server already held, not one of the thirteen added
		// above.
		assertTrue(texts(tweets.getAdapter().getView(0, null, tweets)).toString().contains("Tonight on #HarbourLights the storm comes"));
		// the end of the list asks for the next page: the two older tweets, none again
		layOut(tweets);
		social.onScrollStateChanged(tweets, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> tweets.getAdapter().getCount() == 14);
		// After reaching 14, the test settles for a second and checks again. This shows that no
		// further page, repeated or empty, was appended.
		AppStart.settle(1000);
		assertEquals(14, tweets.getAdapter().getCount());

		social.getView().findViewById(R.id.twitterTweetTab).performClick();
		// The tweet tab is expected to open a dialog, which is taken as the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.tweetText);
		text.setText("Great episode of #HarbourLights");
		dialog.findViewById(R.id.sendTweetImageButton).performClick();
		// The post is confirmed on the server side by author "viewer" and by its text.
		waitFor(() -> server.tweets.stream().anyMatch(t -> t[0].equals("viewer") && t[1].equals("Great episode of #HarbourLights")));
		// The timeline tab is tapped twice. The wait then needs the sent tweet as the first row of
		// the list.
		social.getView().findViewById(R.id.twitterTimeLineTab).performClick();
		social.getView().findViewById(R.id.twitterTimeLineTab).performClick();
		waitFor(() -> tweets.getAdapter().getCount() > 0
				&& texts(tweets.getAdapter().getView(0, null, tweets)).toString().contains("Great episode of #HarbourLights"));
	}

	@Test
	public void facebookSignInLoadsTheProgrammesPageOrSaysThereIsNone() throws Exception {
		SocialFragment social = social("Harbour Lights");
		// The Facebook button switches panes first; only then is the login layout tapped.
		social.getView().findViewById(R.id.facebookButton).performClick();
		social.getView().findViewById(R.id.facebookLoginLayout).performClick();
		final WebView page = (WebView) social.getView().findViewById(R.id.facebookWebView);
		// Other URLs loaded along the way do not satisfy the wait; only the server's page 501 path
		// does.
		waitFor(() -> (server.baseUrl() + "facebook/pages/501").equals(shadowOf(page).getLastLoadedUrl()));

		// Returning to menu entry 0 before opening "Cup Final" lets social navigate from the start
		// again. That programme must show a not-found text that names it.
		menu(main, 0);
		SocialFragment other = social("Cup Final");
		final TextView notFound = (TextView) other.getView().findViewById(R.id.facebookNotFoundTextView);
		waitFor(() -> notFound.getVisibility() == View.VISIBLE);
		assertTrue(notFound.getText().toString().contains("Cup Final"));
	}

	@Test
	public void theVideosOfTheProgrammeAreListedAndATapPlaysOne() throws Exception {
		details(main, "Harbour Lights");
		menu(main, 3);
		// Menu entry 3 leads to the videos screen rather than the social screen.
		waitFor(() -> content(main) instanceof YouTubeVideosFragment);
		final GridView videos = (GridView) content(main).getView().findViewById(R.id.fragment_tvdetail_videos_trailers);
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
		View first = videos.getAdapter().getView(0, null, videos);
		assertEquals("Harbour Lights Trailer", texts(first).get(0));
		first.findViewById(R.id.detail_videos_video).performClick();
		// The started intent is read straight after the click, with no wait, so the tap must start
		// the player synchronously.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("hl-trailer", play.getStringExtra("VIDEO_ID"));
		Activity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		WebView view = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The player's WebView must load PLAYER_URL followed directly by the video id.
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(PlayerActivity.PLAYER_URL + "hl-trailer"));
	}
}
