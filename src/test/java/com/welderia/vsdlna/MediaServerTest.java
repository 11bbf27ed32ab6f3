/*
 * Tests that the server controller can browse the media server the phone itself publishes. Binding
 * the server-controller service returns the renderer controller's binder, so the browser and
 * VSMediaServer share one UPnP stack. The listener selects the first MediaServer device and
 * browses "0". A successful browse of "0" then browses "8888". Container ids and item titles are
 * collected in the order they arrive, and failures go into the same list.
 */
package com.welderia.vsdlna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static start.Screens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.milatia.core.dlna.MediaTest;
import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
	@Test
	public void theServerControllerBrowsesThePhonesMediaServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the browser shares the phone's UPnP stack, where the server stands as a local device
		IBinder upnpStack = MediaTest.bindable(app, VSRendererControllerUpnpService.class);
		// Any binding to the server-controller service is handed the renderer controller's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VSServerControllerUpnpService.class),
				new ComponentName(app, VSServerControllerUpnpService.class), upnpStack);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> seen = new ArrayList<>();
		final VSServerController browser = new VSServerController(activity);
		browser.setEventListener(new VSServerControllerListener() {
			public void deviceAdded(VSDevice device) {
				// Devices of other types are ignored, so only a media server is selected and
				// browsed.
				if (device.getDevice().getType().getType().equals("MediaServer")) {
					browser.configureSelectedServer(device);
					browser.browse("0");
				}
			}

			public void elementsAdded(List<Container> containers, List<Item> items) {
				for (Container container : containers) {
					seen.add(container.getId());
				}
				for (Item item : items) {
					seen.add(item.getTitle());
				}
			}

			public void browseActionSuccess(String parentID) {
				// Only the root's success starts a child browse, so browsing stops after "8888".
				if (parentID.equals("0")) {
					browser.browse("8888");
				}
			}

			public void browseActionNoContent() {
			}

			public void deviceRemoved(VSDevice device) {
			}

			public void actionFailed(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				// Failures land in the same list, so they would show up in the final comparison.
				seen.add("failed " + defaultMsg);
			}
		});
		browser.start();
		// The browser is started and settled before the server starts, so the server is found when
		// it is added.
		AppStart.settle(500);
		VSMediaServer server = new VSMediaServer(activity);
		VSMediaItem song = new VSMediaItem(1, "1", "Sea song", "http://127.0.0.1/sea.mp3", "audio", "0:03:00", null);
		song.setLocation("/sdcard/Music/sea.mp3");
		song.setMimeType("audio/mpeg");
		server.addMedia(song, true);
		VSMediaItem stored = server.getAllMedias().get(0);
		// The stored item keeps the location and MIME type that were set on it before addMedia.
		assertEquals("/sdcard/Music/sea.mp3 audio/mpeg", stored.getLocation() + " " + stored.getMimeType());
		server.start();
		waitFor(() -> seen.contains("Sea song"));
		// The three root container ids come first, in that order, and then the song found by
		// browsing "8888".
		assertEquals("[9999, 8888, 7777, Sea song]", seen.toString());
	}
}
