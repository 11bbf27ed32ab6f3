/*
 * Asks the TV to change a channel's number and name and hands back the TV's reply as a String. The
 * constructor stores the old and new values. sendToTV in the base class then builds the body
 * through the shared command builder, queues the command and passes it to the shared command
 * sender. The shared response parser converts the reply for onResponseReady.
 */
package com.welderia.supertvcommunicator;

/**
 * Class that is used for changing the channel information.
 */
public abstract class ChangeChannelInfoCommand extends ResponsiveCommand {
	// ===========================================================
	// Constants
	// ===========================================================

	public static final String TV_RETURN_CHANNEL_EDIT_NAME_CHANGED = "<channel_information_is_changed='1'/>";
	/**
	 * Each reply is a whole element string carrying a digit from 0 to 8. By the constant names, 1,
	 * 2 and 3 mean that the name, the number, or both were changed, while the other digits report
	 * why no change was made.
	 */
	public static final String TV_RETURN_CHANNEL_EDIT_NUMBER_CHANGED = "<channel_information_is_changed='2'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_NAME_NUMBER_CHANGED = "<channel_information_is_changed='3'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_NUMBER_EXIST = "<channel_information_is_changed='4'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_RESERVED_NUMBER = "<channel_information_is_changed='5'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_MAX_CHANNEL_NUMBER_PASSED = "<channel_information_is_changed='6'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_IS_NOT_ALLOWED = "<channel_information_is_changed='7'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_INVALID_PARAMETER = "<channel_information_is_changed='0'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_UNSUCCESSFUL = "<channel_information_is_changed='8'/>";

	// ===========================================================
	// Fields
	// ===========================================================

	private int oldRsn;
	/**
	 * Rsn values are plain ints with no range check here; whatever is given goes to the builder
	 * unchanged.
	 */
	private int newRsn;
	private String oldName;
	private String newName;
	/**
	 * Null until buildCommandBody runs, so getCommand returns null for an unsent command.
	 */
	private String changeChannelInfoCommand;

	// ===========================================================
	// Constructors
	// ===========================================================
	/**
	 * Constructs a new ChangeChannelInfoCommand with the given details.
	 * 
	 * @param oldRsn
	 * @param oldName
	 * @param newRsn
	 * @param newName
	 */
	public ChangeChannelInfoCommand(int oldRsn, String oldName, int newRsn,
			String newName) {
		// The parameter order is old number, old name, new number, new name, so mixing the two int
		// or the two String arguments still compiles.
		super();
		this.oldRsn = oldRsn;
		this.oldName = oldName;
		this.newRsn = newRsn;
		this.newName = newName;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	String getCommand() {
		return changeChannelInfoCommand;
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	void buildCommandBody() {
		// The builder receives the four values in the same order the constructor takes them.
		changeChannelInfoCommand = VSSuperTVCommunicator.commandBuilder
				.buildChangeChannelInfoCommandBody(oldRsn, oldName, newRsn,
						newName);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendChangeChannelInfoCommand(this,
				getCommand());
	}

	@Override
	Object processResponseFromTV(String responseFromTV) {
		// The parsed result is later cast to String in onGenericResponseReady.
		return VSSuperTVCommunicator.responseParser
				.parseChangeChannelInfoCommand(responseFromTV);
	}

	@Override
	void onGenericResponseReady(Object responseObject) {
		// Any result type other than String makes this cast throw ClassCastException.
		onResponseReady((String) responseObject);
	}

	/**
	 * Receives the parsed reply, which can be compared with the TV_RETURN_CHANNEL_EDIT strings
	 * above.
	 */
	public abstract void onResponseReady(String response);

}
