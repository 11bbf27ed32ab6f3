/*
 * Callback invoked once a Twitter login has completed.
 */
package com.milatia.core.listener;

public interface OnTwitterLoggedInListener {

    public void onTwitterLoggedIn();

}
