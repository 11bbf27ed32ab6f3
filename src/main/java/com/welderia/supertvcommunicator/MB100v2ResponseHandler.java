/*
 * When run, opens a websocket to the TV at the given URL and sorts its text messages into two
 * streams. Messages containing "<event>" have those tags removed and go to MB100StatusHelper as
 * status updates. Every other text message is stored in a static slot and wakes a thread blocked
 * in getResponseString, which is how command senders receive query replies. On connect the TV is
 * marked online; connect, disconnect and error each notify the registered ConnectionListeners on
 * the main thread. The client is published through VSSuperTVCommunicator.webSocketClient before
 * connecting.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MB100v2ResponseHandler implements Runnable {

    /**
     * Single slot shared by all instances: it holds at most one unread reply, and a second reply
     * arriving before the first is taken overwrites it.
     */
    private static String responseString;
    /**
     * Guards responseString and is the monitor waiting readers sleep on; the writer sets the slot
     * and notifies inside the same block, so a reply cannot slip in between a reader's null check
     * and its wait.
     */
    private static Object lock = new Object();
    private final String TAG = this.getClass().getSimpleName();
    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private WebSocketClient client;
    private String websocketUrl;
    private MB100StatusHelper statusHelper;

    public MB100v2ResponseHandler(String websocketUrl) {
        this.websocketUrl = websocketUrl;
        statusHelper = new MB100StatusHelper();
    }

    /**
     * Takes and clears the pending reply, waiting first only if none is there yet; a reply already
     * stored is returned at once, even if it arrived before the caller sent its request. Returns
     * null when the wait ends with no reply, and "responseNull" if the wait throws, for example on
     * interrupt. A timeout of 0 makes Object.wait block until notified, with no limit.
     */
    static String getResponseString(int timeout) {
        String result = "responseNull";
        Log.d("responseLock: ", "enter");
        synchronized (lock) {
            try {
                if (responseString == null)
                    lock.wait(timeout);
                result = responseString;
                // Clearing consumes the reply, so the next caller waits for a fresh message.
                responseString = null;
            } catch (Exception e) {
                Log.d("catch", e.toString());
            }
        }
        Log.d("responseLock: ", "exit");

        if (result == null)
            Log.d("response is: ", "null");
        else
            Log.d("response is: ", result);
        return result;
    }

    /**
     * Reads the slot without the lock and without clearing it.
     */
    static String getResponse() {
        return responseString;
    }

    @Override
    public void run() {
        // Sent with the websocket handshake to ask intermediaries not to serve cached responses.
        List<BasicNameValuePair> extraHeaders = Arrays.asList(
                new BasicNameValuePair("Pragma", "no-cache"),
                new BasicNameValuePair("Cache-Control", "no-cache")
        );

        client = new WebSocketClient(URI.create(websocketUrl), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                Log.d(TAG, "Websocket Connected!");
                // Set on the socket thread before the listener task is posted, so listeners
                // already see the TV as online.
                VSSuperTVCommunicator.selectedTV.setOnline(true);
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Holds the communicator's monitor while iterating the listener list on
                        // the main thread.
                        synchronized (VSSuperTVCommunicator.getInstance()) {
                            for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                connectionListener.onConnectionEstablished();
                            }
                        }
                    }
                });
            }

            @Override
            public void onMessage(String message) {
                Log.d(TAG, String.format("Websocket Got string message! %s", message));

                // A substring check: any message containing "<event>" anywhere counts as an event,
                // and every occurrence of both tags is removed before parsing.
                if (message.contains("<event>")) {
                    String processedMessage = message.replace("<event>", "").replace("</event>", "");
                    // processTVStatus returns whether the text was a recognised status; either way
                    // the message is never offered to waiting readers.
                    if (statusHelper.processTVStatus(processedMessage)) {
                        Util.logd(TAG, "The message from TV is a status message.");
                    } else {
                        Util.logd(TAG, "The message from TV is undefined so it is not handled.");
                    }
                } else {
                    // notify wakes one waiting reader; if none waits, the reply stays in the slot
                    // for the next getResponseString call.
                    synchronized (lock) {
                        responseString = message;
                        lock.notify();
                        Log.d("responseLock: ", "notified");
                    }
                }
            }

            @Override
            public void onMessage(byte[] data) {
                // Binary frames are only logged.
                Log.d(TAG, String.format("Websocket Got binary message! %s", data));
            }

            @Override
            public void onDisconnect(int code, String reason) {
                Log.d(TAG, String.format("Websocket Disconnected! Code: %d Reason: %s", code, reason));
                // Each listener gets onConnectionProblemOccured(0) later on the main thread.
                synchronized (VSSuperTVCommunicator.getInstance()) {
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

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "Websocket Error!", error);
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (VSSuperTVCommunicator.getInstance()) {
                            for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                connectionListener.onConnectionProblemOccured(0);
                            }
                        }
                    }
                });
            }
        }, extraHeaders);

        // Published before connect so other code can reach the client while the handshake is in
        // progress.
        VSSuperTVCommunicator.webSocketClient = client;
        client.connect();
    }
}
