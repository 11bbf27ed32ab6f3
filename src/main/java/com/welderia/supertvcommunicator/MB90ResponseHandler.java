/*
 * Reads lines from the TV on the inherited input stream until the stream ends. Each line is first
 * offered to MB90StatusHelper as a status message; if it is not one, it goes to the oldest waiting
 * command, and otherwise it is logged as unhandled. On an I/O error whose message is not "Socket
 * closed", it tells the connection listeners on the UI thread and marks the TV offline. The
 * connection is ended whenever the loop exits.
 */
package com.welderia.supertvcommunicator;

import java.io.IOException;

/**
 * Response handler class for MB90 Smart TVs
 *
 */
class MB90ResponseHandler extends VSSuperTVCommunicator implements Runnable {
	/**
	 * tag for logging debug messages
	 */
	private static final String TAG = "ResponseHandler";
	
	/**
	 * Status message parser object
	 */
	private final MB90StatusHelper statusHelper = new MB90StatusHelper();

	/**
	 * Constructor
	 */
	public MB90ResponseHandler(){
	}
	
	@Override
	public void run() {
		try {
			String response;
			while ((response = in.readLine()) != null) {
				synchronized (waitingCommands) {
					Util.logd(TAG, "Received message from TV: " + response);
					boolean isMessageStatusChange = statusHelper.processTVStatus(response);
					if (isMessageStatusChange) {
						Util.logd(TAG, "The message from TV is a status message.");
					} else if (waitingCommands.size() > 0) {
						// Replies are matched first in, first out: the head of waitingCommands is
						// taken as the command this line answers, so the TV's replies must arrive
						// in the order the commands were queued.
						ResponsiveCommand lastCommand = waitingCommands.remove(0);
						Util.logd(TAG, "The message from TV is a response to the command: " + lastCommand);
						lastCommand.onTVResponded(response);
					} else {
						Util.logd(TAG, "The message from TV is not a status message, and the command queue was empty so this message is unhandled.");
					}
				}
			}
			
		} catch (IOException e) {
			Util.logd(TAG, "IOException occured");
			e.printStackTrace();
			// Report a connection problem unless the socket was closed.
			if (!e.getMessage().equalsIgnoreCase("Socket closed")) {
				synchronized (getInstance()) {
					for (final ConnectionListener connectionListener : connectionListenerList) {
						uiThreadHandler.post(new Runnable() {
							
							@Override
							public void run() {
								connectionListener.onConnectionProblemOccured(0);
							}
						});
					}
				}
				selectedTV.setOnline(false);
			}
			networkErrorOccured = true;
		} finally {
			Util.logd(TAG, "Ending connection");
			instance.endConnection();
		}
	}

}
