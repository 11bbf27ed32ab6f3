package com.milatia.core.listener;

/**
 * Called when loading the active channel list ends, with success or failure.
 */
public interface MainCoreListener {

    /**
     * @param isSuccess is true, if channel list load is successful and otherwise false
     */
    void onActiveChannelListLoaded(boolean isSuccess);
}
