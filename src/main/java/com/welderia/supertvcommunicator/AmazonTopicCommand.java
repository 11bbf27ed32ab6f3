package com.welderia.supertvcommunicator;

/**
 * Class that is used to send amazon topic name to TV
 */
public abstract class AmazonTopicCommand extends UnresponsiveCommand {
	// ===========================================================
	// Fields
	// ===========================================================

	private String amazonTopicCommand;

	private String amazonTopic;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Creates a new AmazonTopicCommand with the given details.
	 */

	public AmazonTopicCommand(String amazonTopic) {
		// Only the topic is stored here. The body is built when sendToTV runs.
		super();
		this.amazonTopic = amazonTopic;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	String getCommand() {
		return amazonTopicCommand;
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	void buildCommandBody() {
		// This runs under the waitingCommands lock, just before the command is queued and sent.
		amazonTopicCommand = VSSuperTVCommunicator.commandBuilder
				.buildAmazonTopicBody(amazonTopic);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendAmazonTopic(this, getCommand());
	}

}
