package com.welderia.supertvcommunicator;

/**
 * Tells which characters the keyboards of a TV accept.
 */
interface KeyboardSupport {

	/**
	 * unicode is a code point. keyboardType lets a TV answer differently for each keyboard.
	 */
	public boolean supportsUnicode(int unicode, TV.KeyboardType keyboardType);
}
