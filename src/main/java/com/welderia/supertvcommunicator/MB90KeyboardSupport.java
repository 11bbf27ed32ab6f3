package com.welderia.supertvcommunicator;

/**
 * Keyboard support of MB90 series Smart TVs: the printable characters.
 */
public class MB90KeyboardSupport implements KeyboardSupport {

	@Override
	public boolean supportsUnicode(int unicode, TV.KeyboardType keyboardType) {
		// Accepts any assigned code point except control characters, whatever the keyboard type.
		return Character.isDefined(unicode) && !Character.isISOControl(unicode);
	}
}
