/*
 * Stores, as strings, the hour span, the 1-based channel span and the yyyy-MM-dd date that name a
 * guide page, and works out how many days from today that date lies. Callers parse the strings
 * themselves; the controller, for example, turns the channel bounds back into ints.
 */
package com.milatia.core.epg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Identifies an EPG page: its hours (start and end, 0-24) and channels (1-based) on a date (yyyy-MM-dd).
 */
public class EPGPageIdentifier {
	private final String startTime;
	private final String endTime;
	private final String startChannel;
	private final String endChannel;
	private final String date;

	public EPGPageIdentifier(String startTime, String endTime, String startChannel, String endChannel, String date) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.startChannel = startChannel;
		this.endChannel = endChannel;
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartChannel() {
		return startChannel;
	}

	public String getEndChannel() {
		return endChannel;
	}

	public String getDate() {
		return date;
	}

	/** The number of days from today to the page's date. */
	public int getDayAfter() {
		// Compares the date's midnight with today's midnight in the default time zone and rounds
		// the gap in days, so a 23- or 25-hour day still counts as one. A date that cannot be
		// parsed gives 0, the same as today.
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			// The float divisor stops the division from truncating before rounding. For example,
			// 90000000 ms (25 h) / 86400000 = 1.04, which rounds to 1.
			return Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600 * 1000f));
		} catch (ParseException e) {
			return 0;
		}
	}
}
