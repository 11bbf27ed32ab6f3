/*
 * Walks the app from SplashActivity through up to six activity hops, settling three seconds before
 * each. Each next activity is taken from the intents the current activity or the application
 * started. Optional hooks pick a TV in SearchActivity and press the DLNA button in
 * CoreMainActivity. At the end it prints the final screen and any selected renderer. The static
 * helpers wifiOn, settle, print and collect are shared with the other test classes. settle is what
 * moves both background threads and main-looper work forward.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatia.core.main.MediaActivity;
import com.milatia.core.main.SplashActivity;
import com.welderia.http.HttpServerServiceImpl;
import com.welderia.vsdlna.VSRendererControllerUpnpService;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;
import standin.StandInTV;

/**
 * The start: runs the app under Robolectric from SplashActivity with the stand-ins, follows the
 * activities it starts and prints what the screen shows. Run by the README's start command, not by
 * the test command. -Dstart.tv=true starts the stand-in TV; -Dstart.pick=true picks it in the search;
 * -Dstart.qualifiers=sw720dp runs it on a tablet-sized screen; -Dstart.dlna=true (with both) opens media sharing
 * from the remote's DLNA button, with the stand-in TV's renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Qualifiers must be set before any activity is built, so the first screen is already laid
		// out for them.
		if (System.getProperty("start.qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
		}
		// Creates the shared instance before the splash runs; the returned object is not needed
		// here.
		StandInServer.shared();
		StandInTV tv = Boolean.getBoolean("start.tv") ? new StandInTV().start(0, true) : null;
		wifiOn();
		if (Boolean.getBoolean("start.dlna")) {
			tv.startRenderer(49152);
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));
			// Each service is built and created under Robolectric, and its binder is registered,
			// so the app's bindService for that class receives it.
			for (Class<? extends Service> type : Arrays.asList(VSRendererControllerUpnpService.class, HttpServerServiceImpl.class)) {
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
						Robolectric.buildService(type).create().get().onBind(null));
			}
		}
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At most six hops. The loop ends early on the first pass where neither the activity nor
		// the application started anything.
		for (int step = 0; step < 6; step++) {
			settle(3000);
			// Activities started from the application context show up only on the application's
			// shadow, so both are checked.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get();
			System.out.println("START: " + activity.getClass().getSimpleName() + " started");
			if (Boolean.getBoolean("start.pick") && type.getSimpleName().equals("SearchActivity")) {
				settle(3000);
				StartSteps.pickFirstTV(activity);
			}
			if (Boolean.getBoolean("start.dlna") && type.getSimpleName().equals("CoreMainActivity")) {
				settle(3000);
				// The button is looked up by its tag "BUTTON_DLNA" inside the remote fragment's
				// view.
				activity.findViewById(com.welderia.milatia.R.id.remoteFragment).findViewWithTag("BUTTON_DLNA").performClick();
			}
		}
		settle(8000);
		print(activity);
		if (MediaActivity.selectedDevice != null) {
			System.out.println("SCREEN: renderer " + MediaActivity.selectedDevice.getDevice().getDetails().getFriendlyName());
		}
		if (tv != null) {
			tv.stop();
		}
	}

	public static void wifiOn() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
	}

	/**
	 * Alternates 50 ms of real sleep, letting background threads run, with 100 ms of main-looper
	 * time. For example, settle(500) makes about ten passes and runs roughly 1000 ms of posted and
	 * delayed UI work.
	 */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static void print(Activity activity) {
		System.out.println("SCREEN: activity " + activity.getClass().getSimpleName());
		// getIdentifier looks the container up by name in the activity's own package. When that
		// finds nothing, the lookup falls back to the app's R id.
		Fragment content = activity.getFragmentManager().findFragmentById(activity.getResources().getIdentifier("fragmentContainer", "id", activity.getPackageName()));
		if (content == null) {
			content = activity.getFragmentManager().findFragmentById(com.welderia.milatia.R.id.fragmentContainer);
		}
		System.out.println("SCREEN: fragment " + (content == null ? "-" : content.getClass().getSimpleName()));
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("SCREEN: texts " + texts);
	}

	/**
	 * Depth-first, in view-tree order. A view that is not VISIBLE is skipped with its whole
	 * subtree, and empty TextViews add nothing. Buttons are TextViews, so their labels are
	 * included.
	 */
	public static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
