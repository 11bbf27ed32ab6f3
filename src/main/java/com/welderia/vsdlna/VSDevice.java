package com.welderia.vsdlna;

import org.jupnp.model.meta.Device;

/**
 * A UPnP device the registry reported (a renderer, a media server, or this app's own server).
 */
public class VSDevice {

    protected Device device;

    /**
     * Leaves device null for a subclass to set; getDevice returns null until then.
     */
    protected VSDevice() {
    }

    public VSDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
