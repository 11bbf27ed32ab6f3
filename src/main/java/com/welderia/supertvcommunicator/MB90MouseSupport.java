package com.welderia.supertvcommunicator;

/**
 * Mouse support class for MB90 Smart TVs
 *
 */
public class MB90MouseSupport implements MouseSupport {

	@Override
	public int getTouchOKButtonCode() {
		// Fixed at 0 for every MB90 TV, with no lookup.
		return 0;
	}
}
