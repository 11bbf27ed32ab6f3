package com.welderia.supertvcommunicator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Runs on a worker thread and opens the socket to one TV. Outcomes reach ConnectionListener
 * callbacks only through posts to the UI thread.
 */
class ConnectionEstablisher extends VSSuperTVCommunicator implements Runnable {
    private int serverPort;
    private String serverAddress;
    private String TAG = "ConnectionEstablisher";

    public ConnectionEstablisher(String serverAddress, int serverPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
    }

    @Override
    public void run() {
        try {
            Util.logd(TAG, "Trying to establish connection");
            socket = new Socket();
            // SO_REUSEADDR only takes effect if set before bind. It lets the saved local port be
            // bound again while an earlier connection on it is still in TIME_WAIT.
            socket.setReuseAddress(true);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // 0 means no port has been saved yet, so the OS picks one during connect.
            int port = sharedPref.getInt("localPort", 0);

            // Reuse the previously saved local port, if any
            if(port != 0) {
                SocketAddress sockaddr = new InetSocketAddress(port);
                // If the saved port is still in use, bind throws and the IOException branch
                // reports the failure.
                socket.bind(sockaddr);
            }

            InetSocketAddress inetSockaddr = new InetSocketAddress(InetAddress.getByName(serverAddress),serverPort);

            socket.connect(inetSockaddr, 5000); // 5 saniye timeout

            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush is on, so each println is written to the socket at once.
            out = new PrintWriter(socket.getOutputStream(), true);

            // Stored so the next attempt binds the same local port.
            saveStatusLocalPort(socket.getLocalPort());
            selectedTV.setOnline(true);

            // The listener list is walked while holding the singleton's monitor. Code that changes
            // the list should hold the same lock.
            synchronized (VSSuperTVCommunicator.getInstance()) {
                for (final ConnectionListener connectionListener : connectionListenerList) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectionListener.onConnectionEstablished();
                        }
                    });
                }
            }
            Util.logd(TAG, "Starting response handler");
            startResponseHandler();

        } catch (final UnknownHostException e) {
            Util.logd(TAG, "Host is unknown");
            synchronized (VSSuperTVCommunicator.getInstance()) {
                for (final ConnectionListener connectionListener : connectionListenerList) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectionListener.onConnectionProblemOccured(0);
                        }
                    });
                }
            }
            e.printStackTrace();

        } catch (final IOException e) {
            Util.logd(TAG, "Could not connect to " + serverAddress + " with port " + serverPort);
            synchronized (VSSuperTVCommunicator.getInstance()) {
                for (final ConnectionListener connectionListener : connectionListenerList) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectionListener.onConnectionProblemOccured(0);
                        }
                    });
                }
            }
            e.printStackTrace();
        }
    }
}
