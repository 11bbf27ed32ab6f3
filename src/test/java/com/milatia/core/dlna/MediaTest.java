package com.milatia.core.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Screens.*;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.milatia.core.main.MediaActivity;
import com.milatia.core.main.SearchActivity;
import com.welderia.http.HttpServerServiceImpl;
import com.welderia.http.MediaServerServiceImpl;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsdlna.VSRendererControllerUpnpService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.StandInTV;
import start.AppStart;
import start.TestState;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Started in setUp and stopped in tearDown; tests read its renderer fields to see what reached
	 * the TV.
	 */
	private StandInTV standInTV;
	private Application app;
	/**
	 * The main screen with the TV connected; its DLNA button starts the media screen.
	 */
	private Activity main;
	/**
	 * Kept as a controller so tests can pause, resume and destroy the screen.
	 */
	private ActivityController<MediaActivity> media;

	/** The phone's media store: its rows answer each query with the columns asked. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so every provider instance and test shares one table; pick clears it before
		 * adding its row.
		 */
		static final List<Map<String, String>> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are exactly the projection asked for, whatever the URI,
			// selection or order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, String> row : rows) {
				// A column a row lacks comes back as null: projection {"_data", "title"} on a row
				// holding only _data gives [path, null].
				cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The table is read-only: insert returns no URI, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Static because bindable is static and is also used by other test classes; tearDown destroys
	 * every entry, then clears the list.
	 */
	private static final List<ServiceController<?>> bound = new ArrayList<>();

	/** A service bound by the app, run as the system would run it, until the test ends. */
	public static IBinder bindable(Application app, Class<? extends Service> type) {
		// create() runs onCreate, so the binder comes from a service in its created state.
		ServiceController<? extends Service> service = Robolectric.buildService(type).create();
		bound.add(service);
		IBinder binder = service.get().onBind(null);
		// Any bindService for an Intent of this class now connects to this component with this
		// binder, so the app reaches the service built here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
		return binder;
	}

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		StandInServer.shared();
		AppStart.wifiOn();
		app = RuntimeEnvironment.getApplication();
		shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
		standInTV = new StandInTV().start(0, true).startRenderer(49152);
		// Both services are registered before the main screen exists, so its bindings find them.
		bindable(app, VSRendererControllerUpnpService.class);
		bindable(app, HttpServerServiceImpl.class);
		main = mainWithTV();
		main.findViewById(R.id.remoteFragment).findViewWithTag("BUTTON_DLNA").performClick();
		// Building the screen from the intent the DLNA click started gives it the same extras.
		media = Robolectric.buildActivity(MediaActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// The tests rely on a selected device, which discovery sets some time after setup.
		waitFor(() -> MediaActivity.selectedDevice != null);
	}

	@After
	public void tearDown() throws Exception {
		// The media screen is destroyed first, while the services it bound still exist.
		media.destroy();
		for (ServiceController<?> service : bound) {
			service.destroy();
		}
		bound.clear();
		TestState.reset();
		standInTV.stop();
	}

	/** Picks a file of the given kind, as the system picker would answer. */
	private File write(String name, byte[] content) throws Exception {
		// Every kind of file, mp4 and mp3 included, goes into this cache folder; mkdirs does
		// nothing when the folder already exists.
		File folder = new File(app.getCacheDir(), "pictures");
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	private void pick(int button, String name, byte[] content) throws Exception {
		// The single row holds the file path and a 60000 ms duration; the provider answers any
		// query with this row alone.
		Map<String, String> row = new HashMap<>();
		row.put("_data", write(name, content).getAbsolutePath());
		row.put("duration", "60000");
		Media.rows.clear();
		Media.rows.add(row);
		Robolectric.setupContentProvider(Media.class, "media");
		media.get().findViewById(button).performClick();
		Intent asked = shadowOf(media.get()).getNextStartedActivityForResult().intent;
		shadowOf(media.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		media.pause().resume();
		serve();
	}

	/** Runs the media server service the app started. */
	private void serve() throws Exception {
		// Gives the app time to start the media server service before its intent is looked for.
		AppStart.settle(500);
		Intent served;
		// Skips any other started services. The app must have started the media server: if none
		// matches, getNextStartedService returns null and the loop ends with an exception.
		do {
			served = shadowOf(app).getNextStartedService();
		} while (!served.getComponent().getClassName().equals(MediaServerServiceImpl.class.getName()));
		// Robolectric only records started services, so the service is built from the recorded
		// intent and given start id 1.
		Robolectric.buildService(MediaServerServiceImpl.class, served).create().startCommand(0, 1);
		AppStart.settle(500);
	}

	private static void swipeUp(View view) {
		swipe(view, 0, -150);
	}

	/** A fling of three steps of dx, dy from (300, 600). */
	private static void swipe(View view, int dx, int dy) {
		// All events share one down time and are 20 ms apart. For swipeUp, with dy = -150, the
		// moves go to (300, 450) and (300, 300) and the finger lifts at (300, 150).
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 600, 0));
		for (int step = 1; step <= 3; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, step < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					300 + dx * step, 600 + dy * step, 0));
		}
	}

	@Test
	public void aMediaScreenStartedWithNoTVRunsTheDemoOrGoesBackToTheSearch() throws Exception {
		VSSuperTVCommunicator.getInstance().setTV(null);
		// With no TV set, the screen falls back to the demo TV; the assertion runs after the
		// screen is destroyed.
		Robolectric.buildActivity(MediaActivity.class).setup().destroy();
		assertTrue(VSSuperTVCommunicator.getInstance().getTV() instanceof DemoTV);

		VSSuperTVCommunicator.getInstance().setTV(null);
		Bundle saved = new Bundle();
		// an old TV's answer, with no MAC or status port
		saved.putString("RAW_TV_INFO_STRING", "vr_tv_query_rsp 7000 TV");
		// Restoring from this saved state makes the screen finish and start the search screen.
		MediaActivity old = Robolectric.buildActivity(MediaActivity.class).create(saved).get();
		assertTrue(old.isFinishing());
		assertEquals(SearchActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPhotoSwipedUpIsFetchedFromThePhoneAndPlaysOnTheTV() throws Exception {
		assertTrue(MediaActivity.selectedDevice.getDevice().getDetails().getFriendlyName().contains("Stand-in"));
		pick(R.id.images, "sea.png", StandInServer.png("sea"));
		AppStart.settle(1500);
		swipeUp(media.get().findViewById(R.id.gallerygestureview));
		// Done only once the renderer has fetched a URI and reports PLAYING.
		waitFor(() -> standInTV.rendererFetched != null && "PLAYING".equals(standInTV.rendererState));
		assertTrue(standInTV.rendererFetched, standInTV.rendererFetched.endsWith("/sea.png"));
		waitFor(() -> media.get().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);

		// the next photo (the same one: it is the only one) sent too: the renderer's PLAYING event ends the wait again, with no alert
		ShadowAlertDialog.reset();
		// A leftward horizontal swipe moves the gallery to its next photo.
		swipe(media.get().findViewById(R.id.gallerygestureview), -100, 0);
		AppStart.settle(1500);
		swipeUp(media.get().findViewById(R.id.gallerygestureview));
		// A second URI, with the renderer playing again, shows that the second photo was sent.
		waitFor(() -> standInTV.rendererUris.size() == 2 && "PLAYING".equals(standInTV.rendererState));
		waitFor(() -> media.get().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aVideosSeekAndVolumeReachTheTV() throws Exception {
		byte[] clip = new byte[4096];
		// Each byte holds its offset divided by 100: bytes 0 to 99 are 0, and byte 1000 is 10, so
		// a read from offset 1000 differs from one at the start.
		for (int i = 0; i < clip.length; i++) {
			clip[i] = (byte) (i / 100);
		}
		pick(R.id.videos, "clip.mp4", clip);
		AppStart.settle(1500);
		swipeUp(media.get().findViewById(R.id.gallerygestureview));
		waitFor(() -> "PLAYING".equals(standInTV.rendererState));
		SeekBar position = (SeekBar) media.get().findViewById(R.id.video_item_progress);
		// setProgress alone does not finish a drag, so the test calls onStopTrackingTouch itself,
		// as a real drag would.
		position.setProgress(42);
		shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
		SeekBar volume = (SeekBar) media.get().findViewById(R.id.volumeseekBar);
		volume.setProgress(12);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		// Progress 42 is expected to reach the TV as the seek target 00:00:42, with the volume
		// passed on unchanged as 12.
		waitFor(() -> "00:00:42".equals(standInTV.rendererSeek) && standInTV.rendererVolume == 12);

		// a renderer that seeks asks the phone for a range of the file: the answer is that part
		HttpURLConnection range = (HttpURLConnection) new URL(standInTV.rendererUris.get(0)).openConnection();
		range.setRequestProperty("Range", "bytes=1000-");
		// 206 is HTTP Partial Content; the first byte returned must be clip[1000], that is 10.
		assertEquals(206, range.getResponseCode());
		assertEquals(clip[1000], (byte) range.getInputStream().read());
	}

	@Test
	public void twoSongsPlayOnTheTVOneAfterTheOther() throws Exception {
		// The provider's own rows stand in for the music library here, instead of going through
		// pick.
		Media.rows.clear();
		for (String name : new String[] {"first", "second"}) {
			Map<String, String> row = new HashMap<>();
			row.put("title", "/" + name);
			row.put("artist", "Stand-in");
			row.put("_data", write(name + ".mp3", new byte[2048]).getAbsolutePath());
			row.put("mime_type", "audio/mpeg");
			row.put("duration", "3000");
			row.put("_size", "2048");
			// _id is the table size before the add, plus one: "first" gets 1 and "second" gets 2.
			row.put("_id", Integer.toString(Media.rows.size() + 1));
			Media.rows.add(row);
		}
		Robolectric.setupContentProvider(Media.class, "media");
		media.get().findViewById(R.id.audios).performClick();
		AppStart.settle(500);
		ActivityController<MusicPickerFragmentActivity> picker =
				Robolectric.buildActivity(MusicPickerFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		AppStart.settle(500);
		((CheckBox) picker.get().findViewById(R.id.fragment_music_picker_songs_select_all_check_box)).setChecked(true);
		// Select-all is set before the pause; then the media server the app started is run.
		picker.pause();
		serve();
		View firstSong = ((android.view.ViewGroup) media.get().findViewById(R.id.container)).getChildAt(0);
		firstSong.performClick();
		firstSong.performClick();
		waitFor(() -> standInTV.rendererUris.size() == 1 && "PLAYING".equals(standInTV.rendererState));
		// The second URI must arrive after the first song played.
		waitFor(() -> standInTV.rendererUris.size() == 2 && "PLAYING".equals(standInTV.rendererState));
		// The URIs end in the _id values, /1.mp3 and /2.mp3, not in the file names first.mp3 and
		// second.mp3.
		assertTrue(standInTV.rendererUris.toString(), standInTV.rendererUris.get(0).endsWith("/1.mp3") && standInTV.rendererUris.get(1).endsWith("/2.mp3"));
		// pause and play are remote keys: the TV hands them on to its renderer
		media.get().findViewById(R.id.btnPause).performClick();
		// PAUSED_PLAYBACK shows that the pause key reached the renderer.
		waitFor(() -> "PAUSED_PLAYBACK".equals(standInTV.rendererState));
		media.get().findViewById(R.id.btnPlay).performClick();
		waitFor(() -> "PLAYING".equals(standInTV.rendererState));
	}
}
