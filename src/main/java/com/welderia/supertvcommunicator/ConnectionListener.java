package com.welderia.supertvcommunicator;

/**
 * Callbacks from ConnectionEstablisher arrive on the UI thread; reason is 0 there.
 */
public interface ConnectionListener {
    public void onConnectionEstablished();
    public void onConnectionProblemOccured(int reason);
    public void onTouchpadConnectionEstablished();


}
