package com.welderia.supertvcommunicator;

/**
 * Class to send SetFollowTVDeviceStatus command
 */
public abstract class SetFollowTVDeviceStatusCommand extends ResponsiveCommand {

    private String setFollowTVDeviceStatusCommand;
    private boolean enable;

    /**
     * Sends SetFollowTVDeviceStatus command to connected TV
     * @param enable determines whether the followTV should be enabled or not
     */
    public SetFollowTVDeviceStatusCommand(boolean enable){
        this.enable= enable;
    }

    @Override
    String getCommand(){
        // Null until buildCommandBody has run.
        return setFollowTVDeviceStatusCommand;
    }

    @Override
    void buildCommandBody() {
        setFollowTVDeviceStatusCommand= VSSuperTVCommunicator.commandBuilder.buildSetFollowTVDeviceStatusBody(enable);
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendSetFollowTVDeviceStatusCommand(this,getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        // Whatever this returns reaches onGenericResponseReady, which casts it to String.
        return VSSuperTVCommunicator.responseParser.parseSetFollowTVDeviceStatusCommand(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        // A non-String parser result throws ClassCastException here; null passes through to
        // onResponseReady.
        onResponseReady((String) response);
    }

    /**
     * Callback function to determine the status after sending command
     * @param resp the status of followTV after sending the command
     */
    public abstract void onResponseReady(String resp);
}
