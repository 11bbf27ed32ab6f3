package com.welderia.supertvcommunicator;

/**
 * This class represents an abstract command for which no response from TV is awaited.
 */
public abstract class UnresponsiveCommand extends BaseCommand{

	/**
	 * Final, so no subclass can make itself queued.
	 */
	@Override
	final void queueCommand() {
		/*
		 * UnresponsiveCommands do not wait for a response from TV, so they are not queued.
		 */
	}

}
