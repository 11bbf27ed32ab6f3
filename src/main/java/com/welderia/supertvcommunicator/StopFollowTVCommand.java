/*
 * Builds the stop follow-TV command body through the shared static command builder and passes it,
 * with this command, to the shared sender without awaiting a reply.
 */
package com.welderia.supertvcommunicator;

/**
 * Class to send StopFollowTV command
 */
public abstract class StopFollowTVCommand extends UnresponsiveCommand {

    private String stopFollowTVCommand;

    @Override
    String getCommand(){
        return stopFollowTVCommand;
    }

    @Override
    void buildCommandBody() {
        stopFollowTVCommand= VSSuperTVCommunicator.commandBuilder.buildStopFollowTVBody();
    }

    @Override
    void sendCommand() {
        // The command string stays null until buildCommandBody has run, so that call must come
        // first.
        VSSuperTVCommunicator.commandSender.sendStopFollowTVCommand(this,getCommand());

    }
}
