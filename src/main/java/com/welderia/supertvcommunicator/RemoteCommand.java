/*
 * Represents one remote-control button press that expects no reply: it stores a button name, asks
 * the shared command builder to turn that name into a command string, and passes the string to the
 * shared sender. Before sending, disposeMessage looks at the current TV's dial version and online
 * state and sets wolFlag, which decides whether sendCommand transmits anything. The public string
 * constants name the buttons, and Mapper uses them as its keys.
 */
package com.welderia.supertvcommunicator;

public abstract class RemoteCommand extends UnresponsiveCommand {
	
	
	/**
	 * Key passed unchanged to the command builder; a name with no Mapper entry reaches the builder
	 * as is.
	 */
	private String buttonName;
	/**
	 * Built command string; null until buildCommandBody runs, so getCommand returns null before
	 * that.
	 */
	private String remoteCommand;
	/**
	 * Gate for sendCommand. It starts false, so a command whose disposeMessage has not yet run
	 * sends nothing.
	 */
	private boolean wolFlag;
	/**
	 * Each constant's value equals its own name, so a constant and the literal string are
	 * interchangeable as Mapper keys.
	 */
	public static final String BUTTON_HOME = "BUTTON_HOME";
	public static final String BUTTON_POWER = "BUTTON_POWER";
	public static final String BUTTON_POWER_NAV = "BUTTON_POWER_NAV";
	public static final String BUTTON_POWER_PLAYER = "BUTTON_POWER_PLAYER";
	public static final String BUTTON_POWER_PVM = "BUTTON_POWER_PVM";
	public static final String BUTTON_POWER_GES_NAV = "BUTTON_POWER_GES_NAV";
	public static final String BUTTON_POWER_GES_PLAYER = "BUTTON_POWER_GES_PLAYER";
	public static final String BUTTON_POWER_GES_PVM = "BUTTON_POWER_GES_PVM";
	public static final String BUTTON_RECORD = "BUTTON_RECORD";
	public static final String BUTTON_PLAY = "BUTTON_PLAY";
	public static final String BUTTON_PAUSE = "BUTTON_PAUSE";
	public static final String BUTTON_STOP = "BUTTON_STOP";
	public static final String BUTTON_PREVIOUS = "BUTTON_PREVIOUS";
	public static final String BUTTON_REWIND = "BUTTON_REWIND";
	public static final String BUTTON_FORWARD = "BUTTON_FORWARD";
	public static final String BUTTON_NEXT = "BUTTON_NEXT";
	public static final String BUTTON_SCREEN = "BUTTON_SCREEN";
	public static final String BUTTON_LANG = "BUTTON_LANG";
	public static final String BUTTON_SUBTITLE = "BUTTON_SUBTITLE";
	public static final String BUTTON_PRESETS = "BUTTON_PRESETS";
	public static final String BUTTON_EPG = "BUTTON_EPG";
	public static final String BUTTON_TEXT = "BUTTON_TEXT";
	public static final String BUTTON_FAV = "BUTTON_FAV";
	public static final String BUTTON_SLEEP = "BUTTON_SLEEP";
	public static final String BUTTON_0 = "BUTTON_0";
	public static final String BUTTON_1 = "BUTTON_1";
	public static final String BUTTON_2 = "BUTTON_2";
	public static final String BUTTON_3 = "BUTTON_3";
	public static final String BUTTON_4 = "BUTTON_4";
	public static final String BUTTON_5 = "BUTTON_5";
	public static final String BUTTON_6 = "BUTTON_6";
	public static final String BUTTON_7 = "BUTTON_7";
	public static final String BUTTON_8 = "BUTTON_8";
	public static final String BUTTON_9 = "BUTTON_9";
	public static final String BUTTON_MENU = "BUTTON_MENU";
	public static final String BUTTON_MUTE = "BUTTON_MUTE";
	public static final String BUTTON_UP = "BUTTON_UP";
	public static final String BUTTON_LEFT = "BUTTON_LEFT";
	public static final String BUTTON_OK = "BUTTON_OK";
	public static final String BUTTON_RIGHT = "BUTTON_RIGHT";
	public static final String BUTTON_DOWN = "BUTTON_DOWN";
	public static final String BUTTON_VOL_UP = "BUTTON_VOL_UP";
	public static final String BUTTON_VOL_DOWN = "BUTTON_VOL_DOWN";
	public static final String BUTTON_VOL_UP_2 = "BUTTON_VOL_UP_2";
	public static final String BUTTON_VOL_DOWN_2 = "BUTTON_VOL_DOWN_2";
	public static final String BUTTON_PROG_UP = "BUTTON_PROG_UP";
	public static final String BUTTON_PROG_DOWN = "BUTTON_PROG_DOWN";
	public static final String BUTTON_BACK = "BUTTON_BACK";
	public static final String BUTTON_EXIT = "BUTTON_EXIT";
	public static final String BUTTON_RED = "BUTTON_RED";
	public static final String BUTTON_GREEN = "BUTTON_GREEN";
	public static final String BUTTON_YELLOW = "BUTTON_YELLOW";
	public static final String BUTTON_BLUE = "BUTTON_BLUE";
	public static final String BUTTON_INFO = "BUTTON_INFO";
	public static final String BUTTON_MMEDIA = "BUTTON_MMEDIA";
	public static final String BUTTON_SOURCE = "BUTTON_SOURCE";
	public static final String BUTTON_SWAP = "BUTTON_SWAP";
	public static final String BUTTON_QMENU = "BUTTON_QMENU";
	public static final String BUTTON_3D = "BUTTON_3D";
	public static final String BUTTON_CHAN = "BUTTON_CHAN";
	
	/**
	 * Creates a new instance of RemoteCommand
	 * @param buttonName Should be set as keys stored in {@link Mapper}
	 * */
	public RemoteCommand(String buttonName) {
		this.buttonName = buttonName;
		
	}
	
	@Override
	String getCommand() {
		return remoteCommand;
	}
	
	@Override
	void buildCommandBody() {
		// Delegates to the shared builder, passing only the button name; the result replaces any
		// earlier body.
		remoteCommand = VSSuperTVCommunicator.commandBuilder.buildRemoteCommandBody(buttonName);		
	}
	
	@Override
	void sendCommand() {
		
		// Sends only when disposeMessage last set the flag to true; otherwise the call does
		// nothing and reports nothing.
		if( wolFlag){
			VSSuperTVCommunicator.commandSender.sendRemoteCommand(this, getCommand());
		}
		
		
	}

	@Override
	boolean disposeMessage() {
		boolean result = false;
		// Both values are read from the TV currently held by the communicator singleton, at the
		// moment this method runs.
		String dialVersion = VSSuperTVCommunicator.getInstance().getTV().getDialVersion();
		boolean online = VSSuperTVCommunicator.getInstance().getTV().isOnline();
		wolFlag = true;
		// The flag is cleared only when the dial version is exactly "2.0" and the TV is offline.
		// For example, "2.0" with online false blocks sending, while a null version or "1.0"
		// leaves the flag true.
		if(dialVersion!= null && dialVersion.equals("2.0") && !online){
			wolFlag = false;
			result = false;
		}
		
		// Returns false on both paths, so the return value does not depend on the TV's state; only
		// wolFlag does.
		return result;
	}

}
