/*
 * Static helpers for debug logging, a reflective Wi-Fi hotspot check, overwriting a text file on
 * external storage, fetching a URL body as XML-ready text, adding colons to a 12-character
 * hardware address, and finding the device's LAN address and its broadcast address. getIpAddress
 * picks an interface address, and getBroadcast then looks up the broadcast address of the
 * interface that owns that address. The I/O, network and reflection helpers catch their own
 * exceptions and signal failure by returning false or null; the file write only prints a message.
 */
package com.welderia.supertvcommunicator;

import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

class Util {

    /**
     * Fixed absolute path on external storage; every writeToFile call targets this one file.
     */
    private static final String WRITE_LOCATION = "/sdcard/channel_list.txt";
    /**
     * Compile-time switch read by logd; while it is true, every logd call reaches Log.d.
     */
    private static final boolean DEBUG = true;

    public static void logd(String tag, String log) {
        if (DEBUG) {
            Log.d(tag, log);
        }
    }

    /**
     * Searches only the methods declared by the manager's own runtime class for isWifiApEnabled
     * and returns its Boolean result. A reflective invocation error prints a trace and the search
     * continues. If there is no such method, or any other exception occurs, such as a null result
     * failing to unbox, the result is false.
     */
    @SuppressWarnings("unused")
    static public boolean isTetheringEnabled(WifiManager manager) {
        try {
            final Method[] methods = manager.getClass().getDeclaredMethods();
            for (final Method method : methods)
                if (method.getName().equals("isWifiApEnabled"))
                    try {
                        return (Boolean) method.invoke(manager);
                    } catch (final IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (final IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (final InvocationTargetException e) {
                        e.printStackTrace();
                    }
        } catch (final Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Write whatever string received to /sdcard/channel_list.txt
     */
    public static void writeToFile(String data) {
        try {
            File file = new File(WRITE_LOCATION);
            // createNewFile creates the file if it is absent, and the FileOutputStream opened
            // without append then truncates it, so each call replaces the previous content.
            file.createNewFile();

            FileOutputStream fileOutput = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(fileOutput);
            outputStreamWriter.append(data);
            outputStreamWriter.close();
            fileOutput.close();
        } catch (Exception e) {
            // Failures reach only standard output, and the caller cannot tell that the write did
            // not happen.
            System.out.println("Exception occured during write");
        }
    }

    /**
     * Returns the whole response body with each line ended by a newline and each ampersand turned
     * into &amp;, so a&b becomes a&amp;b. Any exception while connecting or reading makes it
     * return null.
     */
    public static String getStringFromURL(String url) {
        URL url1;
        try {
            url1 = new URL(url);
            HttpURLConnection connection =
                    (HttpURLConnection) url1.openConnection();
            connection.setDoOutput(true);
            // A read that stalls for 10000 ms (10 seconds) throws, which leads to the null return;
            // no connect timeout is set here.
            connection.setReadTimeout(10000);
            connection.connect();
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));

            StringBuilder sb = new StringBuilder();

            String line =
                    null;
            // readLine strips the line terminators, so one newline is added back per line, and a
            // body with CRLF line ends comes back with LF only.
            while ((line = reader.readLine()) != null) {

                sb.append(line + "\n");
            }

            // Escape ampersands so the result can be fed to the XML parser
            String res = sb.toString().replace("&", "&amp;");

            return res;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts a colon before indices 2, 4, 6, 8 and 10, so 001122334455 becomes 00:11:22:33:44:55.
     * Null, empty or any length other than 12 is returned unchanged.
     */
    static String addColonsToMadAddress(String bssid) {
        if (TextUtils.isEmpty(bssid) || bssid.length() != 12) {
            return bssid;
        }

        String res = "";
        for (int idx = 0; idx < bssid.length(); idx++) {
            char c = bssid.charAt(idx);
            if (idx != 0 && idx % 2 == 0 && idx != 11) {
                res += ":";
            }
            res += c;
        }
        System.out.println("NewMac = " + res);

        return res;
    }

    /**
     * Keeps a non-loopback address from an interface whose display name contains wlan0, eth0 or
     * ap0. A later match overwrites an earlier one, so the result is the last match in enumeration
     * order, which can be IPv4 or IPv6. Returns null if nothing matches or a SocketException
     * occurs.
     */
    public static InetAddress getIpAddress() {
        InetAddress inetAddress = null;

        try {
            for (Enumeration<NetworkInterface> en =
                    NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr =
                        networkInterface.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress2 = enumIpAddr.nextElement();
                    if (!inetAddress2.isLoopbackAddress()) {
                        if (networkInterface.getDisplayName().contains("wlan0")
                                || networkInterface.getDisplayName().contains(
                                        "eth0")
                                || networkInterface.getDisplayName().contains(
                                        "ap0")) {
                            inetAddress = inetAddress2;
                        }
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }

        return inetAddress;
    }

    /**
     * Returns the broadcast address of the last address on the owning interface that has one; IPv6
     * entries have none and are skipped. Any exception, such as no interface owning ipAddress,
     * gives null.
     */
    public static InetAddress getBroadcast(InetAddress ipAddress) {
        InetAddress broadcastAddress = null;

        try {
            NetworkInterface networkInterface =
                    NetworkInterface.getByInetAddress(ipAddress);
            List<InterfaceAddress> interfaceAddresses =
                    networkInterface.getInterfaceAddresses();
            Iterator<InterfaceAddress> interfaceAddressesIterator =
                    interfaceAddresses.iterator();

            while (interfaceAddressesIterator.hasNext()) {
                InterfaceAddress interfaceAddress =
                        interfaceAddressesIterator.next();
                if (interfaceAddress.getBroadcast() != null) {
                    broadcastAddress = interfaceAddress.getBroadcast();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return broadcastAddress;
    }

}
