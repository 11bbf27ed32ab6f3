package com.welderia.supertvcommunicator;

import android.content.Context;

/**
 * A TV with no device behind it. Connecting, sending, parsing and building all do nothing.
 */
public class DemoTV extends TV {
    protected GenericConnectionHandler connectionHandler = new GenericConnectionHandler() {

        // Never opens a socket, so ConnectionEstablisher does not run and no connection callbacks
        // fire.
        @Override
        void startConnection() {

        }

    };

    /**
     * Every send is a no-op, so nothing leaves the phone and responsive commands never get a
     * reply.
     */
    protected GenericCommandSender commandSender = new GenericCommandSender() {

        @Override
        void sendAddReminderCommand(ResponsiveCommand command, String addReminderCommand) {

        }

        @Override
        void sendDeleteReminderCommand(ResponsiveCommand command, String deleteReminderCommand) {

        }

        @Override
        void sendGetReminderListCommand(ResponsiveCommand command, String getReminderListCommand) {

        }

        @Override
        void sendAddRecordCommand(ResponsiveCommand command, String addRecordCommand) {

        }

        @Override
        void sendDeleteRecordCommand(ResponsiveCommand command, String deleteRecordCommand) {

        }

        @Override
        void sendGetRecordListCommand(ResponsiveCommand command, String getRecordListCommand) {

        }

        @Override
        void sendStartFollowTVCommand(ResponsiveCommand command, String startFollowTVCommand) {

        }

        @Override
        void sendStopFollowTVCommand(BaseCommand command, String stopFollowTVCommand) {

        }

        @Override
        void sendChangeChannelInfoCommand(ResponsiveCommand command, String changeChannelInfoCommand) {

        }

        @Override
        void sendGetProgramCommand(ResponsiveCommand command, String getProgramCommandBody) {

        }

        @Override
        void sendSetBrowserURLCommand(ResponsiveCommand command, String setBrowserURLCommand, int key) {

        }

        @Override
        void sendGetActiveChannelListCommand(ResponsiveCommand command, String getActiveChannelListCommand) {

        }

        @Override
        void sendSetChannelCommand(BaseCommand command, String setChannelCommand, String currentFrequency) {

        }

        @Override
        void sendRemoteCommand(BaseCommand command, String remoteCommand) {

        }

        @Override
        void sendKeyboardCommand(BaseCommand command, String keyboardCommand) {

        }

        @Override
        void sendAmazonTopic(BaseCommand command, String topic) {

        }

        @Override
        void sendGetStateCommand(ResponsiveCommand command, String getStateCommand) {

        }

        @Override
        void sendGetVolumeCommand(ResponsiveCommand command, String getVolumeCommand) {

        }

        @Override
        void sendSetVolumeCommand(BaseCommand command, String setVolumeCommand) {

        }

        @Override
        void sendVerificationPoupRequest(BaseCommand command, String gais) {

        }

        @Override
        void sendGetSpecialPortalAppsCommand(ResponsiveCommand command, String getSpecialPortalAppsCommand) {

        }

        @Override
        void sendEnableEcoModeCommand(BaseCommand command, String enableEcoModeCommand) {

        }

        @Override
        void sendSendTouchCommand(BaseCommand command, String sendTouchCommand) {

        }

        @Override
        void sendGetPortalUrlCommand(ResponsiveCommand command, String getPortalUrlCommand) {

        }

        @Override
        void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand command, String setFollowTVDeviceStatusCommand) {

        }

