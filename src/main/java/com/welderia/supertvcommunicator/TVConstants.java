/*
 * Holds string markers for asynchronous status messages from the TV, either as plain key:value
 * forms where the trailing digit gives the state, or as MB100 forms written as XML-like tags.
 */
package com.welderia.supertvcommunicator;

class TVConstants {

    /**
     * This entry and the follow-TV device entry hold only a key with no value suffix, unlike the
     * key:value entries around them.
     */
    public static final String TV_ASYNC_STATUS_RESPONSE_TV_STATE = "tv_state";
    public static final String TV_ASYNC_STATUS_RESPONSE_TV_SHUTDOWN = "tv_status:0";
    public static final String TV_ASYNC_STATUS_RESPONSE_PORTAL_CLOSED = "tv_portal_status:0";
    public static final String TV_ASYNC_STATUS_RESPONSE_PORTAL_OPENED = "tv_portal_status:1";
    public static final String TV_ASYNC_STATUS_RESPONSE_KEYBOARD_OPEN_0 = "keyboard_open_status:0";
    public static final String TV_ASYNC_STATUS_RESPONSE_KEYBOARD_OPEN_1 = "keyboard_open_status:1";
    public static final String TV_ASYNC_STATUS_RESPONSE_KEYBOARD_OPEN_2 = "keyboard_open_status:2";
    public static final String TV_ASYNC_STATUS_RESPONSE_IS_FOLLOW_TV_DEVICE_CONNECTED = "is_follow_tv_device_connected";
    public static final String TV_ASYNC_STATUS_RESPONSE_OPEN_BROWSER_CLOSED = "open_browser_status:0";
    public static final String TV_ASYNC_STATUS_RESPONSE_OPEN_BROWSER_OPENED = "open_browser_status:1";
    public static final String TV_ASYNC_STATUS_RESPONSE_TIMESHIFT_STARTED = "timeshift_started_status:0";
    /**
     * This prefix and the timer and record prefixes stop before the attribute value, so they can
     * match only the start of a message, not a whole one.
     */
    public static final String MB100_TV_ASYNC_STATUS_TV_STATE_PREFIX = "<tv_state value=";
    public static final String MB100_TV_ASYNC_STATUS_OPEN_BROWSER_CLOSED = "<open_browser_status value='0'/>";
    public static final String MB100_TV_ASYNC_STATUS_OPEN_BROWSER_OPENED = "<open_browser_status value='1'/>";
    public static final String MB100_TV_ASYNC_STATUS_CHANNEL_LIST_CHANGED = "<channel_list_changed/>";
    public static final String MB100_TV_ASYNC_STATUS_REMINDER_UPDATE = "<timer id=";
    public static final String MB100_TV_ASYNC_STATUS_RECORD_UPDATE = "<record id=";
    public static final String TV_ASYNC_STATUS_RESPONSE_STATUS_BROWSER_OPEN = "browser://open";

    /**
     * Private path on device external storage for a channel list text file.
     */
    private static final String WRITE_LOCATION = "/sdcard/channel_list.txt";
}
