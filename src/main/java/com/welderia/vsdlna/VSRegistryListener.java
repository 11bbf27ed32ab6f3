/*
 * Bridges the jUPnP registry to a VSControlPointListener by turning each remote or local device
 * add or remove into a VSDevice wrapper and calling the listener's deviceAdded or deviceRemoved.
 * Discovery start, discovery failure and update events are ignored, and the shutdown callbacks
 * only print to standard output.
 */
package com.welderia.vsdlna;

import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * Listens to registry changes and forwards device add/remove changes
 * to the current control point listener.
 */
public class VSRegistryListener extends DefaultRegistryListener {

    /**
     * May be null, in which case every add and remove event is dropped after any logging.
     */
    private VSControlPointListener currentListener;

    public VSRegistryListener(VSControlPointListener currentListener) {
        this.currentListener = currentListener;
    }

    /**
     * Left empty, so discovery progress and failures never reach the listener.
     */
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        System.out.println("Remote Device Added-before if");
        if (this.currentListener != null) {
            // A new wrapper is built per event, so the wrapper passed on removal is a different
            // object from the one passed on addition.
            VSDevice vsDevice = new VSDevice(device);
            this.currentListener.deviceAdded(vsDevice);
            System.out.println("Remote Device Added");
        }
    }

    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        if (this.currentListener != null) {
            VSDevice vsDevice = new VSDevice(device);
            this.currentListener.deviceRemoved(vsDevice);
            System.out.println("Remote Device Removed");
        }
    }

    /**
     * Updates are not forwarded; the listener sees only additions and removals.
     */
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
    }

    /**
     * Local devices take the same path as remote ones, so the listener gets no hint of which kind
     * a device is.
     */
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        System.out.println("Local Device Added-before if");
        if (this.currentListener != null) {
            VSDevice vsDevice = new VSDevice(device);
            this.currentListener.deviceAdded(vsDevice);
            System.out.println("Local Device Added");
        }
    }

    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        if (this.currentListener != null) {
            VSDevice vsDevice = new VSDevice(device);
            this.currentListener.deviceRemoved(vsDevice);
            System.out.println("Local Device Removed");
        }
    }

    /**
     * Only logs; nothing is passed to the listener at shutdown.
     */
    public void beforeShutdown(Registry registry) {
    	System.out.println("Registry Kapaniyor...");
    	
    }

    public void afterShutdown() {
        System.out.println("Registry Kapandi!!");
    }

}
