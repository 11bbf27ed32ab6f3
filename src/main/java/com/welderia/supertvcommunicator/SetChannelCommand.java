package com.welderia.supertvcommunicator;

/**
 * Class to send SetChannel command
 */
public abstract class SetChannelCommand extends UnresponsiveCommand {

    private String setChannelCommand;
    private String channelNo;

    /**
     * Sends SetChannel command to connected TV
     * @param channelNo the channel number to be set
     */
    public SetChannelCommand(String channelNo){
        this.channelNo=channelNo;
    }

    @Override
    String getCommand(){
        // Null until buildCommandBody has run.
        return setChannelCommand;
    }

    @Override
    void buildCommandBody() {
        setChannelCommand= VSSuperTVCommunicator.commandBuilder.buildSetChannelBody(channelNo);
    }

    @Override
    void sendCommand() {
        // channelNo is passed again beside the built body, so the sender gets both the raw number
        // and the formatted command.
        VSSuperTVCommunicator.commandSender.sendSetChannelCommand(this,getCommand(),channelNo);
    }
}
