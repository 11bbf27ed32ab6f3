package com.welderia.vsdlna;

/**
 * Listener of a media server's transport state.
 */
public interface VSServerStatusListener {

    /**
     * Same shape as the renderer's listener: the state as a plain string.
     */
    void statusChanged(String status);
}
