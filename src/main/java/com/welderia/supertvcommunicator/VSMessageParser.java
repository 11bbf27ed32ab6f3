/*
 * Turns XML text from the TV into channel, recording and reminder objects, and builds the XML body
 * for a recording or timer request. All parse methods reuse one pull parser held in a field and
 * reset it with setInput, so calls on one instance must not overlap. The pull loops stop on
 * matching start tags and pass the parser to parseProgram or parseTimedObject, which read only
 * that tag's attributes. Record and reminder text first has ampersands escaped and apostrophes
 * inside event names replaced, so that single-quoted attributes stay well formed.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VSMessageParser {

    private XmlPullParserFactory factory;
    private XmlPullParser xpp;
    /**
     * Parses start and end attributes as yyyy/MM/dd-HH:mm in UTC.
     */
    SimpleDateFormat dateFormat;

    /**
     * Builds the shared namespace-aware parser and the date format; if the factory throws, the
     * trace is printed and both xpp and dateFormat stay null.
     */
    public VSMessageParser() {
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm",
                    Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects already escaped XML, since no ampersand replacement happens here. Each service tag
     * becomes a channel stamped with the network attribute of the latest active_list tag, or null
     * if none came first. Services with non-integer numeric attributes are skipped. An
     * ArrayIndexOutOfBoundsException returns null, while parser or I/O errors return the channels
     * collected so far.
     */
    public ArrayList<VSChannelFromTV> getActiveChannelList(StringReader reader) {
        ArrayList<VSChannelFromTV> programs = new ArrayList<VSChannelFromTV>();

        try {
            xpp.setInput(reader);
            int eventType = xpp.getEventType();

            VSChannelFromTV tempPrograms = null;
            String type = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // next() runs before the check, so the initial START_DOCUMENT event is skipped and
                // the loop ends right after END_DOCUMENT.
                eventType = xpp.next();

                if (eventType == XmlPullParser.START_TAG) {

                    if (xpp.getName().equalsIgnoreCase("active_list")) {
                        int sizeattr = xpp.getAttributeCount();
                        for (int i = 0; i < sizeattr; i++) {

                            if (xpp.getAttributeName(i)
                                    .equalsIgnoreCase("network")) {
                                type = xpp.getAttributeValue(i);
                            }

                        }
                    }

                    if (xpp.getName().equalsIgnoreCase("service")) {
                        tempPrograms = parseProgram(xpp);
                        if (tempPrograms != null) {
                            tempPrograms.setNetworkName(type);
                            programs.add(tempPrograms);
                        }
                        tempPrograms = null;
                    }
                }
            }

        } catch (ArrayIndexOutOfBoundsException ae) {
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return programs;
    }

    /**
     * Parses one service element after escaping ampersands. If the first start tag is not service,
     * or parseProgram fails, it returns null. If no start tag appears, it returns the blank
     * channel created up front, with type 1. Exceptions are printed and the object built so far is
     * returned.
     */
    public VSChannelFromTV getProgram(String programDump) {
        VSChannelFromTV tempPrograms = new VSChannelFromTV();

        String justok = programDump.replace("&", "&amp;");
        StringReader reader = new StringReader(justok);

        try {
            xpp.setInput(reader);
            int eventType = xpp.getEventType();
            // A self-closing service tag is reported as a start tag followed by an end tag, so the
            // loop ends once it has been read; a child tag inside service would instead hit the
            // non-service check and return null.
            while (eventType != XmlPullParser.END_TAG
                    && eventType != XmlPullParser.END_DOCUMENT) {

                eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if (!(xpp.getName().equalsIgnoreCase("service"))) {
                        Log.e("VSMessageParser",
                                "Can not found parsing attributes for service");
                        return null;
                    }

                    tempPrograms = parseProgram(xpp);

                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempPrograms;
    }

    /**
     * Returns one VSRecordFromTV per record tag in document order; on parser or I/O errors the
     * records collected so far are returned.
     */
    public ArrayList<VSRecordFromTV> getRecordList(String recordDump) {
        ArrayList<VSRecordFromTV> localRecordArray = new ArrayList<VSRecordFromTV>();

        recordDump = recordDump.replace("&", "&amp;");
        // Without this step, event_name='Bob's Show' start= would end the attribute after Bob; it
        // becomes event_name='Bob s Show' start=.
        recordDump = removeSingleQuoteFromProgramNames(recordDump);
        StringReader reader = new StringReader(recordDump);
        try {
            xpp.setInput(reader);
            int eventType = xpp.getEventType();

            VSRecordFromTV tempRecord = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG) {
                    Log.d("VSMessageParser", "Parsing Attributes for ["
                            + xpp.getName() + "]");
                    if (xpp.getName().equalsIgnoreCase("record")) {
                        tempRecord = new VSRecordFromTV();
                        // parseTimedObject fills and returns the same object it receives, so the
                        // cast back holds.
                        localRecordArray
                                .add((VSRecordFromTV) parseTimedObject(xpp,
                                        tempRecord));
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localRecordArray;
    }

    /**
     * Same steps as getRecordList, but each timer tag becomes a VSReminderFromTV.
     */
    public ArrayList<VSReminderFromTV> getReminderList(String reminderDump) {
        ArrayList<VSReminderFromTV> localReminderArray = new ArrayList<VSReminderFromTV>();

        reminderDump = reminderDump.replace("&", "&amp;");
        reminderDump = removeSingleQuoteFromProgramNames(reminderDump);
        StringReader reader = new StringReader(reminderDump);

        try {
            xpp.setInput(reader);
            int eventType = xpp.getEventType();

            VSReminderFromTV tempReminder = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("timer")) {
                        tempReminder = new VSReminderFromTV();
                        localReminderArray
                                .add((VSReminderFromTV) parseTimedObject(xpp,
                                        tempReminder));
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localReminderArray;
    }

    /**
     * Copies the recognised attributes, matched case-insensitively, into object and returns it;
     * other attributes are ignored. A start or end value that dateFormat cannot parse is printed
     * and stored as null. A non-numeric id throws NumberFormatException, which the callers' catch
     * blocks do not cover.
     */
    private VSTimedObject parseTimedObject(XmlPullParser xpp,
            VSTimedObject object) {
        int sizeattr = xpp.getAttributeCount();
        for (int i = 0; i < sizeattr; i++) {
            if (xpp.getAttributeName(i).equalsIgnoreCase("id")) {
                object.setId(Integer.parseInt(xpp.getAttributeValue(i)));
            } else if (xpp.getAttributeName(i).equalsIgnoreCase("event_name")) {
                object.setName(xpp.getAttributeValue(i));
            } else if (xpp.getAttributeName(i).equalsIgnoreCase("start")) {
                String tmpDate = xpp.getAttributeValue(i).trim();
                Date D = null;
                try {
                    D = dateFormat.parse(tmpDate);
                } catch (ParseException dateParseException) {
                    dateParseException.printStackTrace();
                }
                object.setStartDateTime(D);
            } else if (xpp.getAttributeName(i).equalsIgnoreCase("end")) {
                String tmpDate = xpp.getAttributeValue(i).trim();
                Date D = null;
                try {
                    D = dateFormat.parse(tmpDate);
                } catch (ParseException dateParseException) {
                    dateParseException.printStackTrace();
                }
                object.setEndDateTime(D);
            } else if (xpp.getAttributeName(i).equalsIgnoreCase("repeat")) {
                object.setRepeatOptions(xpp.getAttributeValue(i));
            } else if (xpp.getAttributeName(i).equalsIgnoreCase("sid")) {
                // sid is not stored on timed objects
            }
        }

        return object;
    }

    /**
     * Attributes rsn, handle, onid, tsid, sid and type are parsed as integers, and any value that
     * is not a valid integer discards the whole channel and returns null. Missing attributes keep
     * their defaults, 0 or type 1, and a null parser yields a blank channel.
     */
    private VSChannelFromTV parseProgram(XmlPullParser xpp) {
        VSChannelFromTV tempProgram = new VSChannelFromTV();

        if (xpp != null) {
            int sizeattr = xpp.getAttributeCount();
            try {
                for (int i = 0; i < sizeattr; i++) {
                    if (xpp.getAttributeName(i).equalsIgnoreCase("rsn")) {
                        tempProgram.setServiceRSN(Integer.parseInt(xpp
                                .getAttributeValue(i)));
                    } else if (xpp.getAttributeName(i)
                            .equalsIgnoreCase("name")) {
                        tempProgram.setName(xpp.getAttributeValue(i));
                    } else if (xpp.getAttributeName(i).equalsIgnoreCase(
                            "handle")) {
                        tempProgram.setServiceHandle(Integer.parseInt(xpp
                                .getAttributeValue(i)));
                    } else if (xpp.getAttributeName(i)
                            .equalsIgnoreCase("onid")) {
                        tempProgram.setOnID(Integer.parseInt(xpp
                                .getAttributeValue(i)));
                    } else if (xpp.getAttributeName(i).equalsIgnoreCase("tsid")) {
                        tempProgram.setTsID(Integer.parseInt(xpp
                                .getAttributeValue(i)));
                    } else if (xpp.getAttributeName(i).equalsIgnoreCase("sid")) {
                        tempProgram.setsID(Integer.parseInt(xpp
                                .getAttributeValue(i)));
                    } else if (xpp.getAttributeName(i).equalsIgnoreCase("type")) {
                        tempProgram.setType(Integer.parseInt(xpp
                                .getAttributeValue(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;

            }
        }
        return tempProgram;
    }

    /**
     * Removes all whitespace, drops the first two characters, then keeps only the next one: ab12
     * gives 12 and then 1, and ab gives an empty string. Input with fewer than two characters left
     * after removing whitespace makes substring throw.
     */
    private String trimType(String type) {
        String tempProgram = type;

        tempProgram = tempProgram.replaceAll("\\s", "").substring(2); // Remove whitespace and the first two characters
        if (tempProgram.length() > 1) {
            tempProgram =
                    Character.toString(tempProgram.charAt(0));
        }
        return tempProgram;
    }

    /**
     * Builds a rec or timer element for tObj on service. The name loses its accents and
     * apostrophes because it sits inside a single-quoted attribute. When setting enables UTC, both
     * dates are shifted first so their local fields show UTC time.
     */
    public String createTimedObjXML(VSChannelFromTV service,
            String eventName, VSTimedObject tObj, TV setting) {
        // Strip accents and replace single quotes with spaces in the event name
        eventName = deAccent(eventName);
        eventName = eventName.replaceAll("'", " ");

        String timedObj = null;
        Date endDate = tObj.getEndDateTime();
        Date startDate = tObj.getStartDateTime();
        if (setting.isUTCTimeZoneEnabled()) {
            System.out.println("Local timed object startDate = " + startDate);
            System.out.println("Local timed object endDate = " + endDate);
            startDate = modifyDateToGMT0(startDate);
            endDate = modifyDateToGMT0(endDate);
            System.out.println("GMT+0 timed object startDate = " + startDate);
            System.out.println("GMT+0 timed object endDate = " + endDate);
        }
        SimpleDateFormat yearIterator =
                new SimpleDateFormat("yyyy", Locale.ENGLISH);
        // These formatters and getHours use the device default time zone, so the earlier UTC shift
        // is what makes them print UTC fields. Month, day and minute are zero-padded, as in 05,
        // but the hour is not, so it prints as 9.
        String startYear = yearIterator.format(startDate);
        String endYear = yearIterator.format(endDate);
        SimpleDateFormat monthIterator =
                new SimpleDateFormat("MM", Locale.ENGLISH);
        String startMonth = monthIterator.format(startDate);
        String endMonth = monthIterator.format(endDate);
        SimpleDateFormat dayIterator =
                new SimpleDateFormat("dd", Locale.ENGLISH);
        String startDay = dayIterator.format(startDate);
        String endDay = dayIterator.format(endDate);
        String startHour = startDate.getHours() + "";
        String endHour = endDate.getHours() + "";
        SimpleDateFormat minuteIterator =
                new SimpleDateFormat("mm", Locale.ENGLISH);
        String startMinute = minuteIterator.format(startDate);
        String endMinute = minuteIterator.format(endDate);

        String tmp = null;
        // The tag name depends only on the runtime class; for any other subtype the local
        // exception is just printed and formatting continues with tmp null.
        if (tObj instanceof VSRecordFromTV) {
            tmp = "rec";
        } else if (tObj instanceof VSReminderFromTV) {
            tmp = "timer";
        }

        if (tmp == null) {
            try {
                throw new Exception(
                        "timed object must be instance of VSRecordFromTV or VSReminderFromTV");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Locale.US keeps %d output in ASCII digits. Result shape: <rec><service handle rsn
        // event_name onid tsid sid/><start y m d h min/><end y m d h min/><pref repeat change
        // playback/></rec>.
        timedObj = String
                .format(Locale.US,
                        "<%s><service "
                                + "handle='%d' "
                                + "rsn='%d' "
                                + "event_name='%s' "
                                + "onid='%d' "
                                + "tsid='%d' "
                                + "sid='%d'/>"
                                + "<start "
                                + "y='%s' "
                                + "m='%s' "
                                + "d='%s' "
                                + "h='%s' "
                                + "min='%s'/>"
                                + "<end "
                                + "y='%s' "
                                + "m='%s' "
                                + "d='%s' "
                                + "h='%s' "
                                + "min='%s'/>"
                                + "<pref "
                                + "repeat='%s' "
                                + "change='%s' "
                                + "playback='%s'/>"
                                + "</%s>",
                        tmp,
                        service.getServiceHandle(),
                        service.getServiceRSN(),
                        eventName,
                        service.getOnID(),
                        service.getTsID(),
                        service.getsID(),
                        startYear,
                        startMonth,
                        startDay,
                        startHour,
                        startMinute,
                        endYear,
                        endMonth,
                        endDay,
                        endHour,
                        endMinute,
                        tObj.getRepeatOptions(),
                        tObj.getChange(),
                        tObj.getPlayback(),
                        tmp);

        return timedObj;
    }

    /**
     * NFD splits an accented letter into a base letter plus combining marks, and the regex deletes
     * runs of marks from the Combining Diacritical Marks block, so é becomes e. Letters with no
     * decomposition, such as ø, are kept.
     */
    public static String deAccent(String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Formats localDate in UTC and parses the text back in the default zone, so the local fields
     * show the UTC wall-clock time. On a device at UTC+2, local 20:30 becomes the text 18:30, is
     * parsed as local 18:30, and getHours then returns 18. Seconds and milliseconds are dropped,
     * and a parse failure returns null.
     */
    @SuppressWarnings("deprecation")
    private Date modifyDateToGMT0(Date localDate) {
        Date gmtDate = null;
        try {
            DateFormat gmtFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String gmtDateString = gmtFormat.format(localDate);
            gmtDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH)
                    .parse(gmtDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return gmtDate;
    }

    /**
     * Collects each event_name value directly followed by start=, then replaces every apostrophe
     * in that text with a space across the whole dump. The replacement is applied to every
     * occurrence of the name, including any outside its own attribute. Null or empty input is
     * returned unchanged.
     */
    private static String removeSingleQuoteFromProgramNames(String recordDump) {
        if (TextUtils.isEmpty(recordDump)) {
            return recordDump;
        }
        ArrayList<String> programs = new ArrayList<String>();
        String regEx = "event_name='(.*?)' start=";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(recordDump);
        while (matcher.find()) {
            String program = matcher.group();
            program = program.replace("event_name='", "");
            program = program.replace("' start=", "");
            programs.add(program);
        }
        for (String program : programs) {
            recordDump = recordDump.replace(program,
                    program.replaceAll("'", " "));
        }

        return recordDump;
    }
}
