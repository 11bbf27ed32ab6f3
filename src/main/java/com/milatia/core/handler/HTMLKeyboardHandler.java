/*
 * Forwards phone keyboard input to the TV as keyboard commands for the HTML keyboard type. Each
 * command has an empty onFailure, so send failures are silently dropped. keyboardStatus is 1 after
 * construction and is cleared by return. handleClosed sends BUTTON_RED only while the status is
 * still 1.
 */
package com.milatia.core.handler;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;

public class HTMLKeyboardHandler extends KeyboardBaseHandler {

	public HTMLKeyboardHandler(){
		// sendMessageToTV requires length strictly below this, so at most 139 characters get
		// through.
		lengthLimit = 140;

		// Only ACCESS browsers get these four mapped commands, sent in this order during
		// construction before any typed input.
		if(tvCommunicator.getTV().getBrowserType() == TV.BrowserType.ACCESS) {
			(new KeyboardCommand(mapper.getValueForMessage("BUTTON_1")) {
				public void onFailure(BaseCommand.StatusCode statusCode)
				{
				}
			}).sendToTV();
			(new KeyboardCommand(mapper.getValueForMessage("BUTTON_RED")) {
				public void onFailure(BaseCommand.StatusCode statusCode)
				{
				}
			}).sendToTV();
			(new KeyboardCommand(mapper.getValueForMessage("BUTTON_2")) {
				public void onFailure(BaseCommand.StatusCode statusCode)
				{
				}
			}).sendToTV();
			(new KeyboardCommand(mapper.getValueForMessage("BUTTON_GREEN")) {
				public void onFailure(BaseCommand.StatusCode statusCode)
				{
				}
			}).sendToTV();
		}
		keyboardStatus = 1;
	}


	@Override
	public void handleReturnKey() {
		// Cleared before the new-line command is sent, so a later handleClosed sends nothing.
		keyboardStatus = 0;
		(new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_NEW_LINE")){
			public void onFailure(BaseCommand.StatusCode statusCode)
			{
			}
		}).sendToTV();
	}


	@Override
	public void handleDeleteKey() {
		(new KeyboardCommand(mapper.getValueForMessage("BUTTON_GREEN")){
			public void onFailure(BaseCommand.StatusCode statusCode)
			{
			}
		}).sendToTV();
	}


	@Override
	public void sendMessageToTV(CharSequence s) {
		// Only the newest character is sent, so s must be non-empty or charAt(-1) throws; s = "hi"
		// sends "105", the code of 'i'.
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
	public void handleClosed() {
		System.out.println("HANDLE_CLOSED");
		if(keyboardStatus == 1) {
			(new RemoteCommand("BUTTON_RED") {
				public void onFailure(BaseCommand.StatusCode statusCode) {
				}
			}).sendToTV();
		}
	}


	@Override
	public TV.KeyboardType getKeyboardType() {
		return TV.KeyboardType.HTML;
	}


}
