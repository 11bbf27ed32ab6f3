/*
 * Requests the TV's special portal apps by way of the shared VSSuperTVCommunicator helpers.
 * buildCommandBody stores a body from commandBuilder, and sendCommand passes this object and that
 * body to commandSender. A reply string goes through responseParser and then to the abstract
 * String callback.
 */
package com.welderia.supertvcommunicator;

public abstract class GetSpecialPortalAppsCommand extends ResponsiveCommand{
	/**
	 * Null until buildCommandBody runs, so sendCommand sends a null body if it is called first.
	 */
	private String getSpecialPortalAppsCommand;
	
	public GetSpecialPortalAppsCommand(){
		
	}
	
	@Override
	String getCommand() {
		return getSpecialPortalAppsCommand;
	}

	@Override
	void buildCommandBody() {
		getSpecialPortalAppsCommand = VSSuperTVCommunicator.commandBuilder.buildGetSpecialPortalAppsBody();
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendGetSpecialPortalAppsCommand(this, getCommand());
	}

	@Override
	Object processResponseFromTV(String responseStr) {
		return VSSuperTVCommunicator.responseParser.parseGetSpecialPortalAppsResponse(responseStr);
	}

	@Override
	void onGenericResponseReady(Object parsedResponse) {
		// The cast works only if parseGetSpecialPortalAppsResponse returned a String or null; any
		// other type throws ClassCastException here.
		onResponseReady((String)parsedResponse);
	}

	public abstract void onResponseReady(String specialApps); 
}