        @Override
        void sendWOLCommand(BaseCommand command, String wolPacket) {

        }
    };

    /**
     * Every parser returns null, so any command that reached onGenericResponseReady with this
     * parser would get null. Commands that unbox to boolean need a non-null value.
     */
    protected GenericTVResponseParser tvResponseParser = new GenericTVResponseParser() {

        @Override
        Object parseAddReminderResponse(String response) {
            return null;
        }

        @Override
        Object parseDeleteReminderResponse(String response) {
            return null;
        }

        @Override
        Object parseGetReminderListResponse(String response) {
            return null;
        }

        @Override
        Object parseAddRecordResponse(String response) {
            return null;
        }

        @Override
        Object parseDeleteRecordResponse(String response) {
            return null;
        }

        @Override
        Object parseGetRecordListResponse(String response) {
            return null;
        }

        @Override
        Object parseStartFollowTVCommand(String response) {
            return null;
        }

        @Override
        Object parseChangeChannelInfoCommand(String response) {
            return null;
        }

        @Override
        Object parseGetProgramResponse(String response) {
            return null;
        }

        @Override
        Object parseSetBrowserURLResponse(String response) {
            return null;
        }

        @Override
        Object parseGetActiveChannelListResponse(String response) {
            return null;
        }

        @Override
        Object parseGetStateResponse(String response) {
            return null;
        }

        @Override
        Object parseGetVolumeResponse(String response) {
            return null;
        }

        @Override
        Object parseGetSpecialPortalAppsResponse(String response) {
            return null;
        }

        @Override
        Object parseSetFollowTVDeviceStatusCommand(String response) {
            return null;
        }
    };

    /**
     * Every builder returns null, so getCommand on any command built against this TV yields null.
     */
    protected GenericCommandBuilder commandBuilder = new GenericCommandBuilder() {
        @Override
        String buildSetChannelBody(String currentFrequency) {
            return null;
        }

        @Override
        String buildRemoteCommandBody(String keyBody) {
            return null;
        }

        @Override
        String buildKeyboardCommandBody(String keyboardText) {
            return null;
        }

        @Override
        String buildGetStateBody() {
            return null;
        }

        @Override
        String buildGetVolumeBody() {
            return null;
        }

        @Override
        String buildSetVolumeBody(int volume) {
            return null;
        }

        @Override
        String buildGetProgramBody() {
            return null;
        }

        @Override
        String buildSetBrowserURLBody(String gaiText) {
            return null;
        }

        @Override
        String buildGetActiveChannelListBody() {
            return null;
        }

        @Override
        String buildAddReminderBody(VSChannelFromTV channel, String pinCode, VSTimedObject reminder) {
            return null;
        }

        @Override
        String buildDeleteReminderBody(int reminderId) {
            return null;
        }

        @Override
        String buildGetReminderListBody() {
            return null;
        }

        @Override
        String buildAddRecordBody(VSChannelFromTV channel, String pinCode, VSTimedObject record) {
            return null;
        }

        @Override
        String buildDeleteRecordBody(int recordId) {
            return null;
        }

        @Override
        String buildGetRecordListBody() {
            return null;
        }

        @Override
        String buildStartFollowTVBody() {
            return null;
        }

        @Override
        String buildStopFollowTVBody() {
            return null;
        }

        @Override
        String buildChangeChannelInfoCommandBody(int channelId, String newChannelName, int favoriteState, String newChannelNumber) {
            return null;
        }

        @Override
        String buildAmazonTopicBody(String amazonTopic) {
            return null;
        }

        @Override
        String buildVerifcationPinPopupBody(int pin) {
            return null;
        }

        @Override
        String buildGetSpecialPortalAppsBody() {
            return null;
        }

        @Override
        String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum mode) {
            return null;
        }

        @Override
        String buildSendTouchBody(int x, int y, int touchType) {
            return null;
        }

        @Override
        String buildGetPortalUrlBody() {
            return null;
        }

        @Override
        String buildSetFollowTVDeviceStatusBody(boolean enabled) {
            return null;
        }
    };

    @Override
    public GenericConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    /**
     * The demo TV is not persisted and does not come back after a restart.
     */
    @Override
    public void saveTV(Context context) {
        //do nothing
    }

    @Override
    public String getDialVersion() {
        // Fixed text. There is no device to report a DIAL version.
        return "0";
    }

    @Override
    public String getVersion() {
        // Fixed label used as the version text for this TV type.
        return "DemoTV";
    }

    @Override
    public GenericCommandSender getCommandSender() {
        return commandSender;
    }

    @Override
    public GenericTVResponseParser getTvResponseParser() {
        return tvResponseParser;
    }

    @Override
    public GenericCommandBuilder getCommandBuilder() {
        return commandBuilder;
    }

    @Override
    public boolean isMilaTiaCompatible() {
        return true;
    }

    @Override
    public boolean supportsMultipleConnections() {
        // Only one connection is reported for this TV type.
        return false;
    }

}
