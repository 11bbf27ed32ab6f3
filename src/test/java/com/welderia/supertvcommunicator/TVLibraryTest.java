/*
 * Tests VSSuperTVCommunicator and its command classes without the app screens. It covers
 * detection, status events, key, keyboard and volume commands, the channel list, records, the TV
 * state, a saved TV, and three connection paths: MB97, MB90 over plain TCP lines, and MB100
 * version 2.0 over HTTP posts plus a WebSocket. setUp initialises the singleton and starts a
 * StandInTV, and connectToStandIn connects to it from its dd.xml. Each command is an anonymous
 * subclass whose callback writes into an array or list that waitFor polls. tearDown stops
 * detection, clears the TV and stops the StandInTV.
 */
package com.welderia.supertvcommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInTV;

@RunWith(RobolectricTestRunner.class)
public class TVLibraryTest {
	private StandInTV standIn;
	private VSSuperTVCommunicator communicator;
	private Context context;

	/**
	 * Checks the condition first, then sleeps 20 ms and runs the main looper so callbacks posted
	 * there can run. It fails with "timed out" once 15 seconds have passed.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		communicator = VSSuperTVCommunicator.getInstance();
		communicator.init(context);
		standIn = new StandInTV().start(0, true);
	}

	@After
	public void tearDown() throws Exception {
		// Detection stops and the TV is cleared before the StandInTV stops, so the communicator is
		// not left connected to a stopped peer.
		communicator.stopDetectTvs(false);
		communicator.setTV(null);
		standIn.stop();
	}

	private MB100TV connectToStandIn() throws Exception {
		// The description is read from dd.xml, the host address is set, and then setTV starts the
		// connection. The wait needs one connection and the TV online.
		final MB100TV tv = TVDetector.getDeviceDescription(standIn.baseUrl() + "dd.xml");
		tv.setIpAddress(StandInTV.HOST);
		communicator.setTV(tv);
		waitFor(() -> standIn.connections() == 1 && tv.isOnline());
		return tv;
	}

	@Test
	public void detectionFindsTheStandInTVThroughTheSetting() throws Exception {
		// A CopyOnWriteArrayList lets the listener add from another thread while waitFor reads on
		// the test thread.
		final List<TV> found = new CopyOnWriteArrayList<TV>();
		communicator.setTVDetectionListener(new TVDetectionListener() {
			public int onTVFound(TV tv) {
				found.add(tv);
				return 0;
			}

			public void onTvDetectionStopped(boolean reason) {
			}

			public void onTvDetectionStarted() {
			}
		});
		communicator.startDetectTVs();
		waitFor(() -> !found.isEmpty());
		TV tv = found.get(0);
		assertEquals("Hitachi Stand-in TV", tv.getName());
		assertEquals("127.0.0.1", tv.getIpAddress());
		assertEquals("00:11:22:33:44:55", tv.getMacAddress());
		assertEquals(standIn.baseUrl() + "apps/", ((MB100TV) tv).getAppsUrl());
		// One TV found, with name, address, MAC and apps URL as the StandInTV describes itself.
		assertEquals(1, communicator.getFoundTVList().size());
	}

	@Test
	public void aConnectedTVPushesItsStatusToTheListeners() throws Exception {
		connectToStandIn();
		final List<TV.KeyboardState> states = new ArrayList<TV.KeyboardState>();
		// One-element arrays act as mutable holders, because anonymous classes can only capture
		// effectively final locals.
		final boolean[] shutDown = new boolean[1];
		StatusListener listener = new RecordingStatusListener() {
			@Override
			public void onKeyboardStatusReceived(TV.KeyboardState keyboardState) {
				states.add(keyboardState);
			}

			@Override
			public void onTVShutDown() {
				shutDown[0] = true;
			}
		};
		communicator.addStatusListener(listener);
		// Status 2 must map to OPEN_HTML, both in the callback and on the communicator's TV.
		standIn.push("keyboard_open_status:2");
		waitFor(() -> !states.isEmpty());
		assertEquals(TV.KeyboardState.OPEN_HTML, states.get(0));
		assertEquals(TV.KeyboardState.OPEN_HTML, communicator.getTV().getKeyboardStatus());

		// tv_status:0 must call onTVShutDown and mark the TV offline.
		standIn.push("tv_status:0");
		waitFor(() -> shutDown[0]);
		assertFalse(communicator.getTV().isOnline());
		// Removed because the listener list outlives this test.
		communicator.removeStatusListener(listener);
	}

	@Test
	public void keysCharactersAndVolumeReachTheTV() throws Exception {
		connectToStandIn();
		new RemoteCommand("BUTTON_MENU") {
			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		new KeyboardCommand("65") {
			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		new SetVolumeCommand(42) {
			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		// A single wait covers all three commands, which are sent without waiting on each other.
		waitFor(() -> standIn.volume == 42 && standIn.typedText.length() == 1 && !standIn.keys.isEmpty());
		// The key must arrive as Mapper's value for BUTTON_MENU, and the keyboard code "65" as the
		// character "A".
		assertEquals(new Mapper().getValueForMessage("BUTTON_MENU"), standIn.keys.get(0));
		assertEquals("A", standIn.typedText.toString());

		// -1 means no answer yet, since 0 is a valid volume.
		final int[] volume = {-1};
		new GetVolumeCommand() {
			public void onResponseReady(int level) {
				volume[0] = level;
			}

			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		waitFor(() -> volume[0] != -1);
		assertEquals(42, volume[0]);
	}

	@Test
	public void theChannelListComesFromTheTV() throws Exception {
		connectToStandIn();
		final List<List<VSChannelFromTV>> lists = new ArrayList<List<VSChannelFromTV>>();
		new GetActiveChannelListCommand() {
			public void onResponseReady(ArrayList<VSChannelFromTV> channels) {
				lists.add(channels);
			}

			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		waitFor(() -> !lists.isEmpty());
		List<VSChannelFromTV> channels = lists.get(0);
		// Same count as the StandInTV's list. The second entry carries name "Two", RSN 2 and
		// network DVB-T.
		assertEquals(standIn.channels.size(), channels.size());
		assertEquals("Two", channels.get(1).getName());
		assertEquals(2, channels.get(1).getServiceRSN());
		assertEquals("DVB-T", channels.get(1).getNetworkName());
	}

	@Test
	public void aRecordIsAddedListedAndDeleted() throws Exception {
		connectToStandIn();
		VSChannelFromTV channel = new VSChannelFromTV(2, "Two", 102, 8916, 1, 102, 1);
		VSRecordFromTV record = new VSRecordFromTV();
		// The record starts one hour from now and ends two hours from now.
		record.setStartDateTime(new Date(System.currentTimeMillis() + 3600000));
		record.setEndDateTime(new Date(System.currentTimeMillis() + 7200000));
		record.setRepeatOptions("o");
		// The answers are collected in order: the add result string, the record list, then the
		// delete flag. Each wait is on the next size.
		final List<Object> answers = new ArrayList<Object>();
		new AddRecordCommand(channel, "Evening News", record) {
			public void onResponseReady(String response) {
				answers.add(response);
			}

			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		waitFor(() -> answers.size() == 1);
		assertEquals(AddRecordCommand.TV_RETURN_ADD_OR_DELETE_RECORD_SUCCES, answers.get(0));

		GetRecordListCommand list = new GetRecordListCommand() {
			public void onResponseReady(ArrayList<VSRecordFromTV> records) {
				answers.add(records);
			}

			public void onFailure(StatusCode status) {
			}
		};
		list.sendToTV();
		waitFor(() -> answers.size() == 2);
		// Index 1 holds the list added by the GetRecordListCommand callback, which is what the
		// cast expects.
		@SuppressWarnings("unchecked")
		List<VSRecordFromTV> records = (List<VSRecordFromTV>) answers.get(1);
		assertEquals(1, records.size());
		assertEquals("Evening News", records.get(0).getName());
		assertNotNull(records.get(0).getStartDateTime());

		// Deletes by the id the TV returned, and the TV's own record list must end up empty.
		new DeleteRecordCommand(records.get(0).getId()) {
			public void onResponseReady(boolean deleted) {
				answers.add(deleted);
			}

			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		waitFor(() -> answers.size() == 3);
		assertEquals(true, answers.get(2));
		assertTrue(standIn.records.isEmpty());
	}

	@Test
	public void theStateAnswerOfTheTVIsParsed() throws Exception {
		connectToStandIn();
		// The state is set on the StandInTV before the command, so the answer reports EPG.
		standIn.tvState = "EPG";
		final TV.TVState[] state = new TV.TVState[1];
		new GetStateCommand() {
			public void onResponseReady(TV.TVState tvState) {
				state[0] = tvState;
			}

			public void onFailure(StatusCode status) {
			}
		}.sendToTV();
		waitFor(() -> state[0] != null);
		assertEquals(TV.TVState.EPG, state[0]);
	}

	@Test
	public void aSavedTVIsRestoredAndReconnects() throws Exception {
		MB100TV tv = TVDetector.getDeviceDescription(standIn.baseUrl() + "dd.xml");
		tv.setIpAddress(StandInTV.HOST);
		// Saves, then restores through getSavedTV. The copy must keep type, name, MAC, apps URL
		// and software version, and stays offline until setTV connects it.
		tv.saveTV(context);

		final TV saved = VSSuperTVCommunicator.getSavedTV(context);
		assertTrue(saved instanceof MB100TV);
		assertEquals("Hitachi Stand-in TV", saved.getName());
		assertEquals("00:11:22:33:44:55", saved.getMacAddress());
		assertEquals(tv.getAppsUrl(), ((MB100TV) saved).getAppsUrl());
		assertEquals(tv.getSoftwareVersionCode(), saved.getSoftwareVersionCode());
		assertFalse(saved.isOnline());
		communicator.setTV(saved);
		waitFor(() -> saved.isOnline() && standIn.connections() == 1);
	}

	@Test
	public void anMB97TVConnectsOverTheMB100Path() throws Exception {
		// An MB97TV built directly, with only an address and an apps URL, must connect the same
		// way an MB100TV does.
		MB97TV tv = new MB97TV();
		tv.setIpAddress(StandInTV.HOST);
		tv.setAppsUrl(standIn.baseUrl() + "apps/");
		communicator.setTV(tv);
		waitFor(() -> tv.isOnline() && standIn.connections() == 1);
	}

	@Test
	public void theMB90PathSpeaksLinesOverTCP() throws Exception {
		// Two server sockets on free ports with a backlog of 1: one for status and one for remote
		// keys.
		final ServerSocket status = new ServerSocket(0, 1, InetAddress.getByName(StandInTV.HOST));
		final ServerSocket remote = new ServerSocket(0, 1, InetAddress.getByName(StandInTV.HOST));
		final List<String> received = new CopyOnWriteArrayList<String>();
		// The status peer sends keyboard status 1 and then answers every GETVOLUME line with
		// volume 33. It runs until the app closes the socket.
		Thread peer = new Thread(() -> {
			try (Socket statusSocket = status.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(statusSocket.getInputStream()));
				PrintWriter out = new PrintWriter(statusSocket.getOutputStream(), true);
				out.println("keyboard_open_status:1");
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("GETVOLUME")) {
						out.println("volume=33");
					}
				}
			} catch (Exception e) {
				// the app closed the connection
			}
		});
		peer.start();
		// The key peer reads a single line.
		Thread keys = new Thread(() -> {
			try (Socket keySocket = remote.accept()) {
				received.add(new BufferedReader(new InputStreamReader(keySocket.getInputStream())).readLine());
			} catch (Exception e) {
				// closed
			}
		});
		keys.start();

		// The query response carries the remote port before "mb90" and the status port after the
		// MAC. createTVFromResponse must return an MB90TV.
		final TV tv = communicator.createTVFromResponse("vr_tv_query_rsp " + remote.getLocalPort() + " mb90 00:11:22:33:44:66 "
				+ status.getLocalPort() + " 0 1 Hitachi 367z", StandInTV.HOST);
		assertTrue(tv instanceof MB90TV);
		communicator.setTV(tv);
		// Status 1 read from the TCP peer must map to OPEN_WIDGET.
		waitFor(() -> tv.isOnline() && tv.getKeyboardStatus() == TV.KeyboardState.OPEN_WIDGET);

		final int[] volume = {-1};
		new GetVolumeCommand() {
			public void onResponseReady(int level) {
				volume[0] = level;
			}

			public void onFailure(StatusCode s) {
			}
		}.sendToTV();
		new RemoteCommand("BUTTON_VOL_UP") {
			public void onFailure(StatusCode s) {
			}
		}.sendToTV();
		waitFor(() -> volume[0] == 33 && received.size() == 1);
		// BUTTON_VOL_UP must reach the key socket as the line "1016".
		assertEquals("1016", received.get(0));
		// The TV is cleared before the server sockets close, which ends the status peer's read
		// loop.
		communicator.setTV(null);
		status.close();
		remote.close();
	}

	@Test
	public void theMB100v2PathPostsCommandsAndReadsAnswersFromTheWebsocket() throws Exception {
		final List<WebSocket> sockets = new CopyOnWriteArrayList<WebSocket>();
		final List<String> posted = new CopyOnWriteArrayList<String>();
		MockWebServer tv2 = new MockWebServer();
		// A request to "/" becomes the WebSocket. Every other request has its body recorded and
		// gets "OK".
		tv2.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (request.getPath().equals("/")) {
					return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
						@Override
						public void onOpen(WebSocket webSocket, Response response) {
							sockets.add(webSocket);
						}
					});
				}
				final String body = request.getBody().readUtf8();
				posted.add(body);
				// A volume request is answered 300 ms later over the first WebSocket, not in the
				// HTTP body.
				if (body.contains("<command>volume</command>")) {
					new Thread(() -> {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							return;
						}
						sockets.get(0).send("<volume level='17'/>");
					}).start();
				}
				return new MockResponse().setBody("OK");
			}
		});
		// Port 7681 must match the apps URL set on the TV below.
		tv2.start(InetAddress.getByName(StandInTV.HOST), 7681);
		try {
			final MB100TV tv = new MB100TV("2.0");
			tv.setDialVersion("2.0");
			tv.setIpAddress(StandInTV.HOST);
			tv.setAppsUrl("http://" + StandInTV.HOST + ":7681/apps/");
			communicator.setTV(tv);
			// Online alone is not enough; the TV must also have opened exactly one WebSocket.
			waitFor(() -> tv.isOnline() && sockets.size() == 1);

			new RemoteCommand("BUTTON_OK") {
				public void onFailure(StatusCode s) {
				}
			}.sendToTV();
			final int[] volume = {-1};
			new GetVolumeCommand() {
				public void onResponseReady(int level) {
					volume[0] = level;
				}

				public void onFailure(StatusCode s) {
				}
			}.sendToTV();
			waitFor(() -> volume[0] == 17);
			// The key must have been posted as a remote element holding Mapper's code for
			// BUTTON_OK.
			assertTrue(posted.toString(), posted.stream().anyMatch(b -> b.contains("<remote><key code='"
					+ new Mapper().getValueForMessage("BUTTON_OK") + "'/></remote>")));

			final boolean[] keyboard = new boolean[1];
			communicator.addStatusListener(new RecordingStatusListener() {
				@Override
				public void onKeyboardStatusReceived(TV.KeyboardState keyboardState) {
					keyboard[0] = keyboardState == TV.KeyboardState.OPEN_WIDGET;
				}
			});
			// An event sent over the WebSocket must reach listeners as OPEN_WIDGET.
			sockets.get(0).send("<event>keyboard_open_status:1</event>");
			waitFor(() -> keyboard[0]);
		} finally {
			// The static listener list is cleared here because the listener added above is never
			// removed. The server is shut down even if a wait fails.
			VSSuperTVCommunicator.statusListenerList.clear();
			tv2.shutdown();
		}
	}

	/** A StatusListener whose callbacks do nothing unless a test overrides them. */
	static class RecordingStatusListener implements StatusListener {
		public void onKeyboardStatusReceived(TV.KeyboardState keyboardState) {
		}

		public void onChannelListChanged() {
		}

		public void onOpenBrowserStateChanged(boolean isOpen) {
		}

		public void onTVShutDown() {
		}

		public void onRecordingListChanged() {
		}

		public void onReminderListChanged() {
		}

		public void onPortalStateChanged(boolean isOpen) {
		}

		public void onFollowMeTVStopped() {
		}
	}
}
