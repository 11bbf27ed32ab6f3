/*
 * A mutable holder for the fields that records and reminders from the TV share: id, name, start
 * and end times, and three string options. All of them are set and read through plain accessors
 * with no checks.
 */
package com.welderia.supertvcommunicator;

import java.util.Date;

/**
 * Base class for the records and reminders (timers) kept on the TV.
 */
public class VSTimedObject {
	private int id;
	private String name;
	private Date startDateTime;
	private Date endDateTime;
	private String repeatOptions;
	private String change;
	private String playback;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	/**
	 * Stores the given Date object itself, so a caller that later mutates it also changes this
	 * start time.
	 */
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	/**
	 * Nothing here keeps the end after the start; any ordering is left to the caller.
	 */
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getRepeatOptions() {
		return repeatOptions;
	}

	public void setRepeatOptions(String repeatOptions) {
		this.repeatOptions = repeatOptions;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getPlayback() {
		return playback;
	}

	public void setPlayback(String playback) {
		this.playback = playback;
	}
}
