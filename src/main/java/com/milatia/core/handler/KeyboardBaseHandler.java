/*
 * Shared base for keyboard handlers, which turn key events into TV commands through the
 * communicator and mapper singletons. Input is capped by lengthLimit, and keyboardStatus tracks
 * whether the keyboard is open.
 */
package com.milatia.core.handler;

import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public abstract class KeyboardBaseHandler {

	public abstract void handleReturnKey();
	public abstract void handleDeleteKey();
	public abstract void sendMessageToTV(CharSequence s);
	public abstract void handleClosed();
	public abstract TV.KeyboardType getKeyboardType();
	
	public int lengthLimit = 1000;
	protected int keyboardStatus;
	
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	protected Mapper mapper = Mapper.getInstance();
	
}
