/*
 * Discovers TVs on the local network with two UDP probes: a plain-text query sent to the subnet
 * broadcast address on port 4950, and an SSDP M-SEARCH for the DIAL service sent to the multicast
 * group on port 1900. run() opens one socket per probe, builds both packets and then starts three
 * single-thread executors: one resends both probes every five seconds until the probing duration
 * passes, and the other two each block on one socket for replies. Replies are parsed into TV
 * objects; the DIAL path also fetches and parses an XML device description over HTTP. Each TV is
 * skipped if its source IP is already in tvList, is otherwise numbered and stored, and is then
 * posted to the listener on the main thread. All three loops share the sendingProbes flag, and
 * stopTVSearch clears it and closes both sockets, which ends the blocking receives.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * run() returns as soon as its worker executors are scheduled, so results arrive only through
 * tvDetectorListener callbacks.
 */
class TVDetector implements Runnable {
	public static final String VERSION_NAME_MB100 = "mb100";
	public static final String VERSION_NAME_MB90 = "mb90";
	/**
	 * readMB100TV compares this case-sensitively with the tv_version text to build an MB97TV
	 * instead of an MB100TV.
	 */
	public static final String VERSION_NAME_MB97 = "mb97";
	public static final String VERSION_NAME_MB70 = "mb70";

	private static final String TAG = "TVDetector";
	/**
	 * Every callback to this listener is posted through uiThreadHandler, so it runs on the main
	 * thread.
	 */
	public TVDetectionListener tvDetectorListener;
	/**
	 * Replaced by a new list on each run(); both listener threads append to it, and
	 * findByIpAddress reads it to drop repeat replies.
	 */
	private ArrayList<TV> tvList;
	private Context context;
	private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set true by run() and false by stopTVSearch; each of the three loops checks it once per
	 * iteration.
	 */
	private boolean sendingProbes = false;
	/**
	 * Milliseconds of probing before the probe loop stops the search itself.
	 */
	private int probingDuration = 10*1000;
	/**
	 * Shared id counter for both listeners; run() does not reset it, so a second run continues the
	 * numbering.
	 */
	private int numberOfTVs = 0;


	/* MB90 TV detection helper variables */
	private final String MB90_BROADCAST_PREFIX = "vr_tv";
	private DatagramSocket mb90Socket = null;
	private DatagramPacket mb90SendPacket;
	/**
	 * Stays unassigned when the lookup in run() fails, in which case sendProbes sends only the
	 * SSDP probe.
	 */
	private InetAddress mb90BroadcastIpAddress;

	private final static int MB90_SERVER_PORT = 4950;

	/* MB100 TV detection helper variables */
	private final String MB100_BROADCAST_PREFIX = "HTTP/1.1 200 OK";
	private DatagramSocket mb100Socket = null;
	private DatagramPacket mb100SendPacket;

	private final static int MB100_SERVER_PORT = 1900;
	/**
	 * ST restricts replies to DIAL devices, and MX lets a device wait up to ten seconds before
	 * answering; the empty line after ST ends the request headers.
	 */
	private final static String M_SEARCH = "M-SEARCH * HTTP/1.1\r\n" +
			"HOST: 239.255.255.250:1900\r\n" +
			"MAN: \"ssdp:discover\"\r\n" +
			"MX: 10\r\n" +
			"ST: urn:dial-multiscreen-org:service:dial:1\r\n\r\n";
	private static final String SEARCH_TARGET = "urn:dial-multiscreen-org:service:dial:1";
	private static final String HEADER_LOCATION = "LOCATION";
	/**
	 * Read from the HTTP response that carries the device description, not from the SSDP reply.
	 */
	private static final String HEADER_APPLICATION_URL = "Application-URL";
	private static final String HEADER_ST = "ST";

