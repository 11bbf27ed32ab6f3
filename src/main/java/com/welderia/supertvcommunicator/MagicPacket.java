/*
 * Builds a Wake-on-LAN magic packet from a MAC string and sends it as one UDP datagram to the
 * given address and port. Broadcast is enabled on the socket so that a broadcast address works.
 */
package com.welderia.supertvcommunicator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Wake-on-LAN: six 0xFF bytes followed by the MAC address sixteen times, sent over UDP.
 */
class MagicPacket {

	static void send(String mac, String ip, int port) throws IOException {
		// Accepts colon- or dash-separated groups; each group must be hex, or Integer.parseInt
		// throws NumberFormatException.
		String[] hex = mac.split("[:-]");
		if (hex.length != 6) {
			throw new IOException("Invalid MAC address: " + mac);
		}
		// The packet is 102 bytes: 6 bytes of 0xFF, then 16 copies of the 6 MAC bytes, with (i -
		// 6) % 6 cycling through them.
		byte[] bytes = new byte[6 + 16 * 6];
		for (int i = 0; i < 6; i++) {
			bytes[i] = (byte) 0xff;
		}
		for (int i = 6; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
		}
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setBroadcast(true);
			socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port));
		} finally {
			socket.close();
		}
	}
}
