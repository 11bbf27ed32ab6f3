/*
 * Asks the TV for its state. The body comes from the shared commandBuilder, is sent through
 * commandSender along with this object, and the reply is parsed by responseParser into a
 * TV.TVState for the subclass callback.
 */
package com.welderia.supertvcommunicator;

public abstract class GetStateCommand extends ResponsiveCommand {
	/**
	 * Null until buildCommandBody runs, so build must come before sendCommand.
	 */
	private String getStateCommand;

	public GetStateCommand(){
	
	}
	
	@Override
	String getCommand() {
		return getStateCommand;
	}

	@Override
	void buildCommandBody() {
		getStateCommand = VSSuperTVCommunicator.commandBuilder.buildGetStateBody();
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendGetStateCommand(this, getCommand());
	}

	@Override
	Object processResponseFromTV(String responseStr) {
		return VSSuperTVCommunicator.responseParser.parseGetStateResponse(responseStr);
	}

	@Override
	void onGenericResponseReady(Object parsedResponse) {
		// A parsed object that is not a TV.TVState throws ClassCastException; null passes through
		// to the callback.
		onResponseReady((TV.TVState)parsedResponse);
	}
	
	public abstract void onResponseReady(TV.TVState state);
}
