/*
 * Asks the TV for its volume. The body comes from the shared commandBuilder and is sent with this
 * object through commandSender, and responseParser turns the reply into an object that becomes an
 * int for the callback.
 */
package com.welderia.supertvcommunicator;

public abstract class GetVolumeCommand extends ResponsiveCommand {
	/**
	 * Null until buildCommandBody runs, so build must come before sendCommand.
	 */
	private String getVolumeCommand;
	
	public GetVolumeCommand(){
		
	}
	
	@Override
	String getCommand() {
		return getVolumeCommand;
	}

	@Override
	void buildCommandBody() {
		getVolumeCommand = VSSuperTVCommunicator.commandBuilder.buildGetVolumeBody();
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendGetVolumeCommand(this, getCommand());
	}

	@Override
	Object processResponseFromTV(String responseStr) {
		return VSSuperTVCommunicator.responseParser.parseGetVolumeResponse(responseStr);
	}
	
	@Override
	void onGenericResponseReady(Object parsedResponse){
		// Goes through toString, so a parsed value of "25" or Integer 25 both give 25. A null
		// value throws NullPointerException, and text such as "25%" throws NumberFormatException.
		onResponseReady(Integer.parseInt(parsedResponse.toString()));
	}
	
	public abstract void onResponseReady(int volume);
}
