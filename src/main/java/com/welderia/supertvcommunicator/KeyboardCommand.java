/*
 * Sends a keyboard command for the code given to the constructor. buildCommandBody turns that code
 * into a body through commandBuilder, and sendCommand passes the body with this object to
 * commandSender.
 */
package com.welderia.supertvcommunicator;

public abstract class KeyboardCommand extends UnresponsiveCommand{
	/**
	 * Null until buildCommandBody runs, so build must come before sendCommand.
	 */
	private String keyboardCommand;
	private String commandCode;
	
	public KeyboardCommand(String commandCode){
		this.commandCode = commandCode;
	}
	
	@Override
	String getCommand() {
		return keyboardCommand;
	}

	@Override
	void buildCommandBody() {
		keyboardCommand = VSSuperTVCommunicator.commandBuilder
				.buildKeyboardCommandBody(commandCode);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendKeyboardCommand(
				this, getCommand());

	}
}
