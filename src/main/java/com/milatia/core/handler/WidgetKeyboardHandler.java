/*
 * Widget keyboard handler that forwards characters, delete and return to the TV as keyboard
 * commands, accepting at most 59 characters. keyboardStatus starts at 1 to mark the keyboard as
 * open. handleClosed sends BUTTON_BACK only while the status is 1.
 */
package com.milatia.core.handler;

import android.os.Handler;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class WidgetKeyboardHandler extends KeyboardBaseHandler {

	public WidgetKeyboardHandler(){
		lengthLimit = 60;
		keyboardStatus = 1;
	}

	@Override
	public void handleReturnKey() {
		System.out.println("handleReturnKey");
		(new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_NEW_LINE")){
			public void onFailure(BaseCommand.StatusCode statusCode) {
			}
		}).sendToTV();

		// On an MB100TV, handleClosed runs 150 ms after the new line and sends BUTTON_BACK while
		// the status is still 1, and only then is the status cleared. Other TVs clear the status
		// at once, so no back command follows.
		if(VSSuperTVCommunicator.getInstance().getTV() instanceof MB100TV){
			// new Handler() binds to the calling thread's Looper, so this must run on a Looper
			// thread such as the UI thread.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				 @Override
				 public void run() {
					 System.out.println("SENDING BACK");
					 handleClosed();
					 keyboardStatus = 0;
				 }
			}, 150);
			
		}else
			keyboardStatus = 0;
	}


	@Override
	public void handleDeleteKey() {
		(new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_BACKSPACE")){
			public void onFailure(BaseCommand.StatusCode statusCode)
			{
			}
		}).sendToTV();
	}


	@Override
	public void sendMessageToTV(CharSequence s) {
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
		if(keyboardStatus == 1) {
			(new RemoteCommand("BUTTON_BACK") {
				public void onFailure(BaseCommand.StatusCode statusCode) {
				}
			}).sendToTV();
		}
	}


	@Override
	public TV.KeyboardType getKeyboardType() {
		return TV.KeyboardType.WIDGET;
	}


}
