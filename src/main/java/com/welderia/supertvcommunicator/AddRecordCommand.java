/*
 * Asks the TV to record a programme on a channel at a timed slot and passes the TV's reply to a
 * subclass. The constructor only stores the channel, title and timed object. When the base class
 * sendToTV runs, it calls buildCommandBody, queueCommand and sendCommand in that order while
 * holding the waiting-command lock. The body comes from the shared command builder and goes to the
 * shared command sender. The reply text is turned by the shared response parser into a String for
 * onResponseReady.
 */
package com.welderia.supertvcommunicator;

/**
 * Class that is used for adding a new record.
 */
public abstract class AddRecordCommand extends ResponsiveCommand {
	// ===========================================================
	// Constants
	// ===========================================================

	public static final String TV_RETURN_RECORD_ERROR = "80003000";
	/**
	 * Record reply codes share the 80003 prefix and reminder codes the 80044 prefix, with the
	 * final digits giving the outcome, as in 80003009 and 80044009 for success.
	 */
	public static final String TV_RETURN_RECORD_INVALID_PARAMETER = "80003001";
	public static final String TV_RETURN_RECORD_TIME_ERROR = "80003002";
	public static final String TV_RETURN_RECORD_CHANNEL_NOT_EXIST = "80003003";
	public static final String TV_RETURN_ADD_OR_DELETE_RECORD_SUCCES = "80003009";
	public static final String TV_RETURN_GENERIC_ERROR = "-10000";
	public static final String TV_RETURN_INTERNAL_ERROR = "-1000";
	public static final String TV_RETURN_ADD_OR_DELETE_REMINDER_SUCCES = "80044009";
	public static final String TV_RETURN_RECORD_USB_NO_SPACE = "80003010";
	public static final String TV_RETURN_RECORD_USB_NEEDS_FORMAT = "80003011";
	public static final String TV_RETURN_RECORD_MAX_TIME_EXCEEDED = "80003012";
	public static final String TV_RETURN_RECORD_ALREADY_SET = "80003013";
	public static final String TV_RETURN_RECORD_CANNOT_ADDED = "80003014";
	public static final String TV_RETURN_RECORD_CONFLICTING = "80003015";
	public static final String TV_RETURN_REMINDER_ERROR = "80044000";
	public static final String TV_RETURN_REMINDER_INVALID_PARAMETER = "80044001";
	public static final String TV_RETURN_REMINDER_TIME_ERROR = "80044002";
	public static final String TV_RETURN_REMINDER_CHANNEL_NOT_EXIST = "80044003";
	public static final String TV_RETURN_REMINDER_MAX_NUMBER_OF_TIMER_REACHED = "80044010";
	public static final String TV_RETURN_REMINDER_CONFLICTING = "80044011";

	// ===========================================================
	// Fields
	// ===========================================================

	private VSChannelFromTV channel;
	private VSTimedObject timedObject;
	private String programTitle;
	/**
	 * Null until buildCommandBody runs, so getCommand, and toString in the base class, return null
	 * for a command that has not been sent.
	 */
	private String addRecordCommand;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Creates a new AddRecordCommand with the given details.
	 */
	public AddRecordCommand(VSChannelFromTV channel, String programTitle,
			VSTimedObject timedObject) {
		super();
		this.channel = channel;
		this.timedObject = timedObject;
		this.programTitle = programTitle;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	String getCommand() {
		return addRecordCommand;
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	void buildCommandBody() {
		// Runs inside sendToTV before sendCommand, so the body exists by the time sendCommand
		// reads getCommand.
		addRecordCommand = VSSuperTVCommunicator.commandBuilder
				.buildAddRecordBody(channel, programTitle, timedObject);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendAddRecordCommand(this,
				getCommand());
	}

	@Override
	Object processResponseFromTV(String responseFromTV) {
		// The returned object is what onGenericResponseReady later receives.
		return VSSuperTVCommunicator.responseParser
				.parseAddRecordResponse(responseFromTV);
	}

	@Override
	void onGenericResponseReady(Object responseObject) {
		// The cast requires the parser to return a String; any other type raises
		// ClassCastException here.
		onResponseReady((String) responseObject);
	}

	/**
	 * Receives the parsed reply, which can be compared with the TV_RETURN codes above.
	 */
	public abstract void onResponseReady(String response);

}
