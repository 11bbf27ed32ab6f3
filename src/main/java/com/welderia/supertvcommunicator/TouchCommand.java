/*
 * Sends a touch at (x, y) with a button code, expecting no TV reply. buildCommandBody formats it
 * through the shared command builder, and sendCommand passes the stored body to the shared sender.
 */
package com.welderia.supertvcommunicator;

public abstract class TouchCommand extends UnresponsiveCommand{

	private int x;
	private int y;
	private int button;
	private String sendTouchCommand;
	
	public TouchCommand(int x, int y, int button) {
		this.x = x;
		this.y = y;
		this.button = button;
	}

	@Override
	String getCommand() {
		return sendTouchCommand; 
	}

	@Override
	void buildCommandBody() {
		sendTouchCommand = VSSuperTVCommunicator.commandBuilder.buildSendTouchBody(x, y, button);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendSendTouchCommand(this, getCommand());
	}
}
