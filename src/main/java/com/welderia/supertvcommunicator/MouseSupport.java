package com.welderia.supertvcommunicator;

/**
 * Interface to specify unique functions for each touch tv's
 * */
interface MouseSupport{
	
	/**
	 * Implementations return one of these values from getTouchOKButtonCode.
	 */
	public static final int MB100_OK_BUTTON_CODE = 1;
	public static final int MB90_OK_BUTTON_CODE = 0;
	
	public int getTouchOKButtonCode();
}
