/*
 * Callback invoked when the window for sending a tweet opens.
 */
package com.milatia.core.listener;

public interface TwitterTweetListener {

    public void onSendTweetWindowOpened();

}
