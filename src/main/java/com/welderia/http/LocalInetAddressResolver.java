package com.welderia.http;

import java.net.InetAddress;

/**
 * Tells the address of this device on the local network.
 */
public interface LocalInetAddressResolver {

    /**
     * The address of this device on the local network.
     */
    InetAddress getLocalInetAddress();
}
