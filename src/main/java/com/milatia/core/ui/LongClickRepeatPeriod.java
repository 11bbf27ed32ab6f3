/*
 * Holds shared repeat periods for long clicks and long swipes. Mode 1 gives periods of 150, and
 * mode 0 gives periods of 600. getInstance creates the instance lazily, and every constructor call
 * replaces the shared instance.
 */
package com.milatia.core.ui;

public class LongClickRepeatPeriod {
	private static LongClickRepeatPeriod longClickRepeatPeriodInstance;
	final int OPEN_BROWSER_OPENNED = 1;
	final int OPEN_BROWSER_CLOSED = 0;
	
	int longSwipePeriod = 600;
	int longClickperiod = 600;
	int portalMode = OPEN_BROWSER_CLOSED;
	
	public LongClickRepeatPeriod() {
		longClickRepeatPeriodInstance = this;
	}

	public static LongClickRepeatPeriod getInstance() {
		if (longClickRepeatPeriodInstance == null)
			longClickRepeatPeriodInstance = new LongClickRepeatPeriod();
		return longClickRepeatPeriodInstance;
	}
	
	public int getPortalMode() {
		return portalMode;
	}

	/**
	 * Any value other than 0 or 1 is stored, but the previous periods are kept.
	 */
	public void setPortalMode(int portalMode) {
		this.portalMode = portalMode;
		if (portalMode == OPEN_BROWSER_OPENNED){
			longSwipePeriod = 150;
			longClickperiod = 150;
		}
		else if (portalMode == OPEN_BROWSER_CLOSED){
			longSwipePeriod = 600;
			longClickperiod = 600;
		}
	}

	public int getLongSwipePeriod() {
		return longSwipePeriod;
	}

	public int getLongClickperiod() {
		return longClickperiod;
	}

}
