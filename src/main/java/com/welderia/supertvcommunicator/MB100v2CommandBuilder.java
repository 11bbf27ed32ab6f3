/*
 * Builds the XML request bodies for the MB100 v2 protocol, one method per command, mostly by
 * formatting values into fixed templates under Locale.US. Record and reminder bodies reuse
 * messageParser.createTimedObjXML and only rename its element. Several get methods and the
 * follow-TV and state methods return null instead of a body.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.util.Locale;

public class MB100v2CommandBuilder extends GenericCommandBuilder {

    /**
     * The incoming key name is first translated through the Mapper singleton, and the mapped value
     * becomes the code attribute.
     */
    String buildRemoteCommandBody(String command) {
        /* <?xml version='1.0' ?><remote><key code='keyString'/></remote>
		 */
        command = Mapper.getInstance().getValueForMessage(command);
        return String.format(Locale.US, "<?xml version='1.0' ?><remote><key code='%s'/></remote>", command);
    }

    /**
     * Renames the <rec> element of the timed-object XML to <addrecord>; the reminder variant below
     * does the same with <timer> and <addtimer>.
     */
    String buildAddRecordBody(VSChannelFromTV vsChannelFromTV, String clnNode, final VSTimedObject timedObject) {
        return VSSuperTVCommunicator.messageParser.createTimedObjXML(vsChannelFromTV, clnNode, timedObject, VSSuperTVCommunicator.selectedTV).replace("<rec>", "<addrecord>").replace("</rec>", "</addrecord>");
    }

    String buildAddReminderBody(VSChannelFromTV vsChannelFromTV, String clnNode, final VSTimedObject timedObject) {
        return VSSuperTVCommunicator.messageParser.createTimedObjXML(vsChannelFromTV, clnNode, timedObject, VSSuperTVCommunicator.selectedTV).replace("<timer>", "<addtimer>").replace("</timer>", "</addtimer>");
    }

    /**
     * %s on the int gives its decimal text, so 329 becomes id='329'.
     */
    String buildDeleteRecordBody(final int recordID) {
        /** <?xml version='1.0' ?><deleterecord><record id='329'/></deleterecord>
         */
        return String.format(Locale.US, "<?xml version='1.0' ?><deleterecord><record id='%s'/></deleterecord>", recordID);
    }

    String buildDeleteReminderBody(final int timerID) {
        /** <?xml version='1.0' ?><deletetimer><timer id='1963'/></deletetimer>
         */
        return String.format(Locale.US, "<?xml version='1.0' ?><deletetimer><timer id='%s'/></deletetimer>", timerID);
    }

    String buildSetVolumeBody(final int volume) {
        /** <?xml version='1.0' ?><setvolume><volume level='74' /></setvolume>
         */
        return String.format(Locale.US, "<?xml version='1.0' ?><setvolume><volume level='%s' /></setvolume>", volume);
    }

    String buildSetChannelBody(final String channelRsn) {
        /** <?xml version='1.0' ?><setcurrentchannel><channel rsn='7'/></setcurrentchannel>
         */
        return String.format(Locale.US, "<?xml version='1.0' ?><setcurrentchannel><channel rsn='%s'/></setcurrentchannel>", channelRsn);
    }

    String buildSetBrowserURLBody(final String url) {
        /** <?xml version='1.0' ?><browserseturl><load url='...'/></browserseturl>
         */
        return String.format(Locale.US, "<?xml version='1.0' ?><browserseturl><load url='%s'/></browserseturl>", url);
    }

    /**
     * keyCode goes in unchanged; the examples above show it may be a key name or a literal
     * character.
     */
    String buildKeyboardCommandBody(final String keyCode) {
        //<?xml version='1.0' ?><keyboard><key value='KEY_Q'/></keyboard>
        //<?xml version='1.0' ?><keyboard><key value='«'/></keyboard>
        return String.format(Locale.US, "<?xml version='1.0' ?><keyboard><key value='%s'/></keyboard>", keyCode);
    }

    /**
     * Fills the four placeholders in order: old rsn, old name, new rsn, new name.
     */
    String buildChangeChannelInfoCommandBody(final int oldRsn, final String oldChannelName, final int newRsn, final String newChannelName) {
        /** <?xml version='1.0' ?><changechannelinfo><old_service rsn='21' channel_name='deneme'/><new_service rsn='21' channel_name='dene'/></changechannelinfo>
         */
        return String.format(Locale.US, "<?xml version='1.0' ?><changechannelinfo><old_service rsn='%s' channel_name='%s'/><new_service rsn='%s' channel_name='%s'/></changechannelinfo>", oldRsn, oldChannelName, newRsn, newChannelName);

    }

    /**
     * The two deltas and the button ID are written as decimal integers with %d.
     */
    String buildSendTouchBody(final int xDelta, final int yDelta, final int buttonID) {
        return String.format(Locale.US, "<?xml version='1.0' ?><mouseevent><event_data dx='%d' dy='%d' button='%d'/></mouseevent>", xDelta, yDelta, buttonID);
    }

    /**
     * The attribute value comes from the enum's getValue(), not its constant name.
     */
    String buildEnableEcoModeBody(final EnableEcoModeCommand.EcoModeParameterEnum mode) {
        return String.format(Locale.US, "<?xml version='1.0' ?><setdimmode><dim_mode dim_value='%s'/></setdimmode>", mode.getValue());
    }

    private String modifyIfArabic(String commandCode) {
        System.out.println("commandCode = " + commandCode);
        if (!TextUtils.isEmpty(commandCode)) {
            int command = Integer.parseInt(commandCode);
            if (MB100KeyboardSupport.isPartOfArabic(command)) {
                commandCode = String.valueOf(command);
                System.out.println("commandCode now = " + commandCode);
            }
        }
        return commandCode;
    }

    /**
     * This and the other null-returning methods below produce no request body.
     */
    String buildGetProgramBody() {
        return null;
    }

    String buildGetReminderListBody() {
        return null;
    }

    String buildGetRecordListBody() {
        return null;
    }

    String buildGetVolumeBody() {
        return null;
    }

    String buildGetSpecialPortalAppsBody() {
        return null;
    }

    /**
     * Unlike the other get requests here, the portal URL request has a body: a command element
     * naming getportalurl.
     */
    String buildGetPortalUrlBody() {
        return "<?xml version='1.0' ?><command>getportalurl</command>";
    }

    String buildSetFollowTVDeviceStatusBody(boolean status) {
        return null;
    }

    String buildStartFollowTVBody() {
        return null;
    }

    String buildStopFollowTVBody() {
        return null;
    }

    String buildGetStateBody() {
        return null;
    }

    /**
     * topic is concatenated in directly, and unlike the other bodies this one has no XML
     * declaration.
     */
    String buildAmazonTopicBody(String topic) {
        return "<amazontopic><name topic='" + topic + "'/></amazontopic>";
    }

    /**
     * delay becomes the timeout attribute of the smartpindisplay key element.
     */
    String buildVerifcationPinPopupBody(int delay) {
        return "<?xml version='1.0' ?><smartpindisplay><key timeout='" + delay + "'/></smartpindisplay>";
    }

    String buildGetActiveChannelListBody() {
        return null;
    }
}
