/*
 * Callbacks the renderer controller raises when transport actions succeed, when playback-state or
 * volume events arrive, or when a volume reading is received.
 */
package com.welderia.vsdlna;

public interface VSRendererControllerListener extends VSControlPointListener {
    void playActionPerformed();

    void pauseActionPerformed();

    void stopActionPerformed();

    void seekActionPerformed();

    void setAVTransportActionPerformed();

    void getPositionInfoActionPerformed();

    void volumeChanged();

    void muteActionPerformed();

    void transitioningState();

    void currentVolumeReceived(int volume);
}
