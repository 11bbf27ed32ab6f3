/*
 * A process-wide hub: a lazily created singleton whose static fields hold the selected TV, its
 * sender, builder and parser, the status socket or websocket, the listener lists and the commands
 * awaiting answers. init must run first, because detection, the reachability check, the demo list
 * and port saving all use the stored application context. setTV closes the old connection, clears
 * the waiting commands, takes the new TV's collaborators and starts its connection handler.
 * Detection, the touchpad, command sending and MB90 response reading all run on one shared cached
 * thread pool.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the TV library: detects the TVs, keeps the selected TV and its connection,
 * and holds the state that the commands, senders and response handlers share.
 */
public class VSSuperTVCommunicator {

	/** Setting: the address of the demo channel list, by default R.string.demo_channels_url. */
	public static final String DEMO_LIST_URL_SETTING = "milatia.demo.url";

	/**
	 * Package-private statics let other classes of this package reach the current connection state
	 * without the instance.
	 */
	static TV selectedTV;
	static GenericCommandSender commandSender;
	static GenericCommandBuilder commandBuilder;
	static GenericTVResponseParser responseParser;
	static final VSMessageParser messageParser = new VSMessageParser();

	/* MB90 status socket */
	static Socket socket;
	static BufferedReader in;
	static PrintWriter out;
	/* MB100 status websocket */
	static WebSocketClient webSocketClient;

	static Context context;
	static VSSuperTVCommunicator instance;
	static boolean networkErrorOccured = false;

	/**
	 * This is a plain ArrayList, which is not thread-safe, so setTV synchronizes on the list
	 * itself before clearing it.
	 */
	static final List<ResponsiveCommand> waitingCommands = new ArrayList<ResponsiveCommand>();
	/**
	 * Copy-on-write lists let listeners be added or removed while another thread iterates the list
	 * to notify them.
	 */
	static final List<ConnectionListener> connectionListenerList = new CopyOnWriteArrayList<ConnectionListener>();
	static final List<StatusListener> statusListenerList = new CopyOnWriteArrayList<StatusListener>();

	/**
	 * In a cached pool each task gets an idle thread or a new one, so a long task such as
	 * detection does not hold up command sending.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static TVDetector tvDetector;
	private static TVDetectionListener tvDetectionListener;

	/**
	 * An instance field, created with the singleton, used to post work to the main thread.
	 */
	protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

	VSSuperTVCommunicator() {
	}

	/**
	 * synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized VSSuperTVCommunicator getInstance() {
		if (instance == null) {
			instance = new VSSuperTVCommunicator();
		}
		return instance;
	}

	public void init(Context ctx) {
		// Keeps the application context so that the singleton does not hold on to an Activity.
		context = ctx.getApplicationContext();
	}

	public void setTVDetectionListener(TVDetectionListener listener) {
		tvDetectionListener = listener;
	}

	public void startDetectTVs() {
		// Stops any running search first, without notifying, so only one detector is current; the
		// new detector gets whichever listener was set before this call.
		stopDetectTvs(false);
		tvDetector = new TVDetector(tvDetectionListener, context);
		executor.execute(tvDetector);
	}

	public void startDetectTVs(int probingDuration) {
		stopDetectTvs(false);
		tvDetector = new TVDetector(tvDetectionListener, context, probingDuration);
		executor.execute(tvDetector);
	}

	public void stopDetectTvs(boolean notify) {
		if (tvDetector != null) {
			tvDetector.stopTVSearch(notify);
		}
	}

	public List<TV> getFoundTVList() {
		// Before any detection, or when the detector has no list, a new empty list is returned, so
		// callers need no null check.
		List<TV> list = tvDetector == null ? null : tvDetector.getTVList();
		return list == null ? new ArrayList<TV>() : list;
	}

	public void setTV(TV tv) {
		// Order matters: the old socket and websocket close before the new TV's handler connects,
		// and the commands pending for the old TV are dropped in between.
		endConnection();
		synchronized (waitingCommands) {
			// answers of a new connection never belong to commands sent before it
			waitingCommands.clear();
		}
		selectedTV = tv;
		// With null the TV is only disconnected; the previous sender, builder and parser stay in
		// place.
		if (tv == null) {
			return;
		}
		commandSender = tv.getCommandSender();
		commandBuilder = tv.getCommandBuilder();
		responseParser = tv.getTvResponseParser();
		tv.getConnectionHandler().startConnection();
	}

	public TV getTV() {
		return selectedTV;
	}

	public void reconnectToTV() {
		endConnection();
		// Requires setTV to have been called with a TV.
		selectedTV.getConnectionHandler().startConnection();
	}

	/**
	 * Rebuilds the TV that {@link TV#saveTV(Context)} stored, or returns null.
	 */
	public static TV getSavedTV(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The stored version picks the class: the MB90 version gets its ports, the MB97 version
		// gets MB97TV, and any other value takes the MB100 path. No stored version means nothing
		// was saved.
		String version = prefs.getString(TV.KEY_VERSION, null);
		if (version == null) {
			return null;
		}
		TV tv;
		if (MB90TV.VERSION.equals(version)) {
			MB90TV mb90 = new MB90TV();
			mb90.setPort(prefs.getInt(MB90TV.KEY_PORT, 0));
			mb90.setStatusPort(prefs.getInt(MB90TV.KEY_STATUS_PORT, 0));
			tv = mb90;
		} else {
			MB100TV mb100;
			if (MB97TV.VERSION.equals(version)) {
				mb100 = new MB97TV();
			} else {
				// When no dial version is stored, it defaults to "1".
				mb100 = new MB100TV(prefs.getString(TV.KEY_DIAL_VERSION, "1"));
				mb100.setDialVersion(prefs.getString(TV.KEY_DIAL_VERSION, "1"));
			}
			mb100.setAppsUrl(prefs.getString(MB100TV.KEY_APPS_URL, null));
			mb100.setAlexaEnabled(prefs.getBoolean(TV.KEY_ALEXA_ENABLED, false));
			mb100.setModelName(prefs.getString(TV.KEY_MODEL_NAME, null));
			mb100.setQuiUI(prefs.getString(TV.KEY_QUI_UI, "0"));
			tv = mb100;
		}
		tv.setMacAddress(prefs.getString(TV.KEY_MAC_ADDRESS, null));
		tv.setVerificationKey(prefs.getString(TV.KEY_VER_PIN, null));
		tv.setName(prefs.getString(TV.KEY_NAME, null));
		tv.setIpAddress(prefs.getString(TV.KEY_IP_ADDRESS, null));
		tv.setIs3DActive(prefs.getBoolean(TV.KEY_3D_ACTIVE, false));
		tv.setSoftwareVersionCode(prefs.getInt(TV.KEY_SOFTWARE_VERSION_CODE, 0));
		// A stored browser type of 1 means OPERA; any other value, including a missing one read as
		// 0, means ACCESS.
		tv.setBrowserType(prefs.getInt(TV.KEY_BROWSER_TYPE, 0) == 1 ? TV.BrowserType.OPERA : TV.BrowserType.ACCESS);
		return tv;
	}

