package com.welderia.supertvcommunicator;

public abstract class SetBrowserURLCommand extends ResponsiveCommand {
	
	private String url;
	private String setBrowserURLCommand;
	
	/**
	 * Sets provided URL address as TV's browser URL.
	 * 
	 * @param url URL address to be set as TV's browser URL
	 * 
	 * */
	public SetBrowserURLCommand(String url) {
		this.url = url;
		// A 60000 ms (60 s) timeout replaces the default. The same value is passed to the sender
		// in sendCommand.
		defaultTimeout = 60000;		
	}
	
	/**
	 * The TV reports status as these string codes. Compare them with equals, not by numeric value.
	 */
	public static final String TV_RETURN_SETURL_LOAD_ERROR = "9876540";
	public static final String TV_RETURN_SETURL_OK = "9876549";
	public static final String TV_RETURN_SETURL_NOT_IN_PORTAL_MODE = "9876542";
	public static final String TV_RETURN_PLAYMEDIA_SUCCESS = "1876549";
	public static final String TV_RETURN_PLAYMEDIA_STARTED = "1876542";
	public static final String TV_RETURN_PLAYMEDIA_FAIL = "1876540";
	public static final String LOAD_STATUS_NETFLIX_RUNNING = "9876545";
	public static final String LOAD_STATUS_FLASH_APP_RUNNING = "9876543";
	public static final String LOAD_STATUS_SKYPE_RUNNING = "9876544";
	
	@Override
	String getCommand() {
		return setBrowserURLCommand;
	}
	
	@Override
	void buildCommandBody() {
		setBrowserURLCommand = VSSuperTVCommunicator.commandBuilder.buildSetBrowserURLBody(url);
	}
	
	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendSetBrowserURLCommand(this, getCommand(), defaultTimeout); 
		
	}

	@Override
	Object processResponseFromTV(String receivedString) {
		// The parser's result must be a String, because onGenericResponseReady casts it before
		// calling onResponseReady.
		return VSSuperTVCommunicator.responseParser.parseSetBrowserURLResponse(receivedString);
	}

	@Override
	void onGenericResponseReady(Object result) {
		// A non-String result throws ClassCastException here, on the UI thread.
		onResponseReady((String)result);	
	}


	/**
	 * Will be called as soon as TV responds to the action.
	 * 
	 * @param res
	 *              <ul><li>{@link SetBrowserURLCommand#TV_RETURN_SETURL_OK}: Given URL was set as TV's browser URL.</li>
	 *                  <li>{@link SetBrowserURLCommand#LOAD_STATUS_FLASH_APP_RUNNING}: A flash app is running</li>
	 *                  <li>{@link SetBrowserURLCommand#LOAD_STATUS_SKYPE_RUNNING}: Skype is running</li></ul>
	 * */
	public abstract void onResponseReady(String res);
	
	
}
