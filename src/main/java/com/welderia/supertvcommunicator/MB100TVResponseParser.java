/*
 * Turns raw MB100 reply strings into values for the command layer: each method takes one response
 * text and returns a parsed object, a plain string or a flag, usually null when the response is
 * null. XML-bearing replies for channels, program, reminders and records go to the shared
 * VSSuperTVCommunicator.messageParser, while small replies are picked apart here with string
 * searches. parseGetSpecialPortalAppsResponse acts by side effect on
 * VSSuperTVCommunicator.selectedTV, and parseGetStateResponse reuses
 * MB100StatusHelper.getTVStateFromString.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

public class MB100TVResponseParser extends GenericTVResponseParser {

    Object parseGetActiveChannelListResponse(String result) {
        if (result != null) {
            // escape ampersands so the list can be parsed as XML
            result = result.replace("&", "&amp;");
            // A reply starting with "channel_list_size = 0" yields an empty list without calling
            // the XML parser.
            if (result.startsWith("channel_list_size = 0")) {
                return new ArrayList<VSChannelFromTV>();
            } else {
                return VSSuperTVCommunicator.messageParser.getActiveChannelList(new StringReader(result));
            }
        }
        return null;
    }

    /**
     * Expects pipe-separated name:value pairs with newlines removed; "youtube:1|news:0" calls
     * setAppValue("youtube", true) and setAppValue("news", false). Only "1", in any case, counts
     * as true, and every segment must contain a colon because index 1 is read. Replies without a
     * pipe are ignored, and the method returns null in every case.
     */
    Object parseGetSpecialPortalAppsResponse(String response) {
        if (response != null && response.contains("|")) {
            String[] values = response.replace("\n", "").split("\\|");
            for (int index = 0; index < values.length; ++index) {
                //youtube:1
                String[] nameAndValue = values[index].split(":");
                VSSuperTVCommunicator.selectedTV.setAppValue(nameAndValue[0], nameAndValue[1].equalsIgnoreCase("1"));
            }
        }
        return null;
    }

    /**
     * Returns Integer 0 for a null reply, otherwise a String of the digits after the last '=':
     * "volume = 74" becomes "74". With no '=', lastIndexOf gives -1, so the digits of the whole
     * reply are kept.
     */
    Object parseGetVolumeResponse(String result) {
        if (result == null) {
            return 0;
        }
        result = result.substring(result.lastIndexOf('=') + 1);
        result = result.replaceAll("\\D+", "");
        return result;
    }

    Object parseGetProgramResponse(final String result) {
        if (result == null) {
            return null;
        } else {
            return VSSuperTVCommunicator.messageParser.getProgram(result);
        }
    }

    Object parseGetReminderListResponse(final String result) {
        if (result == null) {
            return null;
        } else {
            return VSSuperTVCommunicator.messageParser.getReminderList(result);
        }
    }

    Object parseGetRecordListResponse(final String result) {
        if (result == null) {
            return null;
        } else {
            return VSSuperTVCommunicator.messageParser.getRecordList(result);
        }
    }

    Object parseAddRecordResponse(final String result) {
        if (result == null) {
            return null;
        } else {
            // Returns the text between the first two single quotes, "329" from "<record
            // id='329'/>". With no closing quote the rest after the first quote is returned; with
            // no quote at all start becomes 0, end is -1, and the whole reply comes back.
            int start = result.indexOf("'") + 1;
            int end = result.indexOf("'", start);
            return end < 0 ? result.substring(start) : result.substring(start, end);
        }
    }

    Object parseAddReminderResponse(final String result) {
        if (result == null) {
            return null;
        } else {
            // Same quote extraction as parseAddRecordResponse, yielding the timer id.
            int start = result.indexOf("'") + 1;
            int end = result.indexOf("'", start);
            return end < 0 ? result.substring(start) : result.substring(start, end);
        }
    }

    /**
     * Success is just a non-null reply; the status attribute is not inspected.
     */
    Object parseDeleteRecordResponse(final String result) {
        /** <error status='0' />
         */
        return result != null;
    }

    Object parseDeleteReminderResponse(final String result) {
        /** <error status='0' />
         */
        return result != null;
    }

    /**
     * Returns null for a null or empty reply. Otherwise the URL is whatever follows the last
     * "_url:", kept only if it starts with http or rtsp. For "followtv_started_status:3",
     * lastIndexOf gives -1, the substring starts at index 4 and fails the prefix test, so
     * streamUrl is null and errorStatus is START_FAILED. Statuses not listed leave errorStatus
     * unassigned here.
     */
    Object parseStartFollowTVCommand(final String result) {
        StartFollowTVCommand.StartFollowTVResponse response = null;

        if (!TextUtils.isEmpty(result)) {
            response = new StartFollowTVCommand.StartFollowTVResponse();

            String url = result.substring(result.lastIndexOf("_url:") + 5);
            // valid urls start with (http://), (rtsp://)
            response.streamUrl = url.startsWith("http") || url.startsWith("rtsp") ? url : null;

            // map known failure status codes to error statuses
            if (result.equals("followtv_started_status:3")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.START_FAILED;
            } else if (result.equals("followtv_started_status:4")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.ACTION_NOT_ALLOWED;
            } else if (result.equals("followtv_started_status:5")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.RECORDING_ENCRYPTED;
            } else if (result.equals("followtv_started_status:6")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_ENCRYPTED;
            } else if (result.equals("followtv_started_status:7")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.WEB_BROWSER_RUNNING;
            } else if (result.equals("followtv_started_status:8")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.MEDIA_PLAYER_RUNNING;
            } else if (result.equals("followtv_started_status:9")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.UNSUPPORTED_SOURCE;
            } else if (result.equals("followtv_started_status:10")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_DISABLED;
            } else if (result.equals("followtv_started_status:12")) {
                response.errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOW_TV_RTSP_HD_CONTENT;
            }
        }
        return response;
    }

    /**
     * Splits on single quotes and takes the second-to-last piece: "<?xml version='1.0' ?><tv_state
     * value='EPG' />" gives five pieces, and piece 3 is "EPG". With fewer than two pieces the name
     * "zero" is passed, which maps to DEFAULT.
     */
    Object parseGetStateResponse(final String result) {
        Log.d("TVState", "response = " + result);

        /** <?xml version='1.0' ?><tv_state value='STATE' />
         */
        String[] parts = null;
        if (result != null) {
            parts = result.split("'");
        }

        if (parts != null && parts.length > 1) {
        Log.d("TVState", parts[1]);
            return MB100StatusHelper.getTVStateFromString(parts[parts.length - 2]);
        } else {
        Log.d("TVState", "zero");
            return MB100StatusHelper.getTVStateFromString("zero");
        }
    }

    /**
     * This and the next two methods return the reply unchanged.
     */
    Object parseChangeChannelInfoCommand(final String result) {
        return result;
    }

    Object parseSetBrowserURLResponse(final String result) {
        return result;
    }

    Object parseSetFollowTVDeviceStatusCommand(final String result) {
        return result;
    }
}
