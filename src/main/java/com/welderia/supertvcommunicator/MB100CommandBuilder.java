/*
 * Builds the XML request bodies that MB100CommandSender posts to an MB100 TV, with one override
 * per command. Most bodies are fixed templates filled through String.format with Locale.US, and
 * free-text values pass through escapeXmlAttribute first. Record and reminder bodies instead reuse
 * the shared message parser's timed-object XML for the selected TV and rename its root tags. The
 * remaining builders return null, and the matching sender methods either send a GET without a body
 * or send nothing at all.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.util.Locale;

public class MB100CommandBuilder extends GenericCommandBuilder {

    @Override
    String buildRemoteCommandBody(String commandCode) {
        // The command code is turned into the value the TV expects through the shared Mapper
        // singleton. That value goes into the double-quoted code attribute exactly as returned.
        String commandValue = Mapper.getInstance().getValueForMessage(commandCode);
        return String.format(Locale.US,"<?xml version=\"1.0\" ?><remote><key code=\"%s\"/></remote>", commandValue);
    }

    @Override
    String buildAddRecordBody(VSChannelFromTV channel, String name, VSTimedObject recordInfo) {
        // Reuse the timed object xml and rename its <rec> tags.
        String recordXML = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, name, recordInfo, VSSuperTVCommunicator.selectedTV);
        // String.replace swaps every exact <rec> and </rec>, so a wrapper <rec>…</rec> becomes
        // <addrecord>…</addrecord>. A tag written with attributes, such as <rec id='1'>, would not
        // match and would stay unchanged.
        recordXML = recordXML.replace("<rec>","<addrecord>").replace("</rec>","</addrecord>");
        return recordXML;
    }

    @Override
    String buildAddReminderBody(VSChannelFromTV channel, String name, VSTimedObject reminderInfo) {
        // Reuse the timed object xml and rename its <timer> tags.
        String reminderXML = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, name, reminderInfo, VSSuperTVCommunicator.selectedTV);
        // Same renaming as for records: <timer>…</timer> becomes <addtimer>…</addtimer>, which the
        // sender posts to vr/addtimer.
        reminderXML = reminderXML.replace("<timer>","<addtimer>").replace("</timer>","</addtimer>");
        return reminderXML;
    }

    @Override
    String buildDeleteRecordBody(int id) {
        // The int id is rendered by %s as plain decimal, so id 42 yields <deleterecord><record
        // id='42'/></deleterecord>.
        return String.format(Locale.US,"<?xml version=\"1.0\" ?><deleterecord><record id='%s'/></deleterecord>", id);
    }

    @Override
    String buildDeleteReminderBody(int id) {
        return String.format(Locale.US,"<?xml version=\"1.0\" ?><deletetimer><timer id='%s'/></deletetimer>", id);

    }

    @Override
    String buildSetVolumeBody(int volumeLevel) {
        // Level 30 gives <volume level='30' />. The value is sent as given, with no clamping to a
        // range here.
        return String.format(Locale.US,"<?xml version=\"1.0\" ?><setvolume><volume level='%s' /></setvolume>", volumeLevel);
    }

    @Override
    String buildSetChannelBody(String rsn) {
        // rsn is a String here, so it is escaped; a value of 5&6 would go out as 5&amp;6.
        return String.format(Locale.US, "<?xml version=\"1.0\" ?><setcurrentchannel><channel rsn='%s'/></setcurrentchannel>", escapeXmlAttribute(rsn));
    }

    @Override
    String buildAmazonTopicBody(String topic) {
        // The null body pairs with MB100CommandSender.sendAmazonTopic, which sends no request.
        return null;
    }

    @Override
    String buildSetBrowserURLBody(String url) {
        return String.format(Locale.US,"<?xml version=\"1.0\" ?><browserseturl><load url='%s'/></browserseturl>", escapeXmlAttribute(url));
    }

    @Override
    String buildKeyboardCommandBody(String characterCode) {
        return String.format(Locale.US,"<?xml version=\"1.0\" ?><keyboard><key value='%s'/></keyboard>", escapeXmlAttribute(characterCode));
    }

    @Override
    String buildChangeChannelInfoCommandBody(int oldServiceRsn, String oldServiceName, int newServiceRsn, String newServiceName) {
        // Both rsn ints are formatted with %s, while only the two channel names pass through
        // escapeXmlAttribute.
        return String.format(Locale.US, "<?xml version=\"1.0\" ?><changechannelinfo><old_service rsn='%s' channel_name='%s'/><new_service rsn='%s' channel_name='%s'/></changechannelinfo>", oldServiceRsn, escapeXmlAttribute(oldServiceName), newServiceRsn, escapeXmlAttribute(newServiceName));
    }

    @Override
    String buildSendTouchBody(int xCoordinateForTouch, int yCoordinateForTouch, int touchType) {
        // The values are formatted with %d under Locale.US, so the digits stay ASCII. For example,
        // a touch at (120, 45) with MB100MouseSupport's OK button code 1 gives dx='120' dy='45'
        // button='1'.
        return String.format(Locale.US, "<?xml version=\"1.0\" ?><mouseevent><event_data dx='%d' dy='%d' button='%d'/></mouseevent>", xCoordinateForTouch, yCoordinateForTouch, touchType);
    }

    @Override
    String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum modeValue) {
        // The attribute carries whatever getValue returns for the chosen enum constant, without
        // escaping.
        return String.format(Locale.US, "<?xml version=\"1.0\" ?><setdimmode><dim_mode dim_value='%s'/></setdimmode>", modeValue.getValue());
    }

    @Override
    String buildStartFollowTVBody() {
        // The sender requests vr/startfollowtv and vr/stopfollowtv with GET and ignores the body,
        // so null is enough for both.
        return null;
    }

    @Override
    String buildStopFollowTVBody() {
        return null;
    }

    @Override
    String buildSetFollowTVDeviceStatusBody(boolean isOnline) {
        return null;
    }

    @Override
    String buildVerifcationPinPopupBody(int pinPopup) {
        // Currently not supported
        return null;
    }

    private String modifyIfArabic(String commandCode) {
        System.out.println("commandCode = " + commandCode);

        if(!TextUtils.isEmpty(commandCode)){
            int code = Integer.parseInt(commandCode);

            if(MB100KeyboardSupport.isPartOfArabic(code)){

                commandCode = String.valueOf(code);

                System.out.println("commandCode now = " + commandCode);
            }
        }

        return commandCode;
    }

    // Escapes a value placed inside a quoted xml attribute; null stays null.
    private static String escapeXmlAttribute(String value) {
        // A null value skips htmlEncode and is returned as null; String.format then writes the
        // four letters null into the attribute.
        if (value == null) {
            return null;
        }
        // htmlEncode replaces markup characters such as <, >, & and quotes with entities, which
        // keeps values inside the single-quoted attributes of these templates. For example, A&B
        // becomes A&amp;B.
        return TextUtils.htmlEncode(value);
    }

    @Override
    String buildGetRecordListBody() {
        // The record list, reminder list, volume, state, program, active channel list and special
        // portal apps requests are GETs whose sender methods never read the body argument.
        return null;
    }

    @Override
    String buildGetReminderListBody() {
        return null;
    }

    @Override
    String buildGetVolumeBody() {
        return null;
    }

    @Override
    String buildGetStateBody() {
        return null;
    }

    @Override
    String buildGetPortalUrlBody() {
        return null;
    }

    @Override
    String buildGetProgramBody() {
        return null;
    }

    @Override
    String buildGetActiveChannelListBody() {
        return null;
    }

    @Override
    String buildGetSpecialPortalAppsBody() {
        return null;
    }
}
