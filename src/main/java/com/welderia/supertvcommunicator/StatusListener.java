package com.welderia.supertvcommunicator;

/**
 * Listener for the status messages the selected TV pushes.
 */
public interface StatusListener {
	/**
	 * Each method answers one kind of message that the selected TV pushes.
	 */
	void onKeyboardStatusReceived(TV.KeyboardState keyboardState);

	void onChannelListChanged();

	void onOpenBrowserStateChanged(boolean isOpen);

	void onTVShutDown();

	void onRecordingListChanged();

	void onReminderListChanged();

	void onPortalStateChanged(boolean isOpen);

	void onFollowMeTVStopped();
}
