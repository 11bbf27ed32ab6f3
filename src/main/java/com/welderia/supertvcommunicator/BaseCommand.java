package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

/**
 * Base class for every command that can be sent to the TV.
 * 
 */
public abstract class BaseCommand {
	// ===========================================================
	// Fields
	// ===========================================================

	protected String command;
	/**
	 * The handler is bound to the main looper, so any runnable posted through it runs on the UI
	 * thread.
	 */
	protected Handler uiThreadHandler = new Handler(Looper.getMainLooper());
	protected Runnable failureRunnable;
	/**
	 * Timeout in milliseconds: 15 × 1000 = 15 seconds.
	 */
	protected int defaultTimeout = 15 * 1000;

	// ===========================================================
	// overriden methods
	// ===========================================================

	@Override
	public String toString() {
		// This returns null until buildCommandBody has run for commands whose body is built at
		// send time.
		return getCommand();
	}

	// ===========================================================
	// Public Methods
	// ===========================================================
	boolean disposeMessage() {
		// This needs VSSuperTVCommunicator.selectedTV to be set; the check reads it without a null
		// test.
		return !VSSuperTVCommunicator.selectedTV.isOnline();
	}

	/**
	 * Sends the command to the selected TV. {@link StatusCode}s are returned via the callback functions of the commands, 
	 * such as onFailure(StatusCode status). StatusCodes mean that the command has been successfully sent 
	 * or sending the command has failed. StatusCodes do not mean that the command has been succesfully processed by 
	 * the TV.
	 * 
	 * Nothing is sent if the selected TV is offline.
	 */
	public void sendToTV() {
		
		if (disposeMessage())
			return;
		// Holding the waitingCommands lock makes build, queue and send one step for each command.
		// Two commands cannot interleave, and each is queued before it is sent.
		Object lock = VSSuperTVCommunicator.waitingCommands;

		synchronized (lock) {
			buildCommandBody();
			queueCommand();
			sendCommand();
		}

	}

	public enum StatusCode {
		VS_STATUS_TIMEOUT, VS_STATUS_ERROR
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	abstract String getCommand();

	/**
	 * Sends the processed command body. After preparing body of the request,
	 * sendCommand method is called.
	 */
	abstract void sendCommand();

	/**
	 * Processes command and creates body of the request. Body of the request
	 * can be set by override this method from implementations. If body of the
	 * request is set at the constructor method, there is no need to override
	 * this method.
	 */
	void buildCommandBody() {
	};

	/**
	 * Queues the request before it is sent.
	 */
	abstract void queueCommand();

	/**
	 * This method will be called if the command is processed successfully. 
	 */
	public void onSuccess() {
	}

	/**
	 * Callback method that is used for delivering StatusCode errors. If 
	 * StatusCode#VS_STATUS_TIMEOUT occurs, TV might not receive the request or TV might 
	 * not send the response. If StatusCode#VS_STATUS_ERROR occurs, error has been 
	 * occurred while processing the request in VSSuperTVCommunicator.
	 */
	public abstract void onFailure(StatusCode status);

}
