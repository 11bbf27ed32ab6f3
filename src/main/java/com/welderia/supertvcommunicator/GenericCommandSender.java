package com.welderia.supertvcommunicator;

/**
 * Commands that expect a reply are passed as ResponsiveCommand, so the sender can route the answer
 * back. One-way commands are passed as BaseCommand.
 */
abstract class GenericCommandSender {

    abstract void sendAddReminderCommand(ResponsiveCommand command, String addReminderCommand);

    abstract void sendDeleteReminderCommand(ResponsiveCommand command, String deleteReminderCommand);

    abstract void sendGetReminderListCommand(ResponsiveCommand command, String getReminderListCommand);

    abstract void sendAddRecordCommand(ResponsiveCommand command, String addRecordCommand);

    abstract void sendDeleteRecordCommand(ResponsiveCommand command, String deleteRecordCommand);

    abstract void sendGetRecordListCommand(ResponsiveCommand command, String getRecordListCommand);

    /**
     * Start expects a reply but stop does not, so the two use different command types.
     */
    abstract void sendStartFollowTVCommand(ResponsiveCommand command, String startFollowTVCommand);
    abstract void sendStopFollowTVCommand(BaseCommand command, String stopFollowTVCommand);

    abstract void sendChangeChannelInfoCommand(ResponsiveCommand command, String changeChannelInfoCommand);

    abstract void sendGetProgramCommand(ResponsiveCommand command, String getProgramCommandBody);

    /**
     * The only sender with an extra int, which is passed through next to the body.
     */
    abstract void sendSetBrowserURLCommand(ResponsiveCommand command, String setBrowserURLCommand, int tuid);

    abstract void sendGetActiveChannelListCommand(ResponsiveCommand command, String commandBody);

    /**
     * Takes an extra String beside the body; SetChannel is one-way.
     */
    abstract void sendSetChannelCommand(BaseCommand command, String commandBody, String tuid);

    abstract void sendRemoteCommand(BaseCommand command, String commandBody);

    abstract void sendKeyboardCommand(BaseCommand command, String commandBody);

    abstract void sendAmazonTopic(BaseCommand command, String commandBody);

    abstract void sendGetStateCommand(ResponsiveCommand command, String commandBody);
    abstract void sendGetVolumeCommand(ResponsiveCommand command, String commandBody);
    abstract void sendSetVolumeCommand(BaseCommand command, String commandBody);
    abstract void sendVerificationPoupRequest(BaseCommand command, String commandBody);

    abstract void sendGetSpecialPortalAppsCommand(ResponsiveCommand command, String commandBody);

    /**
     * Matches EnableEcoModeCommand being an UnresponsiveCommand.
     */
    abstract void sendEnableEcoModeCommand(BaseCommand command, String commandBody);

    abstract void sendSendTouchCommand(BaseCommand command, String commandBody);

    abstract void sendGetPortalUrlCommand(ResponsiveCommand command, String commandBody);
    abstract void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand command, String commandBody);
    /**
     * Takes the packet text already built, not a builder body.
     */
    abstract void sendWOLCommand(BaseCommand command, String wolPacket);
}
