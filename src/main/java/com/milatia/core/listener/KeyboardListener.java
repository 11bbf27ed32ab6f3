/*
 * Requests to open or close a keyboard, optionally forcing the close.
 */
package com.milatia.core.listener;

public interface KeyboardListener {
	
	public void openKeyboard();
	public void closeKeyboard(boolean forceClose);

}
