package com.welderia.supertvcommunicator;

/**
 * One implementation per TV type. Each method returns the body text that a command's
 * buildCommandBody stores and later passes to GenericCommandSender. Return values depend on the
 * implementation; DemoTV returns null from every method.
 */
public abstract class GenericCommandBuilder {
    abstract String buildSetChannelBody(String currentFrequency);
    abstract String buildRemoteCommandBody(String remoteKey);
    abstract String buildKeyboardCommandBody(String inputText);
    abstract String buildGetStateBody();
    abstract String buildGetVolumeBody();
    abstract String buildSetVolumeBody(int volume);
    abstract String buildGetProgramBody();
    abstract String buildSetBrowserURLBody(String itemId);
    abstract String buildGetActiveChannelListBody();

    /**
     * Reminders and records take the same three arguments, so one VSTimedObject shape serves both.
     */
    abstract String buildAddReminderBody(VSChannelFromTV channel, String callbackUrl, VSTimedObject reminder);
    abstract String buildDeleteReminderBody(int reminderId);
    abstract String buildGetReminderListBody();

    abstract String buildAddRecordBody(VSChannelFromTV channel, String callbackUrl, VSTimedObject reminder);
    abstract String buildDeleteRecordBody(int recordId);
    abstract String buildGetRecordListBody();

    abstract String buildStartFollowTVBody();
    abstract String buildStopFollowTVBody();

    abstract String buildChangeChannelInfoCommandBody(int channelId, String newName, int state, String newChannelNumber);
    abstract String buildAmazonTopicBody(String amazonFormattedTopic);
    abstract String buildVerifcationPinPopupBody(int customerOptionCode);
    abstract String buildGetSpecialPortalAppsBody();
    /**
     * The enum is passed unchanged; turning it into text, for example through getValue, is left to
     * the implementation.
     */
    abstract String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoMode);
    abstract String buildSendTouchBody(int x, int y, int action);
    abstract String buildGetPortalUrlBody();
    abstract String buildSetFollowTVDeviceStatusBody(boolean enabled);
}
