package com.welderia.supertvcommunicator;

/**
 * The interface for TV detection process of VSSuperTVCommunicator
 */
public interface TVDetectionListener {

    /**
     * Can be called multiple times. Can return different TVs in each call.
     * @param tv the tv that is detected by explorer
     */
    public int onTVFound(TV tv);

    /**
     * Called when TV detection process fails or stops for some other reason
     * @param reason true if device stops detection
     */
    public void onTvDetectionStopped(boolean reason);

    /**
     * Called when TV detection process starts
     */
    public void onTvDetectionStarted();
}
