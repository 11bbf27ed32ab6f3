package com.milatia.core.handler;

import com.welderia.supertvcommunicator.TV;

/**
 * Ignores all input. getKeyboardType returns null, and it is passed on as is.
 */
public class NoneKeyboardHandler extends KeyboardBaseHandler {

	@Override
	public void handleReturnKey() {
		// no characters are accepted
	}

	@Override
	public void handleDeleteKey() {
		// no characters are accepted
	}

	@Override
	public void sendMessageToTV(CharSequence s) {
		// no characters are accepted
	}

	@Override
	public void handleClosed() {
		// no need
	}

	@Override
	public TV.KeyboardType getKeyboardType() {
		return null;
	}

}
