/*
 * Stand-in TV: a program on 127.0.0.1 that plays an MB100 (DIAL, dial_version 1) Hitachi TV for the
 * app. It answers the SSDP M-SEARCH on 127.0.0.1:1900, serves its device description, the vr/* HTTP
 * commands of MB100CommandSender and a status websocket, and keeps its own state (volume, channel,
 * channel list, records and timers, keys, characters, mouse events, URL opened) so that every answer
 * comes from what the app sent. HTTP and the websocket are okhttp's MockWebServer. Its DLNA renderer
 * (StandInRenderer) runs in a process of its own, started by startRenderer; the TV answers UPnP
 * searches with its address, keeps the state it reports (media fetched, transport state, volume) and
 * hands it the playback keys (PLAY, PAUSE, STOP, EXIT) as lines on its input.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInTV {
	public static final String HOST = "127.0.0.1";
	public static final int SSDP_PORT = 1900;
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)([^>]*?)/?>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*['\"]([^'\"]*)['\"]");

	public final String name;
	public final String mac;
	private final MockWebServer http = new MockWebServer();
	private DatagramSocket ssdp;
	private final List<WebSocket> sockets = new CopyOnWriteArrayList<WebSocket>();

	/* the TV's state */
	public volatile int volume = 20;
	public volatile int currentChannel = 1;
	public volatile String tvState = "OTHER";
	public volatile String urlOpened;
	/** The portal application running on the TV, until EXIT or HOME. */
	public volatile String runningApp;
	public volatile String dimMode;
	public volatile boolean followTV;
	public final List<String[]> channels = Collections.synchronizedList(new ArrayList<String[]>());
	public final Map<Integer, Map<String, String>> records = Collections.synchronizedMap(new LinkedHashMap<Integer, Map<String, String>>());
	public final Map<Integer, Map<String, String>> timers = Collections.synchronizedMap(new LinkedHashMap<Integer, Map<String, String>>());
	public final List<String> keys = new CopyOnWriteArrayList<String>();
	public final List<String> mouseEvents = new CopyOnWriteArrayList<String>();
	public final StringBuilder typedText = new StringBuilder();
	public final Map<String, Boolean> apps = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());
	private int nextId = 1;
	private long lastDigitAt;
	private int typedNumber;

	/* the DLNA renderer's state, as it reports it */
	public volatile String rendererState = "NO_MEDIA_PRESENT";
	public volatile String rendererFetched;
	public volatile String rendererSeek;
	public volatile int rendererVolume = 30;
	public final List<String> rendererUris = new CopyOnWriteArrayList<String>();
	private volatile String rendererLocation;
	private Process renderer;

	public StandInTV(String name, String mac) {
		this.name = name;
		this.mac = mac;
		// rsn, name, handle, onid, tsid, sid: the stand-in guide's channels
		for (int i = 0; i < StandInServer.CHANNELS.length; i++) {
			String[] c = StandInServer.CHANNELS[i];
			channels.add(new String[] {Integer.toString(i + 1), c[1], c[4], c[2], c[3], c[4]});
		}
		apps.put("OpenBrowser", true);
		apps.put("PVR", true);
		apps.put("Netflix", false);
	}

	public StandInTV() {
		this("Hitachi Stand-in TV", "00:11:22:33:44:55");
	}

	/** Starts the HTTP server on the given port (0: any) and, if asked, the SSDP responder. */
	public StandInTV start(int httpPort, boolean answerSsdp) throws IOException {
		http.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return answer(request.getMethod(), request.getPath(), request.getBody().readUtf8());
			}
		});
		http.start(InetAddress.getByName(HOST), httpPort);
		if (answerSsdp) {
			ssdp = new DatagramSocket(null);
			ssdp.setReuseAddress(true);
			ssdp.bind(new InetSocketAddress(HOST, SSDP_PORT));
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					answerSearches();
				}
			}, "stand-in TV SSDP");
			thread.setDaemon(true);
			thread.start();
		}
		return this;
	}

	/** Starts the renderer in its own JVM (the classpath of this one, without android-all). */
	public StandInTV startRenderer(int port) throws IOException, InterruptedException {
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		if (System.getProperty("surefire.test.class.path") == null && getClass().getClassLoader() instanceof java.net.URLClassLoader) {
			// under exec:java the project's classes are in the plugin's class loader
			StringBuilder urls = new StringBuilder();
			for (java.net.URL url : ((java.net.URLClassLoader) getClass().getClassLoader()).getURLs()) {
				urls.append(url.getPath()).append(java.io.File.pathSeparator);
			}
			classpath = urls.toString();
		}
		StringBuilder rendererPath = new StringBuilder();
		for (String entry : classpath.split(java.io.File.pathSeparator)) {
			if (!entry.contains("android-all")) {
				rendererPath.append(entry).append(java.io.File.pathSeparator);
			}
		}
		renderer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", rendererPath.toString(),
				"standin.StandInRenderer", Integer.toString(port)).redirectErrorStream(true).start();
		final java.io.BufferedReader lines = new java.io.BufferedReader(new java.io.InputStreamReader(renderer.getInputStream(), "UTF-8"));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = lines.readLine()) != null;) {
					String[] words = line.split(" ");
					switch (words[0]) {
					case "READY":
						rendererLocation = words[1];
						break;
					case "STATE":
						rendererState = words[1];
						break;
					case "URI":
						rendererUris.add(words[1]);
						break;
					case "FETCHED":
						rendererFetched = words[1];
						break;
					case "VOLUME":
						rendererVolume = Integer.parseInt(words[1]);
						break;
					case "SEEK":
						rendererSeek = words[1];
						break;
					default:
						System.out.println("RENDERER " + line);
						break;
					}
				}
			} catch (IOException e) {
				// the renderer ended
			}
		}, "stand-in renderer");
		reader.setDaemon(true);
		reader.start();
		for (int i = 0; i < 300 && rendererLocation == null; i++) {
			Thread.sleep(100);
		}
		return this;
	}

	public void stop() throws IOException {
		if (renderer != null) {
			renderer.getOutputStream().close();
			renderer.destroy();
		}
		if (ssdp != null) {
			ssdp.close();
		}
		for (WebSocket socket : sockets) {
			socket.close(1001, "stand-in TV stopped");
		}
		http.shutdown();
	}

	public String baseUrl() {
		return "http://" + HOST + ":" + http.getPort() + "/";
	}

	/** Pushes a status line to every connected app. */
	public void push(String status) {
		for (WebSocket socket : sockets) {
			socket.send(status);
		}
	}

	/** Hands a playback key on to the renderer (a line on its input). */
	private void control(String key) {
		if (renderer != null) {
			try {
				renderer.getOutputStream().write((key + "\n").getBytes("UTF-8"));
				renderer.getOutputStream().flush();
			} catch (IOException e) {
				// the renderer ended
			}
		}
	}

	public int connections() {
		return sockets.size();
	}

	private void answerSearches() {
		byte[] buffer = new byte[2048];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(packet);
				String search = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				// This stub answers every M-SEARCH without "dial-multiscreen", whatever its ST,
				// always with ST upnp:rootdevice, and it replies at once. A UPnP device answers
				// only when the ST matches or is ssdp:all, and waits a random delay of up to MX
				// seconds first.
				if (search.startsWith("M-SEARCH") && rendererLocation != null && !search.contains("dial-multiscreen")) {
					byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + rendererLocation
							+ "\r\nSERVER: Linux/1.0 UPnP/1.0 StandIn/1.0\r\nST: upnp:rootdevice\r\nUSN: uuid:" + StandInRenderer.UDN_NAME
							+ "::upnp:rootdevice\r\n\r\n").getBytes("UTF-8");
					ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
				// This DIAL reply carries only LOCATION and ST. A UPnP search response must also
				// carry CACHE-CONTROL, EXT, SERVER and USN.
				if (search.startsWith("M-SEARCH") && search.contains("urn:dial-multiscreen-org:service:dial:1")) {
					byte[] reply = ("HTTP/1.1 200 OK\r\nLOCATION: " + baseUrl() + "dd.xml\r\n"
							+ "ST: urn:dial-multiscreen-org:service:dial:1\r\n\r\n").getBytes("UTF-8");
					ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	MockResponse answer(String method, String path, String body) {
		if (path.equals("/dd.xml")) {
			return new MockResponse().addHeader("Application-URL", baseUrl() + "apps/")
					.setBody("<root><locale><name>" + name + "</name><tv_version>mb100</tv_version>"
							+ "<software_version>V.01.02.03</software_version><mac>" + mac + "</mac>"
							+ "<dial_version>1</dial_version><is_3D_active>0</is_3D_active>"
							+ "<browser_type>1</browser_type><quiUI>0</quiUI></locale></root>");
		}
		if (path.equals("/ws")) {
			return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
				@Override
				public void onOpen(WebSocket webSocket, Response response) {
					sockets.add(webSocket);
				}

				@Override
				public void onClosing(WebSocket webSocket, int code, String reason) {
					sockets.remove(webSocket);
					webSocket.close(code, reason);
				}

				@Override
				public void onFailure(WebSocket webSocket, Throwable t, Response response) {
					sockets.remove(webSocket);
				}
			});
		}
		if (!path.startsWith("/apps/vr/")) {
			return new MockResponse().setResponseCode(404);
		}
		String reply = command(path.substring("/apps/vr/".length()), attributes(body));
		return reply == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(reply);
	}

	/** The attributes of each element of a request body, by element name (the first element of a name wins). */
	static Map<String, Map<String, String>> attributes(String body) {
		Map<String, Map<String, String>> elements = new LinkedHashMap<String, Map<String, String>>();
		Matcher element = ELEMENT.matcher(body);
		while (element.find()) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			Matcher attribute = ATTRIBUTE.matcher(element.group(2));
			while (attribute.find()) {
				values.put(attribute.group(1), attribute.group(2));
			}
			if (!elements.containsKey(element.group(1))) {
				elements.put(element.group(1), values);
			}
		}
		return elements;
	}

	private synchronized String command(String name, Map<String, Map<String, String>> request) {
		switch (name) {
		case "getwebsocketlink":
			return "ws://" + HOST + ":" + http.getPort() + "/ws";
		case "remote":
			String code = request.get("key").get("code");
			keys.add(code);
			if (code.equals("1037") || code.equals("1046")) {
				runningApp = null;
				boolean browserOpen = urlOpened != null && urlOpened.startsWith("browser://open");
				if (code.equals("1037") && browserOpen) {
					urlOpened = null;
					push("<open_browser_status value='0'/>");
				}
				tvState = browserOpen && code.equals("1046") ? "PORTAL" : "OTHER";
			}
			if (code.matches("100[0-9]")) {
				// digits typed within two seconds make one channel number
				long now = System.currentTimeMillis();
				typedNumber = (now - lastDigitAt < 2000 ? typedNumber * 10 : 0) + code.charAt(3) - '0';
				lastDigitAt = now;
				if (channel(typedNumber) != null) {
					currentChannel = typedNumber;
				}
			} else if ((code.equals("1032") || code.equals("1033")) && channel(currentChannel + (code.equals("1032") ? 1 : -1)) != null) {
				currentChannel += code.equals("1032") ? 1 : -1;
			} else if (code.equals("1025") || code.equals("1049") || code.equals("1024") || code.equals("1037")) {
				control(code.equals("1025") ? "PLAY" : code.equals("1049") ? "PAUSE" : "STOP");
			} else if (code.equals("1016")) {
				volume = Math.min(100, volume + 1);
			} else if (code.equals("1017")) {
				volume = Math.max(0, volume - 1);
			}
			return "OK";
		case "keyboard":
			int character = Integer.parseInt(request.get("key").get("value"));
			if (character == 8) {
				typedText.setLength(Math.max(0, typedText.length() - 1));
			} else {
				typedText.append((char) character);
			}
			return "OK";
		case "mouseevent":
			Map<String, String> event = request.get("event_data");
			mouseEvents.add(event.get("dx") + "," + event.get("dy") + "," + event.get("button"));
			return "OK";
		case "setvolume":
			volume = Integer.parseInt(request.get("volume").get("level"));
			return "OK";
		case "volume":
			return "<volume level='" + volume + "'/>";
		case "setcurrentchannel":
			currentChannel = Integer.parseInt(request.get("channel").get("rsn"));
			return "OK";
		case "program":
			String[] channel = channel(currentChannel);
			return channel == null ? "" : service(channel);
		case "activechannellist":
			if (channels.isEmpty()) {
				return "channel_list_size = 0";
			}
			StringBuilder list = new StringBuilder("<active_list network='DVB-T'>");
			synchronized (channels) {
				for (String[] c : channels) {
					list.append(service(c));
				}
			}
			return list.append("</active_list>").toString();
		case "changechannelinfo":
			return changeChannel(request.get("old_service"), request.get("new_service"));
		case "addrecord":
			return add(records, request) ? "<error status='80003009'/>" : "<error status='80003013'/>";
		case "addtimer":
			return add(timers, request) ? "<error status='80044009'/>" : "<error status='80044011'/>";
		case "recordlist":
			return list("record", records);
		case "timerlist":
			return list("timer", timers);
		case "deleterecord":
			return delete(records, request.get("record"));
		case "deletetimer":
			return delete(timers, request.get("timer"));
		case "browserseturl":
			String url = request.get("load").get("url");
			if (url.startsWith("browser://open")) {
				urlOpened = url;
				push("<open_browser_status value='1'/>");
			} else if (runningApp != null) {
				return "9876543";
			} else {
				urlOpened = runningApp = url;
			}
			tvState = "PORTAL";
			return "9876549";
		case "setdimmode":
			dimMode = request.get("dim_mode").get("dim_value");
			return "OK";
		case "startfollowtv":
			followTV = true;
			return "followtv_started_status:1_url:rtsp://" + HOST + ":8554/channel" + currentChannel;
		case "stopfollowtv":
			followTV = false;
			return "OK";
		case "tvstate":
			return "<?xml version='1.0' ?><tv_state value='" + tvState + "' />";
		case "specialportalapps":
			StringBuilder apps = new StringBuilder();
			synchronized (this.apps) {
				for (Map.Entry<String, Boolean> app : this.apps.entrySet()) {
					apps.append(apps.length() == 0 ? "" : "|").append(app.getKey()).append(app.getValue() ? ":1" : ":0");
				}
			}
			return apps.toString();
		default:
			return null;
		}
	}

	private String[] channel(int rsn) {
		synchronized (channels) {
			for (String[] c : channels) {
				if (Integer.parseInt(c[0]) == rsn) {
					return c;
				}
			}
		}
		return null;
	}

	private static String service(String[] c) {
		return "<service rsn='" + c[0] + "' name='" + c[1] + "' handle='" + c[2] + "' onid='" + c[3]
				+ "' tsid='" + c[4] + "' sid='" + c[5] + "' type='1'/>";
	}

	/** Renames a channel and moves it to its new number, shifting the channels in between. */
	private String changeChannel(Map<String, String> oldService, Map<String, String> newService) {
		int oldRsn = Integer.parseInt(oldService.get("rsn"));
		int newRsn = Integer.parseInt(newService.get("rsn"));
		String[] channel = channel(oldRsn);
		if (channel == null || channel(newRsn) == null) {
			return "<channel_information_is_changed='0'/>";
		}
		boolean nameChanged = !channel[1].equals(newService.get("channel_name"));
		synchronized (channels) {
			for (String[] c : channels) {
				int rsn = Integer.parseInt(c[0]);
				if (newRsn < oldRsn && rsn >= newRsn && rsn < oldRsn) {
					c[0] = Integer.toString(rsn + 1);
				} else if (newRsn > oldRsn && rsn <= newRsn && rsn > oldRsn) {
					c[0] = Integer.toString(rsn - 1);
				}
			}
			channel[0] = Integer.toString(newRsn);
			channel[1] = newService.get("channel_name");
			channels.sort((a, b) -> Integer.parseInt(a[0]) - Integer.parseInt(b[0]));
		}
		return "<channel_information_is_changed='" + (oldRsn != newRsn ? (nameChanged ? 3 : 2) : 1) + "'/>";
	}

	/** Keeps a record or timer; false when one with the same name and start is already kept. */
	private boolean add(Map<Integer, Map<String, String>> kept, Map<String, Map<String, String>> request) {
		Map<String, String> timed = new LinkedHashMap<String, String>();
		timed.put("event_name", request.get("service").get("event_name"));
		timed.put("start", time(request.get("start")));
		timed.put("end", time(request.get("end")));
		timed.put("repeat", request.get("pref").get("repeat"));
		synchronized (kept) {
			for (Map<String, String> other : kept.values()) {
				if (other.get("event_name").equals(timed.get("event_name")) && other.get("start").equals(timed.get("start"))) {
					return false;
				}
			}
		}
		kept.put(nextId++, timed);
		return true;
	}

	private static String time(Map<String, String> t) {
		return String.format("%s/%s/%s-%02d:%s", t.get("y"), t.get("m"), t.get("d"), Integer.parseInt(t.get("h")), t.get("min"));
	}

	private static String list(String tag, Map<Integer, Map<String, String>> kept) {
		StringBuilder list = new StringBuilder("<list>");
		synchronized (kept) {
			for (Map.Entry<Integer, Map<String, String>> entry : kept.entrySet()) {
				list.append('<').append(tag).append(" id='").append(entry.getKey()).append('\'');
				for (Map.Entry<String, String> value : entry.getValue().entrySet()) {
					list.append(' ').append(value.getKey()).append("='").append(value.getValue()).append('\'');
				}
				list.append("/>");
			}
		}
		return list.append("</list>").toString();
	}

	private static String delete(Map<Integer, Map<String, String>> kept, Map<String, String> item) {
		return kept.remove(Integer.parseInt(item.get("id"))) == null ? "<error status='1'/>" : "<error status='0'/>";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
		StandInTV tv = new StandInTV().start(port, true);
		System.out.println("stand-in TV " + tv.name + " at " + tv.baseUrl() + "dd.xml, SSDP on " + HOST + ":" + SSDP_PORT);
		Thread.currentThread().join();
	}
}
