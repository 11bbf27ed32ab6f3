package com.welderia.vsdlna;

/**
 * Listener of the renderer's transport state: waiting, stopped, playing, paused, buffering.
 */
public interface VSRendererStatusListener {

    /**
     * The state comes as a plain string, not a typed value.
     */
    void statusChanged(String status);
}
