/*
 * Checks the guide library against the shared StandInServer: user registration, channel lookup
 * with a cache fallback, airings over a time window, merging of airing pages, programme, series
 * and contributor fetches, error codes and image download. Each test starts with the server
 * reachable and the user id set to null. The server's unavailable flag is the switch that makes
 * requests fail.
 */
package com.welderia.vsgracenoteparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.milatia.core.operation.LoadImageOperation;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GuideLibraryTest {
	/**
	 * One hour in milliseconds, used to round start times to whole hours and to size windows.
	 */
	private static final long HOUR = 3600000L;
	private Context context;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// One server instance serves every test, so state a test leaves on it lasts until this
		// method resets it.
		server = StandInServer.shared();
		// Needed because the cache and error tests leave the server unavailable.
		server.unavailable = false;
		VSGNBase.setUserID(null);
	}

	/**
	 * Five TV channels; the lookup test expects guide ids for the first three and none for the
	 * last two.
	 */
	private static ArrayList<VSChannelFromTV> tvChannels() {
		return new ArrayList<VSChannelFromTV>(Arrays.asList(
				new VSChannelFromTV(1, "One", 101, 8916, 1, 101, 1),
				new VSChannelFromTV(2, "Two HD", 102, 8916, 1, 102, 1),
				new VSChannelFromTV(3, "Three", 103, 8916, 1, 103, 1),
				new VSChannelFromTV(4, "Shopping", 104, 8916, 1, 104, 1),
				new VSChannelFromTV(9, "Nine", 109, 1, 1, 9, 1)));
	}

	/**
	 * Passes false as the last argument, where the cache test passes true, and fails the calling
	 * test unless the lookup returns OK.
	 */
	private VSChannelArray lookedUp() {
		VSChannelArray channels = new VSChannelArray();
		assertEquals(VSGNBase.StatusCode.OK, channels.parseGNIDsWithChannels(context, tvChannels(), false));
		return channels;
	}

	@Test
	public void registrationKeepsTheUserIdAndTheNextQueryCarriesIt() {
		String user = VSGNBase.getUserID(context);
		assertNotNull(user);
		// The registered id is also kept in default preferences under "userIDPref2".
		assertEquals(user, PreferenceManager.getDefaultSharedPreferences(context).getString("userIDPref2", null));
		VSProgram program = new VSProgram();
		program.setGnID("GN-PR-1");
		assertEquals(VSGNBase.StatusCode.OK, program.parse(context));
		// lastUser is the user id that arrived with the server's latest request, so this proves
		// the programme query sent the registered id.
		assertEquals(user, server.lastUser);
	}

	@Test
	public void aChannelLookupGivesGuideIdsOnlyWhereDvbIdsAndNamesMatch() {
		List<VSChannel> channels = lookedUp().getChannelList();
		assertEquals(5, channels.size());
		assertEquals("GN-CH-1", channels.get(0).getGnID());
		// The channel image URL is the server base URL plus "img/" plus the guide id plus ".png".
		assertEquals(server.baseUrl() + "img/GN-CH-1.png", channels.get(0).getImgURL());
		assertEquals("GN-CH-2", channels.get(1).getGnID());
		assertEquals(2, channels.get(1).getChannelNo());
		assertNull("same DVB ids, another name", channels.get(3).getGnID());
		assertNull("DVB ids the guide does not know", channels.get(4).getGnID());

		ChannelArrayProvider cache = ChannelArrayProvider.getInstance(context);
		assertTrue(cache.saveAllChannels(channels));
		// From here requests fail, so the second lookup of the first two channels can only succeed
		// from the rows just saved.
		server.unavailable = true;
		VSChannelArray fromCache = new VSChannelArray();
		assertEquals(VSGNBase.StatusCode.OK, fromCache.parseGNIDsWithChannels(context,
				new ArrayList<VSChannelFromTV>(tvChannels().subList(0, 2)), true));
		assertEquals("GN-CH-2", fromCache.getChannelList().get(1).getGnID());
	}

	@Test
	public void aGridLookupReturnsTheAiringsInsideTheWindowOverSeveralPages() {
		VSChannelArray channels = lookedUp();
		// 17 hours on the three channels with guide ids: 51 airings, a second page of one
		Date start = new Date((System.currentTimeMillis() / HOUR + 1) * HOUR);
		// start is the next whole hour: at 10:20 the division floors to 10 hours, plus one gives
		// 11:00, and the window ends at 04:00 next day. Three channels with guide ids times 17
		// hours gives 51.
		Date end = new Date(start.getTime() + 17 * HOUR);
		assertEquals(VSGNBase.StatusCode.OK, channels.parse(context, 0, 4, start, end));
		List<VSAiring> airings = channels.getAllAirings();
		assertEquals(51, airings.size());
		for (VSAiring airing : airings) {
			assertTrue(airing.getStartDate().getTime() >= start.getTime());
			assertTrue(airing.getEndDate().getTime() <= end.getTime());
			assertNotNull(airing.getProgram().getTitle());
		}
		// The list at index 1 holds all 17 airings of one channel in the window.
		assertEquals(17, channels.getAiringArraysOfEpgPage(0, 1, start, end).get(1).size());
	}

	@Test
	public void anAiringFetchedLaterForTheGapAfterAChannelsFirstAiringTakesItsPlace() {
		Date start = new Date((System.currentTimeMillis() / HOUR + 1) * HOUR);
		VSChannel channel = new VSChannel();
		// Pages arrive out of order, hour 1 last. The merge must slot it into the gap between
		// hours 0 and 2, so the list ends sorted by start time.
		for (int hour : new int[] {0, 2, 3, 1}) {
			VSProgram program = new VSProgram();
			program.setGnID("GN-PR-" + hour);
			VSAiring airing = new VSAiring();
			airing.setProgram(program);
			airing.setStartDate(new Date(start.getTime() + hour * HOUR));
			airing.setEndDate(new Date(start.getTime() + (hour + 1) * HOUR));
			VSChannel page = new VSChannel();
			page.getAiringList().add(airing);
			channel.mergeWithChannel(page);
		}
		assertEquals(4, channel.getAiringList().size());
		for (int hour = 0; hour < 4; hour++) {
			assertEquals("GN-PR-" + hour, channel.getAiringList().get(hour).getProgram().getGnID());
		}
	}

	@Test
	public void aProgrammeFetchFillsTitleSynopsisSeriesAndContributors() {
		VSProgram program = new VSProgram();
		program.setGnID("GN-PR-2");
		assertEquals(VSGNBase.StatusCode.OK, program.parse(context));
		assertEquals("Harbour Lights", program.getTitle());
		assertTrue(program.getSynopsis().startsWith("Harbour Lights"));
		assertEquals(4, program.getEpisodeNum());
		assertEquals("TV Series", program.getCategories().get(0).getIpgCategoryL1());
		assertEquals(2, program.getContributers().size());
		assertEquals("Mara Quinn", program.getContributers().get(0).getContributionsToProgram().get(0).getCharacterName());

		VSSeries series = program.getSeries();
		assertEquals("GN-SE-1", series.getGnID());
		series.setParsed(false);
		assertEquals(VSGNBase.StatusCode.OK, series.parse(context));
		assertEquals("2019", series.getReleaseDate());

		VSContributer contributor = program.getContributers().get(1);
		assertEquals(VSGNBase.StatusCode.OK, contributor.parse(context));
		assertEquals("Ben Okafor trained on stage.", contributor.getBiography());
		assertEquals("Lagos", contributor.getBirthPlace());
		assertEquals("Night Shift", contributor.getWorks().get(0).getTitle());

		VSProgram unknown = new VSProgram();
		unknown.setGnID("GN-PR-404");
		// An id the server does not know gives NO_MATCH, which differs from the CONNECTION_ERROR
		// of an unreachable server.
		assertEquals(VSGNBase.StatusCode.NO_MATCH, unknown.parse(context));
	}

	@Test
	public void aServerErrorIsAConnectionError() {
		// Gets the user id while the server is up, so the request that fails below is the
		// programme fetch itself.
		VSGNBase.getUserID(context);
		server.unavailable = true;
		VSProgram program = new VSProgram();
		program.setGnID("GN-PR-1");
		assertEquals(VSGNBase.StatusCode.CONNECTION_ERROR, program.parse(context));
		assertEquals(false, program.isParsed());
	}

	@Test
	public void imagesAreDownloaded() throws Exception {
		final Bitmap[] image = new Bitmap[1];
		// run() is called directly, so the download and callback finish on the test thread; the
		// array is a holder the lambda can write into.
		new LoadImageOperation(server.baseUrl() + "img/GN-CO-1.png", null, (url, bitmap) -> image[0] = bitmap).run();
		assertNotNull(image[0]);
		assertEquals(16, image[0].getWidth());
	}
}
