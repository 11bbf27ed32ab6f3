package com.welderia.supertvcommunicator;

/**
 * Keyboard support of MB100 series Smart TVs: the printable characters.
 */
public class MB100KeyboardSupport extends MB90KeyboardSupport {

	/**
	 * @return true if the code is in one of the Arabic blocks of Unicode
	 */
	public static boolean isPartOfArabic(int code) {
		// Covers Arabic, Arabic Supplement, and Presentation Forms A and B. All bounds are
		// inclusive.
		return (code >= 0x0600 && code <= 0x06FF) || (code >= 0x0750 && code <= 0x077F)
				|| (code >= 0xFB50 && code <= 0xFDFF) || (code >= 0xFE70 && code <= 0xFEFF);
	}
}
