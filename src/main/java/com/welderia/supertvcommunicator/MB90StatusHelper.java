/*
 * Recognizes unsolicited status messages from the TV by matching their text, updates the selected
 * TV's state, and posts a callback for each registered status listener to the UI thread handler.
 * processTVStatus returns true when it consumes a message, so the response reader does not treat
 * that message as a reply to a pending command. All the work runs while holding the communicator
 * instance's lock, the same lock taken when connection listeners are notified.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

/**
 * Status message parser class for MB90 Smart Tvs
 *
 */
class MB90StatusHelper extends VSSuperTVCommunicator {

	/**
	 * Checks run in order and the first match returns. The first two ignore case, while the rest
	 * use compareTo == 0, which is exact, case-sensitive equality.
	 */
	public boolean processTVStatus(String message) {
		synchronized (getInstance()) {
			// This query from the TV is answered by sending SetFollowTVDeviceStatusCommand(true).
			// Its response and failure callbacks are empty, so the outcome is ignored.
			if (message.equalsIgnoreCase("is_follow_tv_device_connected")) {
				SetFollowTVDeviceStatusCommand followTVCommand = new SetFollowTVDeviceStatusCommand(true) {

					@Override
					public void onResponseReady(String response) {}

					@Override
					public void onFailure(StatusCode statusCode) {}
				};

				followTVCommand.sendToTV();

				return true;
			}
			if (message.regionMatches(true, 0, "tv_state", 0, 8)) {
				// "tv_state" is 8 characters, so substring(9) also drops one separator character
				// after it. For example, "tv_state:20" yields "20", which maps to PORTAL.
				String content = message.substring(9);
				selectedTV.setTvState(getTVStateFromString(content));
				return true;
			}
			if (message.compareTo("keyboard_open_status:1") == 0) {
				selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_WIDGET);
				// When the listener list is null, the TV's keyboard state is still updated but no
				// one is notified. Each listener gets its own posted Runnable, so callbacks run on
				// the UI thread after this method has returned.
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {
						uiThreadHandler.post(new Runnable() {
							
							@Override
							public void run() {
								statusListener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_WIDGET);
								
							}
						});						
					}
				}
				return true;
			}
			if (message.compareTo("keyboard_open_status:2") == 0) {
				selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_HTML);
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_HTML);

							}
						});
					}
				}
				return true;
			}
			if (message.compareTo("keyboard_open_status:0") == 0) {
				selectedTV.setKeyboardStatus(TV.KeyboardState.CLOSED);
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onKeyboardStatusReceived(TV.KeyboardState.CLOSED);

							}
						});
					}
				}
				return true;
			}
			// setOnline(false) runs right away while the shutdown callbacks are only posted, so
			// listeners see the TV already offline when they run.
			if (message.compareTo("tv_status:0") == 0) {
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onTVShutDown();
							}
						});
					}
				}
				selectedTV.setOnline(false);
				return true;
			}
			// Only listeners are told that follow-TV stopped; no TV field is changed here.
			if (message.compareTo("timeshift_started_status:0") == 0) {
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onFollowMeTVStopped();
							}
						});
					}
				}
				return true;
			}
			if (message.compareTo("open_browser_status:0") == 0) {
				selectedTV.setOpenBrowserState(TV.OpenBrowserState.CLOSED);
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onOpenBrowserStateChanged(false);
							}
						});
					}
				}
				return true;
			}
			if (message.compareTo("open_browser_status:1") == 0) {
				selectedTV.setOpenBrowserState(TV.OpenBrowserState.OPEN);
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onOpenBrowserStateChanged(true);
							}
						});
					}
				}
				return true;
			}
			// Portal status changes only notify listeners and do not update any field of the
			// selected TV here.
			if (message.compareTo("tv_portal_status:0") == 0) {
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onPortalStateChanged(false);
							}
						});
					}
				}
				return true;
			}
			if (message.compareTo("tv_portal_status:1") == 0) {
				if (statusListenerList != null) {
					for (final StatusListener statusListener : statusListenerList) {

						uiThreadHandler.post(new Runnable() {

							@Override
							public void run() {
								statusListener.onPortalStateChanged(true);
							}
						});
					}
				}
				return true;
			}
			// Returning false lets the reader hand the line to the oldest waiting command.
			return false;
		}
	}

	/**
	 * Maps the state code text to a TVState. A null or empty string returns null, "9", "12", "15"
	 * and "20" map to their states, and any other code, such as "7", returns DEFAULT.
	 */
	private TV.TVState getTVStateFromString(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		if (key.equals("9")) {
			return TV.TVState.EPG;
		}

		if (key.equals("12")) {
			return TV.TVState.MEDIA_BROWSER;
		}

		if (key.equals("15")) {
			return TV.TVState.TELETEXT;
		}

		if (key.equals("20")) {
			return TV.TVState.PORTAL;
		}

		return TV.TVState.DEFAULT;
	}
}
