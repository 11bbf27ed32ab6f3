/*
 * Opens the connection to the selected MB100 TV. On a background thread it works out the websocket
 * address, then runs a response handler on a separate single-thread executor. A TV whose DIAL
 * version is exactly 2.0 gets a fixed address on port 7681 and MB100v2ResponseHandler. Any other
 * version asks the TV for the link over HTTP and uses MB100ResponseHandler. When no address is
 * obtained, every registered connection listener is told of a problem with code 0 on the main
 * thread.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MB100ConnectionHandler extends GenericConnectionHandler {

    private final String TAG = this.getClass().getSimpleName();
    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts an async task which opens the connection to TV by getting a websocket address.
     */
    @Override
    void startConnection() {
        //The ws connection is opened with the format ws://IPADDRESS:PORT/

        //We go the ws client over async so we do not block the ui.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override public void run() {
                String webSocketAddress = null;
                if(VSSuperTVCommunicator.selectedTV.getDialVersion().equals("2.0"))
                    webSocketAddress = "ws://" + VSSuperTVCommunicator.selectedTV.getIpAddress() + ":7681/";
                else
                    webSocketAddress = HttpUtilities.sendHTTPGet(((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/getwebsocketlink");
                if(webSocketAddress!=null){
                    Log.d(TAG, "Obtained the websocket link. " + webSocketAddress );
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // The version is checked again to pick the handler that matches the address
                    // built above; both checks read the same selectedTV.
                    if(VSSuperTVCommunicator.selectedTV.getDialVersion().equals("2.0"))
                    executor.execute(new MB100v2ResponseHandler(webSocketAddress));
                    else
                        executor.execute(new MB100ResponseHandler(webSocketAddress));

                }
                else{
                    Log.d(TAG, "Websocket link could not be obtained");
                    uiThreadHandler.post(new Runnable(){
                        @Override public void run() {
                            // Listeners are iterated while holding the communicator singleton's
                            // lock, the same lock MB100ResponseHandler takes when it notifies
                            // them.
                            synchronized (VSSuperTVCommunicator.getInstance()) {
                                for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                    connectionListener.onConnectionProblemOccured(0);
                                }
                            }
                        }
                    });

                }
            }
        });

    }
}
