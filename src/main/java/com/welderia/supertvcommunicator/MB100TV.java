/*
 * Describes the MB100 television variant. The constructor wires MB100 implementations of the
 * command sender, command builder, keyboard, mouse, connection and response-parsing helpers into
 * the inherited TV fields, and saveTV writes the TV's properties to the app's default
 * SharedPreferences.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MB100TV extends TV {

	public static final String VERSION = "MB100";
	
	private final String TAG = getClass().getSimpleName();
	/**
	 * Preference key under which saveTV stores the apps URL; protected static so other code in the
	 * package uses the same key.
	 */
	protected static final String KEY_APPS_URL = "SAVED_TV_APPS_URL";
	
	private String appsUrl = null;

	/**
	 * Only the exact string "2.0" selects the v2 sender and builder; any other value gets the
	 * original pair, and version must be non-null. The stored version field is always VERSION, not
	 * the argument.
	 */
	public MB100TV(String version) {
		if (version.equals("2.0")) {
			commandSender = new MB100v2CommandSender();
			commandBuilder = new MB100v2CommandBuilder();
		} else {
			commandSender = new MB100CommandSender();
			commandBuilder = new MB100CommandBuilder();
		}
		keyboardSupport = new MB100KeyboardSupport();
		mouseSupport = new MB100MouseSupport();
		connectionHandler = new MB100ConnectionHandler();
		tvResponseParser = new MB100TVResponseParser();
		this.version = VERSION;
	}
	
    public String getVersion() {
        return version;
    }

	public void saveTV(Context context) {
		Log.d(TAG, "saveTV");

		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = defaultPreferences.edit();
		
		edit.putString("SAVED_TV_VERSION", getVersion());
		
		edit.putString("tvAddress", getMacAddress());
		edit.putString("verificationPIN", getVerificationKey());
		edit.putString("SAVED_TV_NAME", getName());
		edit.putString("SAVED_TV_IP_ADDRESS", getIpAddress());
		edit.putBoolean("SAVED_TV_IS_3D_ACTIVE", is3DActive());
		edit.putInt("SAVED_TV_SOFTWARE_VERSION_CODE", getSoftwareVersionCode());
		// OPERA is stored as 1 and any other browser type as 0.
		edit.putInt("SAVED_TV_BROWSER_TYPE", (getBrowserType() == BrowserType.OPERA ? 1 : 0));
		edit.putString(MB100TV.KEY_APPS_URL, getAppsUrl());

		edit.putString("SAVED_DIAL_VERSION", getDialVersion());
		
		edit.putBoolean("SAVED_ALEXA_ENABLED", getAlexaEnabled());
		edit.putString("SAVED_MODEL_NAME", getModelName());
		edit.putString("SAVED_QUI_UI", getQuiUI());

		// commit() writes synchronously on the calling thread, so the values are persisted when
		// saveTV returns.
		edit.commit();
	}

	public String getAppsUrl() {
		return appsUrl;
	}

	public void setAppsUrl(String appsUrl) {
		this.appsUrl = appsUrl;
	}

	@Override
	public String getRtspPort() {
		return "8554";
	}

	@Override
	public boolean isRtspOverHttp() {
		return true;
	}

	@Override
	public boolean isMilaTiaCompatible () {
		return true;
	}

	@Override
	public boolean supportsMultipleConnections() {
		return true;
	}
}
