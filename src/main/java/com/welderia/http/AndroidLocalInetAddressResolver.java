/*
 * Supplies the local address for the HTTP side by passing the stored WifiManager to
 * Util.getWifiInetAddress, so the address is taken from the Wi-Fi interface.
 */
package com.welderia.http;

import android.net.wifi.WifiManager;

import java.net.InetAddress;

/**
 * Picks up the wifi network interface InetAddress.
 */
public class AndroidLocalInetAddressResolver implements
        LocalInetAddressResolver {

    protected final WifiManager wifiManager;

    public AndroidLocalInetAddressResolver(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    @Override
    public InetAddress getLocalInetAddress() {
        return Util.getWifiInetAddress(getWifiManager());
    }
}