	private static final int DEFAULT_PROBING_DURATION = 10*1000;
	private final boolean ENABLE_MB100_DETECTION = true;
	/** Setting: send both probes to this host (e.g. 127.0.0.1) instead of the SSDP group and the LAN broadcast. */
	static final String DISCOVERY_HOST = System.getProperty("milatia.tv.discovery.host");

	public TVDetector(TVDetectionListener tvDetectionListener, Context context) {
		this(tvDetectionListener, context, DEFAULT_PROBING_DURATION);
	}

	/**
	 * Only stores its arguments; nothing starts until run() is called.
	 */
	public TVDetector(TVDetectionListener tvDetectionListener, Context context,
			int probingDuration) {
		this.tvDetectorListener = tvDetectionListener;
		this.context = context;
		this.probingDuration = probingDuration;
	}

	@Override
	public void run() {
		tvList = new ArrayList<TV>();

		// Must be set before the listeners start, or their first flag check would make them exit
		// at once.
		sendingProbes = true;
		Log.d(TAG, "Background operations start");

		try {
			// Both sockets bind to ephemeral local ports, and replies to each probe come back to
			// the socket that sent it.
			mb90Socket = new DatagramSocket();
			mb90Socket.setBroadcast(true);

			mb100Socket = new DatagramSocket();
			mb100Socket.setBroadcast(true);

		} catch (SocketException e) {
			Log.d(TAG, "SocketException while setting broadcast(true)");
			e.printStackTrace();
		}

		InetAddress currentDeviceIp = Util.getIpAddress();
		try {
			// With no DISCOVERY_HOST, the target is the broadcast address derived from this
			// device's IP. If the lookup throws, the exception is only printed.
			mb90BroadcastIpAddress = DISCOVERY_HOST == null ? Util.getBroadcast(currentDeviceIp) : InetAddress.getByName(DISCOVERY_HOST);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "Broadcast address for TCP TVs = " + mb90BroadcastIpAddress);
		// Built after the address is resolved, because createMb90Packet reads
		// mb90BroadcastIpAddress.
		mb90SendPacket = createMb90Packet();
		mb100SendPacket = createMb100Packet();

		// Both calls only schedule work, so probing and listening run at the same time.
		sendProbes();
		startListening();

		if ( ENABLE_MB100_DETECTION )
			startListeningMB100();

	}

