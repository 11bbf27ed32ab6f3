/*
 * Models a TV channel read from TVCHANNEL elements and keeps its airings ordered by start time.
 * parseHeader routes each child through parseProperties for names and call signs, then through
 * parseDVBIDs for the ONID/TSID/SID group. parseDVBIDs checks a caller-supplied map keyed
 * "onID-tsID-sID" for other channels and records the matching ones in multipleDVBIDs.
 * mergeWithChannel pulls another channel's airings through addToAiringList, which drops incomplete
 * and duplicate airings, copies airings owned elsewhere and inserts at a sorted position. The copy
 * methods move different subsets of fields between channel objects.
 */
package com.welderia.vsgracenoteparser;

import android.util.Log;

import com.welderia.supertvcommunicator.VSChannelFromTV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSChannel extends VSGNBase {
    /**
     * Kept sorted by start date by addToAiringList; copy-on-write iterators see a snapshot, so
     * readers can iterate while airings are added.
     */
    CopyOnWriteArrayList<VSAiring> airingList = new CopyOnWriteArrayList<>();
    CopyOnWriteArrayList<String> callSigns = new CopyOnWriteArrayList<>();
    private String name;
    private String graceNoteName;
    private String shortName;
    private VSDVBIDs dvbID;
    private int serviceHandle;
    private int channelNo;
    private int type;
    private ArrayList<VSDVBIDs> multipleDVBIDs = new ArrayList<>();

    public static final Comparator<VSChannel> VSCHANNELNAMECOMPARATOR = new Comparator<VSChannel>() {
        @Override
        public int compare(VSChannel o1, VSChannel o2) {
            // Case-insensitive alphabetical order by name, so "abc" comes before "BBC".
            return o1.name.compareToIgnoreCase(o2.name);
        }
    };
    public static final Comparator<VSChannel> VSCHANNELNOCOMPARATOR = new Comparator<VSChannel>() {
        @Override
        public int compare(VSChannel o1, VSChannel o2) {
            // Ascending by channel number; equal numbers compare as 0.
            if (o1.getChannelNo() < o2.getChannelNo())
                return -1;
            else if (o1.getChannelNo() == o2.getChannelNo())
                return 0;
            else
                return 1;

        }
    };

    public VSChannel() {

    }

    /**
     * Copy constructor: takes the identity fields through copyProperties plus the service handle,
     * channel number, type and DVB IDs. Airings and multipleDVBIDs are not copied.
     */
    VSChannel(VSChannel src) {
        this();
        copyAllProperties(src);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public VSDVBIDs getDvbID() {
        return dvbID;
    }

    public void setDvbID(VSDVBIDs dvbID) {
        this.dvbID = dvbID;
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public void setServiceHandle(int serviceHandle) {
        this.serviceHandle = serviceHandle;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CopyOnWriteArrayList<VSAiring> getAiringList() {
        return airingList;
    }

    public CopyOnWriteArrayList<String> getCallSigns() {
        return callSigns;
    }

    public ArrayList<VSDVBIDs> getMultipleDVBIDs() {
        return multipleDVBIDs;
    }

    @Override
    protected String getCommand() {
        return "TVGRID_LOOKUP";
    }

    @Override
    protected String getExtendedText() {
        // The parent text is used as a format pattern, here filled with the image types for
        // categories and programs.
        return String.format(Locale.ENGLISH, super.getExtendedText(), "IPGCATEGORY_IMAGE,TVPROGRAM_IMAGE");
    }

    /**
     * channelMap maps "onID-tsID-sID" keys to channels that are already known, and this code only
     * reads it.
     */
    void parseHeader(XmlPullParser parser, HashMap<String, ArrayList<VSChannel>> channelMap) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "TVCHANNEL");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // A child is first offered as a plain property, then as a DVBIDS group; anything else
            // is skipped whole.
            if (!parseProperties(parser)) {
                if (!parseDVBIDs(parser, channelMap)) {
                    skip(parser);
                }
            }

        }
    }

    @Override
    boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (super.parseProperties(parser))
            return true;

        // Every CALLSIGN is appended, so a channel can carry several call signs, while a repeated
        // NAME or NAME_SHORT overwrites the earlier value.
        if (parser.getName().equals("CALLSIGN")) {
            String myCallsign = readText(parser);
            callSigns.add(myCallsign);
            parser.require(XmlPullParser.END_TAG, null, "CALLSIGN");
            return true;
        }
        if (parser.getName().equals("NAME")) {
            name = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "NAME");
            return true;
        } else if (parser.getName().equals("NAME_SHORT")) {
            shortName = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "NAME_SHORT");
            return true;
        }

        return false;
    }

    private boolean parseDVBIDs(XmlPullParser parser, HashMap<String, ArrayList<VSChannel>> channelMap) throws XmlPullParserException, IOException {
        if (parser.getName().equals("DVBIDS")) {
            // -1 marks an ID that has not been read yet; it stays in the key until the matching
            // child appears.
            int onID = -1, tsID = -1, sID = -1;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("ONID")) {
                    onID = Integer.parseInt(readText(parser));
                } else if (parser.getName().equals("TSID")) {
                    tsID = Integer.parseInt(readText(parser));
                } else if (parser.getName().equals("SID")) {
                    sID = Integer.parseInt(readText(parser));
                } else {
                    skip(parser);
                }
                //Cross check with channelMap; if there is another channel with same DVB ids
                ArrayList<VSChannel> channels = channelMap.get(createMapKey(onID, tsID, sID));
                if (channels != null) {
                    VSDVBIDs ids = new VSDVBIDs(onID, tsID, sID);
                    //Find the real multiple ids
                    for (VSChannel channel : channels) {//for multiple found channels
                        // A found channel counts only if its name overlaps this channel's name or
                        // call signs as containsCallSign defines it; each match adds one entry
                        // with the current IDs.
                        if (containsCallSign(channel.getName()))
                            this.multipleDVBIDs.add(ids);
                    }
                }
            }
            // Returning true tells parseHeader the DVBIDS element was handled, so it is not
            // skipped.
            return true;
        }
        return false;
    }

    /**
     * Compares after uppercasing and removing all whitespace, and accepts containment either way,
     * first against this channel's name and then against each call sign. For example, "BBC One"
     * against "bbconehd" gives true, because "BBCONE" lies inside "BBCONEHD". Both the argument
     * and name must be non-null.
     */
    boolean containsCallSign(String candidateCallSign) {
        candidateCallSign = candidateCallSign.toUpperCase().replaceAll("\\s", "");
        String myCallSign = this.name.toUpperCase().replaceAll("\\s", "");
        if (candidateCallSign.contains(myCallSign)
                || myCallSign.contains(candidateCallSign))
            return true;

        for (String callSign : callSigns) {
            callSign = callSign.toUpperCase().replaceAll("\\s", "");
            if (candidateCallSign.contains(callSign)
                    || callSign.contains(candidateCallSign))
                return true;
        }
        return false;
    }

    private String createMapKey(int onID, int tsID, int sID) {
        // Locale.ENGLISH keeps the digits and minus sign in ASCII whatever the device locale is.
        return String.format(Locale.ENGLISH, "%d-%d-%d", onID, tsID, sID);

    }

    /**
     * Transfers everything copyProperties does plus the tuning fields; dvbID becomes the same
     * object as in src.
     */
    private void copyAllProperties(VSChannel src) {
        copyProperties(src);
        serviceHandle = src.serviceHandle;
        channelNo = src.channelNo;
        type = src.type;
        dvbID = src.getDvbID();
    }

    void copyProperties(VSChannel src) {
        gnID = src.gnID;
        imgURL = src.imgURL;
        name = src.name;
        shortName = src.shortName;
        imgData = src.imgData;
        // Assigns the reference, so both channels then share one call-sign list and additions to
        // either show in both.
        callSigns = src.callSigns;
    }

    /**
     * Same as copyProperties but keeps this channel's current name.
     */
    void copyPropertiesExceptName(VSChannel src) {
        gnID = src.gnID;
        imgURL = src.imgURL;

        shortName = src.shortName;
        imgData = src.imgData;
        callSigns = src.callSigns;
    }

    /**
     * Takes the identity and tuning fields, including name, but leaves channelNo and callSigns as
     * they are.
     */
    public void copyPropertiesFromDB(VSChannel src) {
        serviceHandle = src.serviceHandle;
        dvbID = src.getDvbID();
        type = src.type;
        gnID = src.gnID;
        imgURL = src.imgURL;
        name = src.name;
        shortName = src.shortName;
        imgData = src.imgData;
    }

    /**
     * merge with airings of other channels
     *
     * @param other other channel
     */
    void mergeWithChannel(VSChannel other) {
        // Each airing goes through the same checks as any new one, so airings already present are
        // dropped and the order is kept.
        for (VSAiring elem : other.airingList) {
            addToAiringList(elem);
        }
    }

    /**
     * Add airing to airing list of channel
     * If there are 3 or more airings, calculate to put it in a right order using start time
     * else put it just at the beginning/end of this list depending on start time
     *
     * @param airing Airing candidate to be added into the airing list of the channel
     */
    private void addToAiringList(VSAiring airing) {
        // An airing already owned by another channel is copied so its original owner keeps it; the
        // copy gets this channel as owner when inserted.
        if (airing.getOwnerChannel() != null)
            airing = airing.copyAiring();

        VSProgram thisProgram = airing.getProgram();
        String gnProgramID = null;
        if (thisProgram != null)
            gnProgramID = thisProgram.gnID;

        Date startDate = airing.getStartDate();
        Date endDate = airing.getEndDate();

        // The airing is rejected before any comparison, because the duplicate check needs the
        // program ID and the start date.
        if (gnProgramID == null || startDate == null || endDate == null) {
            Log.w("VSChannel AddToAiringList", "Essential Properties of to be added Airing is null");
            return;
        }

        /**
         * Check for duplicates
         */
        for (VSAiring elem : airingList) {
            VSProgram elemProgram = elem.getProgram();
            if (elemProgram != null) {
                // A duplicate means the same program ID and the same start date; end dates are not
                // compared.
                if (gnProgramID.equals(elemProgram.gnID) && startDate.equals(elem.getStartDate())) {
                    return;
                }
            }
        }
        int count = airingList.size();
        int targetIndex = -1;
        // Scans every position and keeps the index whose neighbours bracket the new start. With
        // starts 10:00, 11:00 and 12:00 and a new 11:30, index 0 fails the before-11:00 test and
        // index 1 finds 11:00 < 11:30 < 12:00, setting 2. Index 2 changes nothing, so the airing
        // is inserted at position 2.
        if (count >= 3) {
            VSAiring elem;
            int compareFirst;

            for (int i = 0; i < count; i++) {
                elem = airingList.get(i);
                compareFirst = airing.getStartDate().compareTo(elem.getStartDate());
                //compare to beginning
                if (i == 0) {
                    if (compareFirst < 0) {
                        targetIndex = i;//add airing to the first
                    } else if (compareFirst > 0 && airing.getStartDate().compareTo(airingList.get(i + 1).getStartDate()) < 0) {
                        targetIndex = i + 1;//add airing before item2
                    }
                }
                //compare to end
                else if (i == (count - 1)) {
                    if (compareFirst > 0) {
                        // A start later than the last element's gives count, the append position.
                        targetIndex = i + 1;//add airing to the last
                    }
                }
                //compare to next element
                else {
                    VSAiring elem2 = airingList.get(i + 1);
                    int compare2Second = airing.getStartDate().compareTo(elem2.getStartDate());
                    //to add before item2
                    if (compareFirst > 0 && compare2Second < 0) {
                        targetIndex = i + 1;
                    }
                }
            }
            if (targetIndex != -1) {
                airingList.add(targetIndex, airing);
                airing.setOwnerChannel(this);
            } else {
                Log.w("VSChannel addToAiringList", "Index calculation error at addToAiringList");
            }
        } else if (count == 1) {
            VSAiring elem1 = airingList.get(0);
            if (airing.getStartDate().compareTo(elem1.getStartDate()) < 0) {
                //to add before item1
                airingList.add(0, airing);
                airing.setOwnerChannel(this);
            } else {
                airingList.add(airing);
                airing.setOwnerChannel(this);
            }
        } else if (count == 2) {
            VSAiring elem1 = airingList.get(0);
            VSAiring elem2 = airingList.get(1);

            // Both comparisons use the new start: before the first goes to index 0, between the
            // two goes to index 1, and anything else goes to the end.
            int compare1First = airing.getStartDate().compareTo(elem1.getStartDate());
            int compare1Second = airing.getStartDate().compareTo(elem2.getStartDate());

            if (compare1First < 0) {
                //to add before item1
                airingList.add(0, airing);
                airing.setOwnerChannel(this);
            } else if (compare1First > 0 && compare1Second < 0) {
                //to add before item2
                airingList.add(1, airing);
                airing.setOwnerChannel(this);
            } else {
                airingList.add(airing);
                airing.setOwnerChannel(this);
            }
        } else {
            // An empty list takes the airing as its first element.
            airingList.add(airing);
            airing.setOwnerChannel(this);
        }
    }

    /**
     * Returns airings that overlap the window, not only those inside it: each must end after
     * startDate and start before endDate, both strictly. For a 20:00–21:00 window, 19:30–20:15 is
     * kept but 19:00–20:00 is not.
     */
    ArrayList<VSAiring> getAiringsBetweenDates(Date startDate, Date endDate) {
        ArrayList<VSAiring> airingsBetweenStartAndEndDate = new ArrayList<>();
        for (VSAiring airing : airingList) {
            int compareToStart = airing.getEndDate().compareTo(startDate);
            int compareToEnd = airing.getStartDate().compareTo(endDate);

            if (compareToStart > 0 && compareToEnd < 0) {
                airingsBetweenStartAndEndDate.add(airing);
            }
        }
        return airingsBetweenStartAndEndDate;
    }

    /**
     * Requires dvbID to be set, since its three IDs are read from it directly; channelNo becomes
     * the service RSN.
     */
    public VSChannelFromTV convertToChannelFromTV() {
        VSChannelFromTV chelem = new VSChannelFromTV();
        chelem.setName(name);
        chelem.setServiceHandle(serviceHandle);
        chelem.setServiceRSN(channelNo);
        chelem.setType(type);
        chelem.setOnID(dvbID.getOnID());
        chelem.setTsID(dvbID.getTsID());
        chelem.setsID(dvbID.getsID());
        return chelem;
    }


    @Override
    public String toString() {
        return channelNo + ": " + name;
    }

    public String getGraceNoteName() {
        return graceNoteName;
    }

    public void setGraceNoteName(String graceNoteName) {
        this.graceNoteName = graceNoteName;
    }
}
