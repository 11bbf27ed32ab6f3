/*
 * Starts every stand-in on 127.0.0.1: the servers (guide, demo list, portal, images, social) on 18096,
 * the port the settings use, and the stand-in TV (HTTP on 8095, SSDP on 1900) with its DLNA renderer
 * (on 49152). The app is pointed at them by the settings in the README.
 */
package standin;

public class StandIns {
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer().start(18096);
		StandInTV tv = new StandInTV().start(8095, true).startRenderer(49152);
		System.out.println("stand-in servers at " + server.baseUrl() + ", stand-in TV at " + tv.baseUrl() + "dd.xml");
		Thread.currentThread().join();
	}
}
