/*
 * Network helpers: choosing and caching a listening port, detecting an emulator by reflection, and
 * finding the interface address that matches the Wi-Fi IP. getWifiInetAddress relies on
 * byteArrayToInt to turn each interface address into an int it can compare with the value Wi-Fi
 * reports.
 */
package com.welderia.http;

import android.net.wifi.WifiManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

public class Util {

	/**
	 * Computed once at class initialization; false whenever android.os.Build cannot be read.
	 */
	public static final boolean ANDROID_EMULATOR = Util.isAndroidEmulator();
	private static int portNumber = -1;


	/**
	 * Binding port 0 lets the OS pick a free port. The number is kept after the socket closes, so
	 * every later call returns that same port without checking that it is still free.
	 */
	public static int getFreePortNumber() {
		if (portNumber != -1)
			return portNumber;

		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(0);
			portNumber = serverSocket.getLocalPort();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return portNumber;
	}


	private static boolean isAndroidEmulator() {
		boolean emulator = false;

		try {
			ClassLoader classLoader = Thread.currentThread()
					.getContextClassLoader();
			Class<?> clazz = classLoader.loadClass("android.os.Build");
			Field fingerPrintField = clazz.getField("PRODUCT");

			String product = (String) fingerPrintField.get(null);
			if ("google_sdk".equals(product) || "sdk".equals(product)) {
				emulator = true;
			}
		} catch (Exception e) {
			
		}

		return emulator;
	}

	
	public static void initLogging() {

	}

	/**
	 * Reads four bytes big-endian from offset, and masking with 0xFF stops sign extension:
	 * {0xC0,0xA8,0x01,0x05} gives 0xC0A80105. The bytes FF FF FF FF also give -1.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		if (b == null || b.length - offset < 4)
			return -1;

		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;
		}

		return value;
	}


	public static InetAddress getWifiInetAddress(WifiManager wifiManager) {
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return null;
		}

		int ip = wifiManager.getConnectionInfo().getIpAddress();

		// The address may be reported in either byte order, so match both
		int reversedIp = Integer.reverseBytes(ip);

		while (interfaces.hasMoreElements()) {
			NetworkInterface iface = interfaces.nextElement();

			Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();

			while (inetAddresses.hasMoreElements()) {
				InetAddress inetAddress = inetAddresses.nextElement();

				// IPv6 addresses have 16 bytes, so only their first four are compared.
				int inetAddressValue = byteArrayToInt(inetAddress.getAddress(),
						0);

				if (inetAddressValue == ip || inetAddressValue == reversedIp)
					return inetAddress;

			}
		}

		return null;
	}

}