	/**
	 * @return true if the phone is on a Wi-Fi network or shares one as a hotspot
	 */
	public boolean checkReachability() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Either condition alone is enough: a connected Wi-Fi network, or tethering that Util
		// reports as enabled.
		return (wifi != null && wifi.isConnected())
				|| Util.isTetheringEnabled((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
	}

	public TV createTVFromResponse(String rawResponse, String ipAddress) throws IOException {
		return TVDetector.createMB90TVFromResponse(rawResponse, ipAddress);
	}

	/**
	 * @return the channels of the demo list, or null if it could not be read
	 */
	public ArrayList<VSChannelFromTV> getDemoList() {
		// When the system property is set, it overrides the address from resources.
		String list = Util.getStringFromURL(System.getProperty(DEMO_LIST_URL_SETTING,
				context.getString(R.string.demo_channels_url)));
		// If Util returns null, null is passed on instead of parsing anything.
		return list == null ? null : messageParser.getActiveChannelList(new StringReader(list));
	}

	public void addStatusListener(StatusListener listener) {
		// The contains check keeps a listener from being registered twice, so it is never notified
		// twice.
		if (!statusListenerList.contains(listener)) {
			statusListenerList.add(listener);
		}
	}

	public void removeStatusListener(StatusListener listener) {
		statusListenerList.remove(listener);
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (!connectionListenerList.contains(listener)) {
			connectionListenerList.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListenerList.remove(listener);
	}

	public void createTouchpadConnection() {
		executor.execute(new TouchpadHandler());
	}

	void sendRemoteCommand(BaseCommand command, String body) {
		executor.execute(new RemoteCommandSender(command, body));
	}

	void startResponseHandler() {
		executor.execute(new MB90ResponseHandler());
	}

	void endConnection() {
		// Closing the socket makes a reader blocked on it fail with an exception; in and out are
		// cleared afterwards so the old streams are not reused.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		in = null;
		out = null;
		if (webSocketClient != null) {
			webSocketClient.disconnect();
			webSocketClient = null;
		}
		// The touchpad is torn down along with the status connection, so every TV change or
		// reconnect also ends it.
		TouchpadHandler.endTouchPadConnection();
	}

	void saveStatusLocalPort(int port) {
		// commit writes synchronously and returns only after the value is stored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("localPort", port).commit();
	}

	void saveTouchpadLocalPort(int port) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("touchpadLocalPort", port).commit();
	}
}
