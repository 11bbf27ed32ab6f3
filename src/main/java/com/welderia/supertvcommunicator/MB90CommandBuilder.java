/*
 * Builds the text bodies for this command format: mostly a keyword and an argument, often ending
 * in " \n", with XML fragments for records, timers, channel edits and browser URLs. Five builders
 * return null: verification popup, Amazon topic, portal URL, state and stop follow. Record and
 * timer bodies embed XML made by VSSuperTVCommunicator.messageParser for the selected TV. Remote
 * commands are translated through Mapper, and touch events use a JSON object instead of keyword
 * text.
 */
package com.welderia.supertvcommunicator;

import java.util.Locale;

public class MB90CommandBuilder extends GenericCommandBuilder {

    @Override
    String buildRemoteCommandBody(String command) {
        String commandValue = Mapper.getInstance().getValueForMessage(command);
        if (commandValue != null) {
            return commandValue;
        }
        return command;
    }

    @Override
    String buildVerifcationPinPopupBody(int messageType) {
        return null;
    }

    @Override
    String buildAddRecordBody(VSChannelFromTV channelToBeRecorded, String dateInfo, VSTimedObject timedObject) {
        // Keyword, space, the XML, then " \n"; the XML comes from messageParser using the
        // currently selected TV.
        return "ADD_RECORD " + VSSuperTVCommunicator.messageParser.createTimedObjXML(channelToBeRecorded, dateInfo, timedObject, VSSuperTVCommunicator.selectedTV) + " \n";
    }

    @Override
    String buildAddReminderBody(VSChannelFromTV channelToBeTimed, String dateInfo, VSTimedObject timedObject) {
        // The two spaces after ADD_TIMER are part of the emitted text, as in both delete bodies.
        return "ADD_TIMER  " + VSSuperTVCommunicator.messageParser.createTimedObjXML(channelToBeTimed, dateInfo, timedObject, VSSuperTVCommunicator.selectedTV) + " \n";
    }

    @Override
    String buildDeleteRecordBody(int recordID) {
        // For recordID 42 this yields "DELETE_RECORD  <record id='42'/> \n".
        String recordToDeleteXml = "<record id='" + recordID + "'/>";
        return "DELETE_RECORD  " + recordToDeleteXml + " \n";
    }

    @Override
    String buildDeleteReminderBody(int reminderID) {
        String timerToDeleteXml = "<timer id='" + reminderID + "'/>";
        return "DELETE_TIMER  " + timerToDeleteXml + " \n";
    }

    @Override
    String buildGetRecordListBody() {
        return "GETINFO RECORD_LIST \n";
    }

    @Override
    String buildSetVolumeBody(int volumeToBeSet) {
        // No trailing newline here, unlike most bodies; 30 becomes "VOLUME 30".
        return "VOLUME " + String.valueOf(volumeToBeSet);
    }

    @Override
    String buildSetChannelBody(String channelInfo) {
        // channelInfo is inserted verbatim, so it must already be in the form the TV expects.
        return "SETCHANNEL " + channelInfo + " \n";
    }

    @Override
    String buildGetVolumeBody() {
        return "GETVOLUME";
    }

    @Override
    String buildGetProgramBody() {
        return "GETINFO PROGRAM \n";
    }

    @Override
    String buildGetActiveChannelListBody() {
        return "GETINFO ACTIVECHANNELLIST \n";
    }

    @Override
    String buildAmazonTopicBody(String topic) {
        return null;
    }

    @Override
    String buildGetPortalUrlBody() {
        return null;
    }

    @Override
    String buildGetSpecialPortalAppsBody() {
        return "GETSPECIALPORTALAPPS \n";
    }

    @Override
    String buildGetReminderListBody() {
        return "GETINFO TIMER_LIST \n";
    }

    @Override
    String buildGetStateBody() {
        return null;
    }

    @Override
    String buildSetBrowserURLBody(String browserUrl) {
        // The URL is inserted as given between single quotes, and the body ends with a bare
        // newline.
        return "SETURL <load url='" + browserUrl + "'/>\n";
    }

    @Override
    String buildChangeChannelInfoCommandBody(int sourceRSN, String name, int newRSN, String newName) {
        String editChannel = "<editchannel><old_service rsn='%d' channel_name='%s'/><new_service rsn='%d' channel_name='%s'/></editchannel>";
        // Locale.US keeps the %d values as ASCII digits on any device locale; (5, "A", 7, "B")
        // gives old rsn='5' channel_name='A' and new rsn='7' channel_name='B'.
        String result = String.format(Locale.US, editChannel, sourceRSN, name, newRSN, newName);
        return "CHANGECHANNELINFO " + result;
    }

    @Override
    String buildSendTouchBody(int mouseX, int mouseY, int buttonType) {
        // Only dx, dy and buttons vary and go in as given, with dz fixed at 0; (3, -2, 1) gives
        // "dx":3, "dy":-2, "buttons":1.
        String webOsBodyStructure = "{ \"type\":\"mouseevent\", \"source\":\"touchpad\", \"dx\":%d, \"dy\":%d, \"dz\":0, \"buttons\":%d }";
        return String.format(Locale.US, webOsBodyStructure, mouseX, mouseY, buttonType);
    }

    @Override
    String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoModeParam) {
        // The enum's getValue() follows the keyword, with no trailing newline.
        return "BACKLIGHTDIM " + ecoModeParam.getValue();
    }

    @Override
    String buildSetFollowTVDeviceStatusBody(boolean isFollowTVAllowed) {
        // true yields "SETFOLLOWTVDEVICESTATUS 1\n", false the same keyword with "0\n".
        return "SETFOLLOWTVDEVICESTATUS " + (isFollowTVAllowed ? "1" : "0") + "\n";
    }

    @Override
    String buildStopFollowTVBody() {
        return null;
    }

    @Override
    String buildKeyboardCommandBody(String keyboardText) {
        // Keyboard text is sent unchanged, with no keyword or newline.
        return keyboardText;
    }

    @Override
    String buildStartFollowTVBody() {
        return "STARTFOLLOWTV\n";
    }
}
