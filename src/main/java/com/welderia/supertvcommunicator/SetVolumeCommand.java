package com.welderia.supertvcommunicator;

/**
 * Class to send SetVolume command
 */
public abstract class SetVolumeCommand extends UnresponsiveCommand {

    private String setVolumeCommand;
    private int volumeLevel;
    /**
     * Sends SetVolume command to connected TV
     * @param volumeLevel the volume level to be set
     */
    public SetVolumeCommand(int volumeLevel){
        // Stored as given; no range check is made here.
        this.volumeLevel=volumeLevel;
    }

    @Override
    String getCommand(){
        // Null until buildCommandBody has run.
        return setVolumeCommand;
    }

    @Override
    void buildCommandBody() {
        setVolumeCommand= VSSuperTVCommunicator.commandBuilder.buildSetVolumeBody(volumeLevel);
    }

    @Override
    void sendCommand() {
        // Only the built body is sent; unlike SetChannelCommand, the raw value is not passed on.
        VSSuperTVCommunicator.commandSender.sendSetVolumeCommand(this,getCommand());
    }
}
