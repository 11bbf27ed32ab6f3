/*
 * Keeps the websocket connection that MB100ConnectionHandler opens for TVs whose DIAL version is
 * not 2.0, and turns its events into connection callbacks and status updates. run creates a
 * WebSocketClient for the given address with no-cache headers, publishes it in
 * VSSuperTVCommunicator.webSocketClient and starts connecting. All later work happens in the
 * listener callbacks. A connect marks the selected TV online and announces the connection, text
 * messages go to an MB100StatusHelper, and disconnects and errors both report a problem with code
 * 0. Every listener notification is posted to the main thread.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MB100ResponseHandler implements Runnable {
    private final String TAG = this.getClass().getSimpleName();
    private WebSocketClient client;
    private String websocketUrl;
    private MB100StatusHelper statusHelper;
    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    public MB100ResponseHandler (String websocketUrlParam){
        websocketUrl = websocketUrlParam;
        // A new helper is made for each handler instance, so each connection gets its own.
        statusHelper = new MB100StatusHelper();
    }

    @Override
    public void run() {
        // These headers are sent on the websocket handshake request, asking that no cached
        // response be used.
        List<BasicNameValuePair> extraHeaders = Arrays.asList(
                new BasicNameValuePair("Pragma", "no-cache"),
                new BasicNameValuePair("Cache-Control", "no-cache")
        );

        client = new WebSocketClient(URI.create(websocketUrl), new WebSocketClient.Listener() {
            @Override public void onConnect() {
                Log.d(TAG, "Websocket Connected!");
                // The online flag is set before the listeners are posted, so by the time
                // onConnectionEstablished runs on the main thread the TV already reports online.
                VSSuperTVCommunicator.selectedTV.setOnline(true);
                uiThreadHandler.post(new Runnable(){
                    @Override public void run() {
                        synchronized (VSSuperTVCommunicator.getInstance()) {
                            for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                connectionListener.onConnectionEstablished();
                            }
                        }
                    }
                });

            }

            @Override public void onMessage(String message) {
                Log.d(TAG, String.format("Websocket Got string message! %s", message));
                // processTVStatus returns true when it handled the text as a status message; any
                // other text is only logged and dropped.
                if(statusHelper.processTVStatus(message))
                    Util.logd(TAG, "The message from TV is a status message.");
                else
                    Util.logd(TAG, "The message from TV is undefined so it is not handled.");
            }

            @Override public void onMessage(byte[] data) {
                // Binary frames are only logged; %s on a byte array prints its type and hash, not
                // its contents.
                Log.d(TAG, String.format("Websocket Got binary message! %s", data));
            }

            @Override public void onDisconnect(int code, String reason) {
                Log.d(TAG, String.format("Websocket Disconnected! Code: %d Reason: %s", code, reason));
                synchronized (VSSuperTVCommunicator.getInstance())
                {
                    // A disconnect is reported with the same code 0 as an error or a failed link
                    // lookup, so listeners cannot tell these cases apart by code.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                connectionListener.onConnectionProblemOccured(0);
                            }
                        }
                    });
                }

            }

            @Override public void onError(Exception error) {
                Log.e(TAG, "Websocket Error!", error);
                uiThreadHandler.post(new Runnable(){
                    @Override public void run() {
                        synchronized (VSSuperTVCommunicator.getInstance()) {
                            for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                connectionListener.onConnectionProblemOccured(0);
                            }
                        }
                    }
                });
            }

        }, extraHeaders);
        // The client is stored globally before connect, so other parts of the library can reach it
        // once it is connecting; a later run replaces it.
        VSSuperTVCommunicator.webSocketClient = client;
        client.connect();
    }
}