	/**
	 * A TV without a MAC address is still stored and counted in tvList, but the listener never
	 * hears of it.
	 */
	private void publishProgress(final TV tv) {
		uiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				// skip when tv has no macAddress (we will use it as the user
				// specific id)
				if (tv.getMacAddress() == null) {
					return;
				}

				tvDetectorListener.onTVFound(tv);
			}
		});
	}

	/* mb90 detection functions */
	private void sendProbes() {
		Log.d(TAG, "sendProbes");
		// defining this thread to send broadcast messages in order to detect
		// the TVs in the network
		Executor executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {

				uiThreadHandler.post(new Runnable() {

					@Override
					public void run() {
						tvDetectorListener.onTvDetectionStarted();

					}
				});

				long startTime = System.currentTimeMillis();
				long elapsedTime = 0;
				// With the default 10000 ms, probes go out at about 0 and 5000 ms. After the
				// second sleep the elapsed time is just over 10000, so the loop usually ends after
				// two rounds.
				while (sendingProbes) {
					Log.d(TAG, "Sending probes inside while");
					if (elapsedTime > probingDuration) {
						Log.d(TAG, "Breaking probe while");
						break;
					}

					try {
						// The SSDP probe is always sent, and the broadcast probe only when an
						// address was resolved.
						mb100Socket.send(mb100SendPacket);

						if (mb90BroadcastIpAddress != null) {
							mb90Socket.send(mb90SendPacket);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					elapsedTime = System.currentTimeMillis() - startTime;
					Log.d(TAG, "Elapsed time = " + elapsedTime);
				}

				Log.d(TAG, "Ending probes");
				// Closes both sockets so the blocked listeners throw and exit. This also runs
				// after an outside stopTVSearch, once the current sleep ends, and posts
				// onTvDetectionStopped(false) again.
				stopTVSearch(false);
			}
		});

	}

	private DatagramPacket createMb90Packet() {
		String broadcastMessage = "vr_query_tv_version_782";

		byte[] sendData = broadcastMessage.getBytes();
		DatagramPacket sendPacket = new DatagramPacket(sendData,
				sendData.length, mb90BroadcastIpAddress, MB90_SERVER_PORT);

		return sendPacket;
	}

	private DatagramPacket createMb100Packet() {
		byte[] sendData = M_SEARCH.getBytes();
		InetAddress address = null;

		try {
			address = InetAddress.getByName(DISCOVERY_HOST == null ? "239.255.255.250" : DISCOVERY_HOST);

		} catch (UnknownHostException e) {
			Log.d(TAG, "Unknown host");
			e.printStackTrace();
		}

		DatagramPacket sendPacket = new DatagramPacket(sendData,
				sendData.length, address, MB100_SERVER_PORT);

		return sendPacket;
	}

	private void startListening() {
		// it will listen the server response packets
		Log.d(TAG, "Listening for TCP-implemented TVs");
		/* Create ListeningThread to hear for response packets */
		Executor executor = Executors.newSingleThreadExecutor();
		Runnable listeningThread = new Runnable() {

			@Override
			public void run() {
				// Exits when the flag is clear before a receive, or when receive throws, for
				// example after stopTVSearch closes the socket.
				while (true) {
					if (!sendingProbes)
						break;
					Log.d(TAG, "Waiting for response from a TCP-TV");
					TV tv = null;

					try {
						// A fresh 4096-byte buffer per datagram; longer datagrams are truncated.
						byte[] recvBuf = new byte[4096];

						DatagramPacket receivePacket = new DatagramPacket(
								recvBuf, recvBuf.length);

						mb90Socket.receive(receivePacket);

						String ipAddress = receivePacket.getAddress().toString();
						ipAddress = ipAddress.substring(1);

						// Checks IPs found by either listener, so a TV that answers both probes or
						// replies to every round is reported once per run.
						if (findByIpAddress(ipAddress) != null) {
							continue;
						}

						// Converts the whole buffer, and trim() then strips the unused zero bytes
						// at its end, since trim removes every char at or below a space.
						String receivedPacket = new String(
								receivePacket.getData()).trim();

						Log.d(TAG, "TCP TV response = " + receivedPacket);

						// Only replies that contain "vr_tv" and pass isTCPTV are parsed;
						// everything else, including the DIAL-capable models isTCPTV rejects, is
						// skipped.
						if (receivedPacket.contains(MB90_BROADCAST_PREFIX)
								&& isTCPTV(receivedPacket)) {
							try {
								tv = createMB90TVFromResponse(receivedPacket,
										ipAddress);
							} catch (RuntimeException e) {
								e.printStackTrace();
								continue;
							}

						} else {
							Log.d(TAG,
									"The message came from a DIAL-implemented TV. Skipping. "
											+ receivedPacket);
							continue;
						}

						if (tv != null) {
							// Pre-increment, so the first TV found gets id 1.
							tv.setTvId(++numberOfTVs);
							tvList.add(tv);
							publishProgress(tv);
						}

					} catch (SocketException e) {
						// Any socket error, including the one raised when stopTVSearch closes the
						// socket, ends this listener for good.
						e.printStackTrace();
						break;

					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						break;

					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};

		executor.execute(listeningThread);
	}

	/**
	 * Returns false only for a vr_tv_query_rsp reply with more than four space-separated fields
	 * whose third field starts with MB1 or contains MB97, ignoring case. For example,
	 * "vr_tv_query_rsp 4660 mb97 aa:bb 4661" gives false. Any exception, such as a reply shorter
	 * than 15 chars, is swallowed and the result is true.
	 */
	private boolean isTCPTV(String receivedStr) {
		try {
			if (receivedStr.substring(0, 15).compareTo(
					"vr_tv_query_rsp") == 0) {
				// the third space-separated field holds the TV version name

				String[] split = receivedStr.split(" ");

				if (split.length > 4) {
					String tvVersionName = split[2];

					if (tvVersionName.toUpperCase().startsWith("MB1")) {
						return false;
					} else if (tvVersionName.toUpperCase().contains("MB97")) {
						return false;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/* mb100 detection functions */
	private void startListeningMB100() {
		// it will listen the server response packets
		Log.d(TAG, "Listening for Dial-implemented TVs");
		/* Create ListeningThread to hear for response packets */
		Executor executor = Executors.newSingleThreadExecutor();
		Runnable listeningThread = new Runnable() {

			@Override
			public void run() {
				// Same loop as startListening, but for SSDP replies on mb100Socket.
				while (true) {
					if (!sendingProbes)
						break;

					Log.d(TAG, "Waiting for response from a Dial-TV");
					TV tv = null;

					try {
						byte[] recvBuf = new byte[4096];

						DatagramPacket receivePacket = new DatagramPacket(
								recvBuf, recvBuf.length);

						mb100Socket.receive(receivePacket);

						String ipAddress = receivePacket.getAddress().toString();
						ipAddress = ipAddress.substring(1);

						if (findByIpAddress(ipAddress) != null) {
							continue;
						}

						String receivedPacket = new String(
								receivePacket.getData()).trim();

						Log.d(TAG, "Dial TV response = " + receivedPacket);

						// Any reply without a 200 status line is ignored. Parsing includes a
						// blocking HTTP fetch, so this thread receives nothing else until the
						// fetch ends.
						if (receivedPacket.contains(MB100_BROADCAST_PREFIX)) {
							tv = createMB100TVFromResponse(receivedPacket,
									ipAddress);
						}

						if (tv != null) {
							tv.setTvId(++numberOfTVs);
							tvList.add(tv);
							publishProgress(tv);
						}

					} catch (SocketException e) {
						e.printStackTrace();
						break;

					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						break;

					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};

		executor.execute(listeningThread);
	}

	/**
	 * Returns null unless the reply has both an ST line equal to the DIAL search target and a
	 * LOCATION line. The device description is then fetched from that location, and the datagram's
	 * source IP is attached.
	 */
	public static MB100TV createMB100TVFromResponse(String receivedPacket,
			String ipAddress) {
		// Fetch the dd.xml file from the LOCATION header and
		// put its content in the tv object

		final String VALID_KEY = "urn:dial-multiscreen-org:service:dial:1";
		MB100TV tv = null;
		String location = null;
		boolean isValidPacket = false;

		// Each line is trimmed before use, which also removes the \r of a CRLF ending.
		String[] split = receivedPacket.split("\\n");

		for (int i = 0; i < split.length; ++i) {
			// Header names are matched case-sensitively, so a lower-case "Location:" line is not
			// recognised.
			if (split[i].trim().startsWith(HEADER_LOCATION)) {
				location = split[i].trim().substring(10).trim();

			} else if (split[i].trim().startsWith(HEADER_ST)) {
				// substring(4) skips "ST: " before comparing.
				if (split[i].trim().substring(4).trim().equals(VALID_KEY)) {
					isValidPacket = true;
				}

			}
		}

		if (isValidPacket && location != null) {
			tv = getDeviceDescription(location);

			if (tv != null) {
				// The IP comes from the UDP source, not from the XML.
				tv.setIpAddress(ipAddress);
			}
		} else {
			Log.w(TAG, "Malformed response: " + receivedPacket);
		}

		return tv;
	}

	/**
	 * Pairs the Application-URL header value, which may be null, with the raw description body.
	 */
	static class MB100Info {
		public MB100Info(String appsUrl, String deviceDescription) {
			this.appsUrl = appsUrl;
			this.deviceDescription = deviceDescription;
		}

		private String appsUrl;
		private String deviceDescription;
	}

	// Fetch and parse the dd.xml file
	static MB100TV getDeviceDescription(String url) {
		DefaultHttpClient httpClient = HttpUtilities.createHttpClient();
		HttpGet httpGet = new HttpGet(url);

		MB100TV result = null;

		try {
			// Any failure, whether network, HTTP or parsing, is printed and leaves the result
			// null.
			HttpResponse httpResponse = httpClient.execute(httpGet);

			if (httpResponse != null) {

				int statusCode = httpResponse.getStatusLine().getStatusCode();
				Log.d(TAG, "getDeviceDescription Http status code = "
						+ statusCode);

				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					String responseString;
					String appsUrl = null;

					// If the header is repeated, the last value wins.
					Header applicationUrlHeader = httpResponse
							.getLastHeader(HEADER_APPLICATION_URL);

					if ( applicationUrlHeader != null ){
						appsUrl = applicationUrlHeader.getValue();
						Log.d(TAG, "appsUrl = " + appsUrl);
					}

					responseString = EntityUtils.toString(entity).trim();

					result = convertMB100InfoToTV(
							new MB100Info(appsUrl, responseString));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The document must start with a root element. Only its direct children are scanned, and each
	 * locale child builds a TV, so the last one wins. The result is null when there is no locale
	 * child or parsing fails.
	 */
	private static MB100TV convertMB100InfoToTV(MB100Info info) {
		Log.d(TAG, "dd.xml = " + info.deviceDescription);

		MB100TV tv = null;
		try {
			XmlPullParser parser = Xml.newPullParser();

			// Namespace processing is off, so element names are matched exactly as written,
			// prefixes included.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(info.deviceDescription));
			// Moves past the prolog and any whitespace to the first start tag, which require()
			// then checks.
			parser.nextTag();

			// The device description is wrapped in a <root> tag
			parser.require(XmlPullParser.START_TAG, null, "root");

			// readMB100TV and skip each consume a whole child subtree, so the first END_TAG this
			// loop sees is </root>.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String node = parser.getName();

				if (node.equals("locale")) {
					tv = readMB100TV(parser);
					tv.setAppsUrl(info.appsUrl);
					tv.setOnline(true);

				} else {
					skip(parser);
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return tv;
	}

	// For detecting the version name for the MB90 TVs
	public boolean doesVRQueryResponseBelongToVersion(String receivedStr,
			String versionName) {
		// True only for a vr_tv_query_rsp reply with more than four fields whose third field
		// equals versionName, ignoring case; "... mb90 ..." with VERSION_NAME_MB90 gives true. Any
		// exception gives false.
		try {
			if (receivedStr.substring(0, 15).compareTo(
					"vr_tv_query_rsp") == 0) {
				// the third space-separated field holds the TV version name

				String[] split = receivedStr.split(" ");

				if (split.length > 4) {
					String responseVersionName = split[2];

					if (responseVersionName.equalsIgnoreCase(versionName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static MB90TV createMB90TVFromResponse(String receivedStr,
			String ipAddress) throws IOException {

		// Field layout: [1] port, [2] version name, [3] MAC, [4] status port, [5] 3D flag, [6]
		// browser type, [7..last-1] name words, [last] software version. A reply matching neither
		// prefix returns null.
		MB90TV tv = null;

		if (receivedStr.substring(0, 15).compareTo(
				"vr_tv_query_rsp") == 0) {

			String[] split = receivedStr.split(" ");

			if (split.length > 4) {
				tv = new MB90TV();
				// parseInt throws NumberFormatException on a non-numeric field, and that
				// propagates to the caller.
				tv.setPort(Integer.parseInt(split[1]));
				tv.setMacAddress(split[3]);

				tv.setStatusPort(Integer.parseInt(split[4]));
				tv.setIpAddress(ipAddress);

				tv.setOnline(true);

				tv.setRawStringResponse(receivedStr);

				if (split.length > 5)
					tv.setIs3DActive(split[5].equals("1"));

				if (split.length > 6) {
					int browserTypeInt = Integer.parseInt(split[6]);
					TV.BrowserType browserType = null;
					// Any value other than 0 or 1 stores a null browser type.
					if (browserTypeInt == 0)
						browserType = TV.BrowserType.ACCESS;

					else if (browserTypeInt == 1)
						browserType = TV.BrowserType.OPERA;

					tv.setBrowserType(browserType);
				}

				// Example: "vr_tv_query_rsp 4660 mb90 aa:bb 4661 1 1 Living_Room 2.3" has 9
				// fields, so lastIndex is 8, the loop takes only "Living_Room ", and the name
				// becomes "Living Room Smart TV".
				if (split.length > 8) {

					int lastIndex = split.length - 1;
					tv.setSoftwareVersionCode(TV
							.calculateSoftwareVersionCode(split[lastIndex]));

					String name = "";
					for (int i = 7; i < lastIndex; i++) {
						name += split[i];
						name += " ";
					}

					if (name.equals(""))
						name = "Smart TV";
					else
						name = name.replace("_", " ") + "Smart TV";

					tv.setName(name);
				} else {
					tv.setName("Smart TV");
				}
			}
		} else if (receivedStr.substring(0, 23).compareTo(
				"vr_query_tv_version_782") == 0) {
			// For version
			DatagramSocket serverSocket = new DatagramSocket();
			// Sends a second query to the TV from a new socket and blocks in receive with no
			// timeout. The port is then read from chars 16 to 19 of the reply; if that fails,
			// setPort is skipped.
			InetAddress IP = InetAddress.getByName(ipAddress);
			byte[] sendData = null;
			byte[] receiveData = new byte[1024];

			String queryTvVersionStr = "vr_query_tv";
			sendData = queryTvVersionStr.getBytes();
			DatagramPacket sendPacket = new DatagramPacket(sendData,
					sendData.length, IP, MB90_SERVER_PORT);

			DatagramPacket receivePacket = new DatagramPacket(receiveData,
					receiveData.length);
			serverSocket.send(sendPacket);
			serverSocket.receive(receivePacket);

			tv = new MB90TV();

			tv.setName("Smart TV");
			tv.setIpAddress(ipAddress);
			tv.setOnline(true);

			String str = new String(receivePacket.getData());
			try {
				int port = Integer.parseInt(str.substring(16, 20));
				tv.setPort(port);
			} catch (Exception e) {
				Log.d(TAG, "Exception Not Suitable TV");
			}
			serverSocket.close();
		}

		return tv;
	}

	/**
	 * Linear scan by exact string match against each stored TV's IP.
	 */
	private TV findByIpAddress(String ipAddress) {
		for (TV tv : tvList) {
			if (ipAddress.compareTo(tv.getIpAddress()) == 0) {
				return tv;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, which the listener threads may still be appending to. The next run()
	 * replaces it.
	 */
	public ArrayList<TV> getTVList() {
		return tvList;
	}

	/**
	 * Closing the sockets makes any blocked receive throw, which ends both listeners. A repeat
	 * call closes the already closed sockets, which DatagramSocket allows, and posts another stop
	 * callback.
	 */
	public synchronized void stopTVSearch(final boolean notify) {
		Log.d(TAG, "stopTVSearch");

		if (mb90Socket != null) {
			mb90Socket.close();
		}
		if (mb100Socket != null) {
			mb100Socket.close();
		}
		
		
		sendingProbes = false;

		uiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				tvDetectorListener.onTvDetectionStopped(notify);

			}
		});
	}

	/* Helper functions for DIAL XML Parsing */
	private static void skip(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Precondition: the parser sits on a START_TAG. Counting depth consumes the whole element,
		// e.g. <a><b/></a> goes 1, 2, 1, 0 and stops on </a>.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * Precondition: the parser sits on <locale>. Known child elements are read as trimmed text,
	 * unknown ones are skipped whole, and the method returns on </locale>. quiUI defaults to "0"
	 * and dialVersion to "1" when absent.
	 */
	private static MB100TV readMB100TV(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String name = null;
		String is3DActiveStr = null, browserTypeStr = null, tvVersionStr = null, softwareVersionStr = null, isAlexaEnabledStr = null;
		String mac = null;
		String quiUI = "0";
		String dialVersion = "1";
		String verificationKey = null;

		parser.require(XmlPullParser.START_TAG, null, "locale");

		String tag = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue; // Skip events other than start tags
			}

			tag = parser.getName();
			if (tag.equals("name")) {
				if (parser.next() == XmlPullParser.TEXT) {
					name = parser.getText().trim();
					// Moves onto </name> so the loop's next() continues with the siblings; without
					// it, the loop would read </name> and stop early.
					parser.nextTag();
				}
			} else if (tag.equals("is_3D_active")) {
				if (parser.next() == XmlPullParser.TEXT) {
					is3DActiveStr = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tag.equals("browser_type")) {
				if (parser.next() == XmlPullParser.TEXT) {
					browserTypeStr = parser.getText().trim();
					parser.nextTag();
				}

			} else if (tag.equals("tv_version")) {
				if (parser.next() == XmlPullParser.TEXT) {
					tvVersionStr = parser.getText().trim();
					parser.nextTag();
				}

			} else if (tag.equals("software_version")) {
				if (parser.next() == XmlPullParser.TEXT) {
					softwareVersionStr = parser.getText().trim();
					parser.nextTag();
				}

			} else if (tag.equals("mac")) {
				if (parser.next() == XmlPullParser.TEXT) {
					mac = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tag.equals("dial_version")) {
				if (parser.next() == XmlPullParser.TEXT) {
					dialVersion = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tag.equals("alexa_enabled")) {
				if (parser.next() == XmlPullParser.TEXT) {
					isAlexaEnabledStr = parser.getText().trim();
					parser.nextTag();
				}
			}else if (tag.equals("verificationKey")) {
				if (parser.next() == XmlPullParser.TEXT) {
					verificationKey = parser.getText().trim();
					parser.nextTag();
				}
			}else if (tag.equals("quiUI")) {
				if (parser.next() == XmlPullParser.TEXT) {
					quiUI = parser.getText().trim();
					parser.nextTag();
				}
			} else {
				skip(parser);
			}
		}

		MB100TV tv;
		// Only an exact, case-sensitive "mb97" builds an MB97TV, and that type is not given a dial
		// version.
		if ( VERSION_NAME_MB97.equals(tvVersionStr) ){
			tv = new MB97TV();
		}else{
			tv = new MB100TV(dialVersion);
			tv.setDialVersion(dialVersion);
		}

		tv.setName(name);
		// Only the text "1" counts as true. For browser_type, "1" gives OPERA and anything else,
		// missing included, gives ACCESS.
		tv.setIs3DActive(is3DActiveStr != null && is3DActiveStr.equals("1"));
		tv.setBrowserType((browserTypeStr != null && browserTypeStr.equals("1")) ? TV.BrowserType.OPERA
				: TV.BrowserType.ACCESS);
		tv.setSoftwareVersionCode(TV
				.calculateSoftwareVersionCodeMB100(softwareVersionStr));
		// A missing mac element leaves this null, and publishProgress then drops the TV.
		tv.setMacAddress(mac);
		tv.setAlexaEnabled(isAlexaEnabledStr != null
				&& isAlexaEnabledStr.equals("1"));
		tv.setModelName(tvVersionStr);
		tv.setVerificationKey(verificationKey);
		tv.setQuiUI(quiUI);

		return tv;
	}
}
