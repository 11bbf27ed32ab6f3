/*
 * Holds three integer identifiers, onID, tsID and sID, fixed at construction and printed as a
 * dash-joined key.
 */
package com.welderia.vsgracenoteparser;

public class VSDVBIDs {
	private int onID;
	private int sID;
	private int tsID;
	/**
	 * Arguments come in onID, tsID, sID order rather than field order, and toString uses that same
	 * order, so new VSDVBIDs(1, 2, 3) has sID 3 and prints "1-2-3".
	 */
	public VSDVBIDs(int onID, int tsID, int sID) {
		super();
		this.onID = onID;
		this.sID = sID;
		this.tsID = tsID;
	}
	public int getOnID() {
		return onID;
	}
	public int getsID() {
		return sID;
	}
	public int getTsID() {
		return tsID;
	}
	
	public String toString()
	{
		return onID + "-" + tsID + "-" + sID;
	}

}
