package com.welderia.supertvcommunicator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Keeps one TCP connection to port 4661 of the selected TV. socket and out are static, so every
 * instance shares that one connection.
 */
class TouchpadHandler extends VSSuperTVCommunicator implements Runnable {
	private static final String TAG = "TouchpadHandler";
	public static PrintWriter out;
	@SuppressWarnings("resource")
	private static Socket socket;

	private final int TOUCHPAD_PORT = 4661;

	@Override
	public void run() {
		Util.logd(TAG, "Running TouchpadHandler");
		// A non-null socket means a connection exists or is being made. In that case listeners are
		// not notified again.
		if (TouchpadHandler.socket != null)
			return;

		String ipAddress = selectedTV.getIpAddress();

		// MB100 and MB97 TVs need no touchpad socket
		if ("MB100".equals(VSSuperTVCommunicator.selectedTV.getVersion()) || 
				"MB97".equals(VSSuperTVCommunicator.selectedTV.getVersion())) {
			synchronized (VSSuperTVCommunicator.getInstance()) {
				for (final ConnectionListener connectionListener : connectionListenerList) {
					// run Listener from UIThread
					uiThreadHandler.post(new Runnable() {
						public void run() {
							connectionListener
									.onTouchpadConnectionEstablished();
						}
					});
				}
			}

			return;
		}

		// Assigned before connect, so a concurrent run() returns early while this connect is in
		// progress.
		TouchpadHandler.socket = new Socket();

		try {
			// By setting SO_REUSEADDR to true, the socket can be bound
			// to a previously used socket address, even though it is still
			// being closed or waiting for a connection.
			TouchpadHandler.socket.setReuseAddress(true);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// 0 means no port has been saved, and the system then picks a local port. The port
			// saved after a connect is reused next time.
			int localPort = prefs.getInt("touchpadLocalPort", 0);

			if (localPort != 0) {
				InetSocketAddress localAddress;
				localAddress = new InetSocketAddress(localPort);

				// This binds the socket to the local address and port.
				TouchpadHandler.socket.bind(localAddress);
			}

			InetSocketAddress remoteAddress;
			remoteAddress = new InetSocketAddress(InetAddress.getByName(ipAddress),
					TOUCHPAD_PORT);
			// This connects the socket to the remote address and port.
			TouchpadHandler.socket.connect(remoteAddress, 5000);

			// With autoflush, each println is sent at once.
			TouchpadHandler.out = new PrintWriter(
					socket.getOutputStream(), true);
			saveTouchpadLocalPort(TouchpadHandler.socket.getLocalPort());

			synchronized (VSSuperTVCommunicator.getInstance()) {
				for (final ConnectionListener connectionListener : connectionListenerList) {
					// run Listener from UIThread
					uiThreadHandler.post(new Runnable() {
						public void run() {
							connectionListener
									.onTouchpadConnectionEstablished();
						}
					});
				}
			}
		} catch (UnknownHostException e) {
			Util.logd(TAG,
					"UnknownHostException during establishing touchpad connection");
			e.printStackTrace();
			endTouchPadConnection();
		} catch (IOException e) {
			Util.logd(TAG,
					"IOException during establishing touchpad connection");
			e.printStackTrace();
			endTouchPadConnection();
		}
	}

	static public void endTouchPadConnection() {
		if (TouchpadHandler.socket == null) { // This means that touchpad
												// connection is not established
												// or has ended
			return;
		}
		try {
			TouchpadHandler.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		TouchpadHandler.socket = null;
	}
}
