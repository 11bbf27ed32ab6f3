/*
 * Turns raw response lines from an MB90 TV into the value each command expects, with one method
 * per command. Channel, program, reminder and record lists go to the shared messageParser. Volume
 * and the ids of new records and reminders are cut straight out of the string, and deletes report
 * only whether any response arrived. The follow-TV reply is split into a stream URL and an error
 * status, and the remaining methods hand back the raw string unchanged.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import com.welderia.supertvcommunicator.StartFollowTVCommand.StartFollowTVErrorStatus;
import com.welderia.supertvcommunicator.StartFollowTVCommand.StartFollowTVResponse;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * A class that has a function for every command to parse their response.
 *
 */
public class MB90TVResponseParser extends GenericTVResponseParser {

	@Override
	Object parseGetActiveChannelListResponse(String response) {
		// For xml parser to work, response string should not have '&' character in it.
		if (response != null) {
			// Every '&' is rewritten as "&amp;" before XML parsing so the parser accepts the text.
			response = response.replace("&", "&amp;");
		}

		ArrayList<VSChannelFromTV> channelList = null;
		if (response != null) {
			// A response starting with this exact text returns an empty list without parsing,
			// while a null response returns null.
			if (response.startsWith("channel_list_size = 0")) {
				return new ArrayList<VSChannelFromTV>();
			}
			channelList = VSSuperTVCommunicator.messageParser
					.getActiveChannelList(new StringReader(response));
		}
		return channelList;
	}

	@Override
	Object parseGetSpecialPortalAppsResponse(String response) {
		// Only responses containing '|' are parsed, and each item is read as name:flag. For
		// example, "a:1|b:0" sets app a to true and app b to false on the selected TV. The method
		// itself always returns null.
		if (response != null && response.contains("|")) {
			for (String item : response.split("\\|")) {
				int index = response.indexOf(item);
				String[] array = response.substring(index, index + item.length()).split(":");
				VSSuperTVCommunicator.selectedTV.setAppValue(
						array[0], array[1].equalsIgnoreCase("1"));
			}
		}
		return null;
	}

	@Override
	Object parseGetVolumeResponse(String response) {
		// A null response yields the Integer 0; otherwise the result is a String of the digits
		// after the last '='. For example, "volume = 35" gives "35". With no '=', lastIndexOf
		// returns -1 and the whole response is used.
		if (response == null) {
			return 0;
		}

		int indexOfEqualsSign = response.lastIndexOf('=');
		String volumeValueRaw = response.substring(indexOfEqualsSign + 1);
		return volumeValueRaw.replaceAll("\\D+", "");
	}

	@Override
	Object parseGetProgramResponse(String response) {
		if (response == null) {
			return null;
		}
		return VSSuperTVCommunicator.messageParser.getProgram(response);
	}

	@Override
	Object parseGetReminderListResponse(String response) {
		System.out.println("Response = " + response);
		String newString = response;

		ArrayList<VSReminderFromTV> reminders = VSSuperTVCommunicator.messageParser.getReminderList(newString);
		return reminders;
	}

	@Override
	Object parseGetRecordListResponse(String response) {
		return VSSuperTVCommunicator.messageParser.getRecordList(response);
	}

	@Override
	Object parseAddRecordResponse(String response) {
		// Returns the 8 characters after the first apostrophe, or null when there is no apostrophe
		// or fewer than 8 characters follow it. For example, "id='12345678'" gives "12345678".
		if (response == null || response.indexOf("'") < 0 || response.length() < response.indexOf("'") + 9) {
			return null;
		}
		return response.substring(response.indexOf("'") + 1, response.indexOf("'") + 9);
	}

	@Override
	Object parseAddReminderResponse(String response) {
		// Uses the same 8-character id extraction as parseAddRecordResponse.
		if (response == null || response.indexOf("'") < 0 || response.length() < response.indexOf("'") + 9) {
			return null;
		}
		return response.substring(response.indexOf("'") + 1, response.indexOf("'") + 9);
	}

	@Override
	Object parseDeleteRecordResponse(String response) {
		// Any non-null response counts as success, whatever its text.
		return response != null;
	}

	@Override
	Object parseDeleteReminderResponse(String response) {
		return response != null;
	}

	@Override
	Object parseStartFollowTVCommand(String response) {
		StartFollowTVResponse startFollowTVResponse = null;
		if (!TextUtils.isEmpty(response)) {
			startFollowTVResponse = new StartFollowTVResponse();
			// The URL is the text after the last "_url:". If that marker is missing, lastIndexOf
			// gives -1 and substring(4) starts at the fifth character. The result is kept only if
			// it starts with http or rtsp.
			String url = response.substring(response.lastIndexOf("_url:") + 5);

			if (!(url.startsWith("http") || url.startsWith("rtsp"))) {
				url = null;
			}

			startFollowTVResponse.streamUrl = url;

			StartFollowTVErrorStatus errStatus = null;

			// The error status is set only when the whole response equals one of these strings;
			// any other response, such as a URL reply, leaves it null.
			if (response.equals("timeshift_started_status:0")) {
				errStatus = StartFollowTVErrorStatus.FOLLOWTV_STOPPED;
			} else if (response.equals("timeshift_started_status:2")) {
				errStatus = StartFollowTVErrorStatus.WEB_BROWSER_RUNNING;
			} else if (response.equals("timeshift_started_status:3")) {
				errStatus = StartFollowTVErrorStatus.NO_USB_CONNECTED;
			} else if (response.equals("timeshift_started_status:4")) {
				errStatus = StartFollowTVErrorStatus.DVR_MODULE_ERROR;
			} else if (response.equals("timeshift_started_status:5")) {
				errStatus = StartFollowTVErrorStatus.FOLLOWTV_DISABLED;
			} else if (response.equals("timeshift_started_status:6")) {
				errStatus = StartFollowTVErrorStatus.DLNA_DISABLED;
			} else if (response.equals("timeshift_started_status:7")) {
				errStatus = StartFollowTVErrorStatus.CHANNEL_ENCRYPTED;
			} else if (response.equals("timeshift_started_status:8")) {
				errStatus = StartFollowTVErrorStatus.CHANNEL_HD;
			} else if (response.equals("timeshift_started_status:9")) {
				errStatus = StartFollowTVErrorStatus.NO_USB_SPACE;
			} else if (response.equals("timeshift_started_status:10")) {
				errStatus = StartFollowTVErrorStatus.USB_NEEDS_FORMAT;
			} else if (response.equals("timeshift_started_status:11")) {
				errStatus = StartFollowTVErrorStatus.DUAL_VIEW_ACTIVE;
			} else if (response.equals("timeshift_started_status:12")) {
				errStatus = StartFollowTVErrorStatus.FOLLOW_TV_RTSP_HD_CONTENT;
			}

			startFollowTVResponse.errorStatus = errStatus;
		}
		// A null or empty response returns null rather than a response object.
		return startFollowTVResponse;
	}

	@Override
	Object parseChangeChannelInfoCommand(String response) {
		// Returns the raw response unchanged, including null.
		return response;
	}

	@Override
	Object parseGetStateResponse(String response) { return response; }

	@Override
	Object parseSetBrowserURLResponse(String response) { return response; }

	@Override
	Object parseSetFollowTVDeviceStatusCommand(String response) { return response; }
}
