/*
 * Reports whether a channel's logo loaded, with that channel's id.
 */
package com.milatia.core.listener;

public interface LoadOperationListener {

    public void logoLoadCompleted(Boolean isSuccessful, String channelId);

}
