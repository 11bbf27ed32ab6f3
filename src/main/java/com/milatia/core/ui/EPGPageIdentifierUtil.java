/*
 * Computes EPG page bounds by rounding an hour or a 1-based channel number down to the start of
 * its page, and places the current time line within a page.
 */
package com.milatia.core.ui;

import com.milatia.core.epg.EPGPageIdentifier;

import java.util.Calendar;
import java.util.Date;

/**
 * The hours and channels of EPG pages.
 */
public class EPGPageIdentifierUtil {

	public static int getStartTime(int currentHour, int hoursPerPage) {
		// Example: hour 14 with 3 hours per page gives 12.
		return currentHour - currentHour % hoursPerPage;
	}

	public static int getEndTime(int currentHour, int hoursPerPage) {
		return getStartTime(currentHour, hoursPerPage) + hoursPerPage;
	}

	public static int getStartChannel(int currentChannel, int channelsPerPage) {
		// Channels count from 1, and values below 1 count as 1: channel 23 with 10 per page gives
		// 21.
		return (Math.max(currentChannel, 1) - 1) / channelsPerPage * channelsPerPage + 1;
	}

	public static int getEndChannel(int currentChannel, int channelsPerPage) {
		return getStartChannel(currentChannel, channelsPerPage) + channelsPerPage - 1;
	}

	public static int getCurrentTimeHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** @return true if the page's hours hold the present moment */
	public static boolean containsTimeLine(EPGPageIdentifier identifier) {
		Date now = new Date();
		return !now.before(DateUtil.generateEPGPageIdentifierDate(identifier, true))
				&& now.before(DateUtil.generateEPGPageIdentifierDate(identifier, false));
	}

	/** The minutes from the page's start hour to now. */
	public static int timeLineLeftMarginMinute(int pageStartHour) {
		Calendar now = Calendar.getInstance();
		// Example: at 13:20 with a page start of 12, this gives 80.
		return (now.get(Calendar.HOUR_OF_DAY) - pageStartHour) * 60 + now.get(Calendar.MINUTE);
	}
}
