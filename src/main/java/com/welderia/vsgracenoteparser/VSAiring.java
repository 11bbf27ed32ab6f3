/*
 * Holds one scheduled broadcast read from a TVAIRING tag: two pairs of start and end dates, the
 * program shown and the channel that owns it. parseHeader fills only the dates; the program and
 * owner are set from outside. copyAiring makes an unowned duplicate so a channel can adopt an
 * airing that another channel already holds.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSAiring {
    private Date startDateUTC;
    private Date endDateUTC;
    private Date startDate;
    private Date endDate;
    private VSProgram program;
    private VSChannel ownerChannel;

    public Date getStartDateUTC() {
        return startDateUTC;
    }

    public void setStartDateUTC(Date startDateUTC) {
        this.startDateUTC = startDateUTC;
    }

    public Date getEndDateUTC() {
        return endDateUTC;
    }

    public void setEndDateUTC(Date endDateUTC) {
        this.endDateUTC = endDateUTC;
    }

    public VSChannel getOwnerChannel() {
        return ownerChannel;
    }

    public void setOwnerChannel(VSChannel ownerChannel) {
        this.ownerChannel = ownerChannel;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public VSProgram getProgram() {
        return program;
    }

    public void setProgram(VSProgram program) {
        this.program = program;
    }

    /**
     * The copy shares the same program and Date objects but leaves ownerChannel null, so the
     * receiving channel can set itself as owner without changing the source.
     */
    VSAiring copyAiring() {
        VSAiring cp = new VSAiring();
        cp.program = this.program;
        cp.startDate = this.startDate;
        cp.endDate = this.endDate;
        cp.startDateUTC = this.startDateUTC;
        cp.endDateUTC = this.endDateUTC;
        return cp;
    }

    /**
     * Reads only the opening tag's START and END attributes and does not advance the parser. Each
     * string is converted twice: with the flag false for the UTC fields and true for the plain
     * fields.
     */
    void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "TVAIRING");
        String start = parser.getAttributeValue(null, "START");
        String end = parser.getAttributeValue(null, "END");
        startDateUTC = VSGNBase.getDateFromUTCString(start, false);
        endDateUTC = VSGNBase.getDateFromUTCString(end, false);
        startDate = VSGNBase.getDateFromUTCString(start, true);
        endDate = VSGNBase.getDateFromUTCString(end, true);
    }
    public long getDurationInMinutes(){
        long milliDiff = Math.abs(endDate.getTime() - startDate.getTime());//abs to make negative values positive
        // toMinutes truncates, so a span of 90 minutes 40 seconds gives 90.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliDiff);
        return minutes;

    }
    public long getDurationInMinutesSinceDate(Date customDate){
        // Counts from customDate to endDate; for example, 20:45 to 21:30 gives 45.
        long milliDiff = Math.abs(endDate.getTime() - customDate.getTime());//abs to make negative values positive
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliDiff);
        return minutes;
    }

    @Override
    public String toString() {
        // Requires program to be set; otherwise toString throws NullPointerException.
        return program.getTitle() + " " +  startDate + " - " + endDate;
    }
}
