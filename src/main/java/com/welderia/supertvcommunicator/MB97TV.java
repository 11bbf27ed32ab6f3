package com.welderia.supertvcommunicator;

/**
 * Generic class for MB97 series Smart TVs
 *
 */
public class MB97TV extends MB100TV {
	
	/**
	 * Version information of the TV.
	 */
	public static final String VERSION = "MB97";
	
	/** Constructor */
	public MB97TV(){
		super("1");
		version = VERSION;
		setDialVersion("1");
	}
	
	@Override
	public String getVersion() {
		return version;
	}
	
	@Override
	public String getRtspPort() {
		// The port is the same for every MB97 TV and is returned as a string.
		return "5555";
	}

	@Override
	public boolean isRtspOverHttp() {
		// Streams use plain RTSP, not RTSP carried over HTTP.
		return false;
	}
}
