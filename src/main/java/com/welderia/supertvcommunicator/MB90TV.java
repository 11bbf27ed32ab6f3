/*
 * Models an MB90 series TV. The constructor installs the MB90 keyboard, mouse, connection, sender,
 * parser and builder objects and sets the version string. The class adds a command port and a
 * status port, both starting at 0, and the status port is the one MB90ConnectionHandler connects
 * to. saveTV writes the TV's identity, settings and both ports to the default shared preferences.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Generic class for MB90 series Smart TVs
 *
 */
public class MB90TV extends TV {
	
	/**
	 * These are the preference keys under which saveTV stores the status port and the command
	 * port.
	 */
	protected static final String KEY_STATUS_PORT = "SAVED_TV_STATUS_PORT";
	protected static final String KEY_PORT = "SAVED_TV_PORT";

	/**
	 * Version information of the TV.
	 */
	public static final String VERSION = "MB90";
	
	
	/**
	 * Port address for communication
	 */
	private int port = 0;
	
	/**
	 * Status port address, used to retrieve status messages
	 */
	private int statusPort = 0;
	
	/** Constructor */
	public MB90TV(){
		super();
		
		keyboardSupport = new MB90KeyboardSupport();
		mouseSupport = new MB90MouseSupport();
		connectionHandler = new MB90ConnectionHandler();
		commandSender = new MB90CommandSender();
		tvResponseParser = new MB90TVResponseParser();
		commandBuilder = new MB90CommandBuilder();
		version = VERSION;
	}
	
	@Override
	public String getVersion() {
		return version;
	}
	
	@Override
	public void saveTV(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SAVED_TV_VERSION", getVersion());
		editor.putString("tvAddress", getMacAddress());
		editor.putString("verificationPIN", getVerificationKey());
		editor.putString("SAVED_TV_NAME", getName());
		editor.putString("SAVED_TV_IP_ADDRESS", getIpAddress());
		editor.putBoolean("SAVED_TV_IS_3D_ACTIVE", is3DActive());
		editor.putInt("SAVED_TV_SOFTWARE_VERSION_CODE", getSoftwareVersionCode());
		// The browser type is stored as an int: 1 for OPERA and 0 for any other type.
		editor.putInt("SAVED_TV_BROWSER_TYPE", getBrowserType() == BrowserType.OPERA ? 1 : 0);
		editor.putInt(KEY_STATUS_PORT, getStatusPort());
		editor.putInt(KEY_PORT, getPort());
		// commit writes synchronously and blocks the calling thread until the preferences are
		// stored.
		editor.commit();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getStatusPort() {
		return statusPort;
	}

	public void setStatusPort(int statusPort) {
		this.statusPort = statusPort;
	}

	@Override
	public boolean isMilaTiaCompatible() {
		return true;
	}

	@Override
	public boolean supportsMultipleConnections() {
		return false;
	}
}
