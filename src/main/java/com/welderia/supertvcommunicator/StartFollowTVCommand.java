package com.welderia.supertvcommunicator;

/**
 * Class to send StartFollowTV command
 */
public abstract class StartFollowTVCommand extends ResponsiveCommand {

    private String startFollowTVCommand;

    @Override
    String getCommand(){
        // Null until buildCommandBody has run.
        return startFollowTVCommand;
    }

    @Override
    void buildCommandBody() {
        startFollowTVCommand= VSSuperTVCommunicator.commandBuilder.buildStartFollowTVBody();
    }

    @Override
    void sendCommand() {
        VSSuperTVCommunicator.commandSender.sendStartFollowTVCommand(this,getCommand());
    }

    @Override
    Object processResponseFromTV(String response) {
        return VSSuperTVCommunicator.responseParser.parseStartFollowTVCommand(response);
    }

    @Override
    void onGenericResponseReady(Object response) {
        // The parser must return a StartFollowTVResponse or null; any other type throws
        // ClassCastException.
        onResponseReady( (StartFollowTVResponse)response);
    }

    /**
     * Callback function to determine the status of stream URL after sending the command
     * @param resp contains stream URL
     */
    protected abstract void onResponseReady(StartFollowTVResponse resp);

    /**
     * Enum class Represents Error Status of Start FollowTV Command*
     */
    public enum StartFollowTVErrorStatus
    {
        /**
         * The trailing numbers equal each constant's ordinal(); add new values only at the end and
         * never reorder, or the numbers stop matching.
         */
        WEB_BROWSER_RUNNING, //0
        CHANNEL_ENCRYPTED, //1
        FOLLOWTV_DISABLED, //2
        FOLLOWTV_STOPPED, //3
        DLNA_DISABLED, //4
        NO_USB_CONNECTED, //5
        DVR_MODULE_ERROR, //6
        CHANNEL_HD, //7
        NO_USB_SPACE, //8
        USB_NEEDS_FORMAT, //9
        DUAL_VIEW_ACTIVE, //10
        FOLLOW_TV_RTSP_HD_CONTENT, //11
        START_FAILED, //12
        ACTION_NOT_ALLOWED, //13
        RECORDING_ENCRYPTED, //14
        MEDIA_PLAYER_RUNNING, //15
        UNSUPPORTED_SOURCE //16

    }

    /**
     * StartFollowTVResponse Represents StartFollow Response*
     */
    public static class StartFollowTVResponse
    {
        /**
         * Represents Error Status*
         */
        public StartFollowTVErrorStatus errorStatus;
        /**
         * Represents rtsp URL*
         */
        public String streamUrl;
    }
}
