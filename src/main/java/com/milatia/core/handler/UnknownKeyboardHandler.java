/*
 * Fallback handler that forwards delete presses and typed characters to the TV but ignores return
 * and close; its keyboard type is null.
 */
package com.milatia.core.handler;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.TV;

public class UnknownKeyboardHandler extends KeyboardBaseHandler {
	public UnknownKeyboardHandler() {
		lengthLimit = 1000;
    }

	@Override
	public void handleDeleteKey() {
		(new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_BACKSPACE")) {
			public void onFailure(BaseCommand.StatusCode statusCode)
			{
			}
		}).sendToTV();
	}


	@Override
	public void sendMessageToTV(CharSequence s) {
		// Sends the newest character's decimal code, and s must be non-empty; a buffer ending in
		// 'A' sends "65", while one of 1000 characters sends nothing.
		char c = s.charAt(s.length() - 1);
		
		boolean supportsChar = tvCommunicator.getTV().supportsUnicode(c, getKeyboardType());
		
		if(supportsChar && s.length() < lengthLimit)
		{
			(new KeyboardCommand(Integer.toString((int)c)){
				public void onFailure(BaseCommand.StatusCode statusCode)
				{
				}
			}).sendToTV();
		}
	}
	
	@Override
	public void handleReturnKey() {
	}


	@Override
	public void handleClosed() {
	}


	@Override
	public TV.KeyboardType getKeyboardType() {
		return null;
	}


}
