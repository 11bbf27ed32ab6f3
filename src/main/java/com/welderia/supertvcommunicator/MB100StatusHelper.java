/*
 * Interprets one unsolicited status message from the TV. The text is trimmed and tested against a
 * fixed sequence of known forms, and the first match updates the shared selectedTV, notifies every
 * registered StatusListener, or both. All matching and state changes happen while holding the
 * monitor of the VSSuperTVCommunicator singleton. Listener callbacks are posted to uiThreadHandler
 * and run later on that handler's thread, outside the lock. The static getTVStateFromString is
 * also used by MB100TVResponseParser to turn a state name into a TV.TVState.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

public class MB100StatusHelper extends VSSuperTVCommunicator{

    /**
     * Returns true when a branch below matched and false otherwise; receivedMessage must be
     * non-null because trim is called on it. Branches are tested in order and only the first match
     * acts, so any message containing "<tv_state value=" is treated as a state update. The
     * exact-match branches use compareTo(...) == 0, which is plain string equality, so extra text
     * around those messages makes them fall through.
     */
    public boolean processTVStatus(String receivedMessage) {
       synchronized (VSSuperTVCommunicator.getInstance()) {
           // Trimming first lets messages with surrounding whitespace or line endings still match
           // the exact-equality branches.
           receivedMessage = receivedMessage.trim();
            // Index 17 is the length of "<tv_state value='" (16 characters plus the opening
            // quote), so the name runs from just after that quote to the last quote; this relies
            // on the tag starting the trimmed message. For "<tv_state value='EPG'/>" the substring
            // is "EPG", which maps to TV.TVState.EPG.
            if (receivedMessage.contains("<tv_state value=")) {

                /** Set the TV state
                 */
                //<tv_state value='...'/>
                String tmpTVStateString = receivedMessage.substring(17, receivedMessage.lastIndexOf("'"));
                // setting the TV state
                selectedTV.setTvState(getTVStateFromString(tmpTVStateString));
                // Unlike most branches, a state change posts no listener notification; only
                // selectedTV is updated.
                return true;
            }
            else if (receivedMessage.compareTo("keyboard_open_status:1") == 0) {
                // keyboard_open_status values 1, 2 and 0 map to OPEN_WIDGET, OPEN_HTML and CLOSED;
                // each branch stores the state on selectedTV before notifying listeners with the
                // same value.
                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_WIDGET);
                if (VSSuperTVCommunicator.statusListenerList != null) {
                    // The post is skipped when statusListenerList is null at this point; the list
                    // is read again inside run(), on the handler's thread, when the callbacks
                    // fire.
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_WIDGET);
                            }
                        }
                    });
                }
                return true;
            } else if (receivedMessage.compareTo("keyboard_open_status:2") == 0) {
                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_HTML);
                if (VSSuperTVCommunicator.statusListenerList != null) {

                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_HTML);
                            }
                        }
                    });
                }
                return true;
            }
            else if (receivedMessage.compareTo("keyboard_open_status:0") == 0) {
                selectedTV.setKeyboardStatus(TV.KeyboardState.CLOSED);
                if (VSSuperTVCommunicator.statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onKeyboardStatusReceived(TV.KeyboardState.CLOSED);
                            }
                        }
                    });
                }
                return true;
            }
            else if (receivedMessage.compareTo("tv_status:0") == 0) {
                // setOnline(false) runs at once under the lock, while onTVShutDown runs whenever
                // the posted Runnable executes.
                if (VSSuperTVCommunicator.statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onTVShutDown();
                            }
                        }
                    });
                }
                selectedTV.setOnline(false);
                return true;
            }
            else if (receivedMessage.compareTo("timeshift_started_status:0") == 0) {
                // Only notifies listeners; no field of selectedTV changes for this message.
                if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onFollowMeTVStopped();
                            }
                        }
                    });
                return true;
            }
            else if (receivedMessage.compareTo("<open_browser_status value='0'/>") == 0) {
                // open_browser_status values 0 and 1 set the OpenBrowserState to CLOSED or OPEN
                // and pass false or true to onOpenBrowserStateChanged.
                selectedTV.setOpenBrowserState(TV.OpenBrowserState.CLOSED);
                if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onOpenBrowserStateChanged(false);
                            }
                        }
                    });
                return true;
            }
            else if (receivedMessage.compareTo("<open_browser_status value='1'/>") == 0) {
                selectedTV.setOpenBrowserState(TV.OpenBrowserState.OPEN);
                if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onOpenBrowserStateChanged(true);
                            }
                        }
                    });
               return true;
            }
            else if (receivedMessage.compareTo("tv_portal_status:0") == 0) {
                if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onPortalStateChanged(false);
                            }
                        }
                    });
                return true;
            }
            else if (receivedMessage.compareTo("tv_portal_status:1") == 0) {
                selectedTV.setTvState(TV.TVState.PORTAL);
                if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onPortalStateChanged(true);
                            }
                        }
                    });
                return true;
            }
            else if (receivedMessage.contains("<record id=")) {
                if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onRecordingListChanged();
                            }
                        }
                    });
                return true;
            }
            else if (receivedMessage.contains("<timer id=")) {
                if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onReminderListChanged();
                            }
                        }
                    });
                return true;
            }
            else if (receivedMessage.contains("<channel_list_changed/>")) {
               if (VSSuperTVCommunicator.statusListenerList != null)
                    uiThreadHandler.post(new Runnable() {
                        public void run() {
                            for (StatusListener listener : VSSuperTVCommunicator.statusListenerList) {
                                listener.onChannelListChanged();
                            }
                        }
                    });
                return true;
            }
        }
        // Reached when no branch matched; selectedTV and listeners are left untouched.
        return false;
    }

    /**
     * Null or empty gives null; MEDIA_BROWSER, EPG and BACKLIGHT_OFF map to same-named constants;
     * STANDBY maps to ACTIVESTNDBY; every other value, including OTHER and unknown names, gives
     * DEFAULT. Matching is case-sensitive, so "epg" yields DEFAULT.
     */
    public static TV.TVState getTVStateFromString(String tmpTVStateString) {
       if (TextUtils.isEmpty(tmpTVStateString)) {
            return null;
        } else if (tmpTVStateString.equals("MEDIA_BROWSER")) {
           return TV.TVState.MEDIA_BROWSER;
        } else if (tmpTVStateString.equals("EPG")) {
           return TV.TVState.EPG;
        } else if (tmpTVStateString.equals("BACKLIGHT_OFF")) {
           return TV.TVState.BACKLIGHT_OFF;
        } else if (tmpTVStateString.equals("STANDBY")) {
           return TV.TVState.ACTIVESTNDBY;
        } else if (tmpTVStateString.equals("OTHER")) {
           return TV.TVState.DEFAULT;
        } else if (tmpTVStateString.equals("(null)")) {  // mb100 may return (null)
           return TV.TVState.DEFAULT;
        } else {
           return TV.TVState.DEFAULT;
        }
    }
}
