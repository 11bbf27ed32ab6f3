/*
 * Holds two portal flags set from text values, plus the portal connection state, which starts as
 * NOT_CONNECTED.
 */
package com.welderia.parser;

public class PortalConfig {

	static final String TAG_ISVESTEKPORTAL = "IsVestekPortal";
	static final String TAG_ISSEARCHACTIVE = "IsSearchActive";
	private boolean portalEnable;
	private boolean portalSearchEnable;
	public PortalConfigStatus connectionStatus = PortalConfigStatus.NOT_CONNECTED;


	public boolean isPortalEnable() {
		return portalEnable;
	}

	/**
	 * Only "False", in any case, gives false; any other text, even "" or "0", gives true, and null
	 * throws NullPointerException.
	 */
	public void setPortalEnable(String portalEnable) {
		if(portalEnable.equalsIgnoreCase("False"))
			this.portalEnable = false;
		else 
			this.portalEnable = true;
	}

	public boolean isPortalSearchEnable() {
		return portalSearchEnable;
	}

	public void setPortalSearchEnable(String portalSearchEnable) {
		if(portalSearchEnable.equalsIgnoreCase("False"))
			this.portalSearchEnable = false;
		else 
			this.portalSearchEnable = true;
	}

	public enum PortalConfigStatus{
		NOT_CONNECTED,
		CONNECTED;
	}
}
