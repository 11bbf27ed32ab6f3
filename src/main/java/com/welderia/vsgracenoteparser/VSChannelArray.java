package com.welderia.vsgracenoteparser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.vsgracenoteparser.exceptions.IDNotExistException;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the channel list and fills it in two steps: GNIDs are looked up by DVB triplet, then
 * airings are fetched by GNID.
 */
public class VSChannelArray extends VSGNBase
{
    //Log constants
    private static final String TAG = "GraceNote";
    private static final boolean USE_DELIMETERS_FOR_LOGS = true;//use delimeters for debugging and copying the results to MS Excel
    private static final boolean ENABLE_LOGS = true; //use debug
    private static final boolean WRITE_GN_INFO_TO_FILE = false;//write the gracenote info to a file.
    private boolean parseInterrupted; //Parse has been cancelled.
    private volatile VSChannelArray currentGridParse; //Array whose TV grid parse is currently running.

    private HashMap<VSChannel,VSChannel> testMap=new HashMap<VSChannel,VSChannel>();
    private HashMap<VSChannel,VSChannel> testMap2=new HashMap<VSChannel,VSChannel>();
    private HashMap<VSChannel,VSChannel> testMap3=new HashMap<VSChannel,VSChannel>();

    /**
     * Copy-on-write lets callers iterate the live list while a parse appends to it.
     */
    private CopyOnWriteArrayList<VSChannel> channelList;


    public VSChannelArray()
    {
        channelList=new CopyOnWriteArrayList<VSChannel>();
    }
    //returns a new VSChannelArray which contains VSChannels which  contain GNIDs specified in the input.
    public VSChannelArray(ArrayList<String> GNIDs)
    {
        this();
        for (String GNID:GNIDs)
        {
            VSChannel channel=new VSChannel();
            channel.gnID=GNID;
            channelList.add(channel);
        }

    }
    //returns a filled copy which can be changed and the original array remains safe.
    public VSChannelArray(VSChannelArray original)
    {
        this();
        for (VSChannel vsChannel: original.channelList)
        {
            VSChannel newChannel=new VSChannel(vsChannel);
            channelList.add(newChannel);
        }
    }
    public VSChannelArray (List<VSChannel> channelList) {
        this();

        for (VSChannel channel : channelList) {// fill the array with the channels.
            this.channelList.add(new VSChannel(channel));
        }
    }
    public enum LogType
    {
        W,//Warning
        D//Debug
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up here.
     */
    public CopyOnWriteArrayList<VSChannel> getChannelList()
    {
        return channelList;
    }
    /**
     * This method parses GNIDs from gn server for the specified channels.
     * @param context
     * @param channelsFromTV
     * @param loadFromDatabase
     */

    public StatusCode parseGNIDsWithChannels(Context context, ArrayList<? extends VSChannelFromTV> channelsFromTV, boolean loadFromDatabase)
    {
        StatusCode statusCode= tryParseGNIDsWithChannels(context,channelsFromTV,loadFromDatabase);

        // The failed attempt has already appended its channels, so the list is emptied before the
        // one retry. Otherwise every channel would appear twice. No retry happens after a cancel.
        if (statusCode!=StatusCode.OK && !parseInterrupted) //Try again
        {
            channelList.clear();
            statusCode=tryParseGNIDsWithChannels(context,channelsFromTV,loadFromDatabase);
        }

        return statusCode;
    }

    /**
     * Can set the loadFromDatabase option to false when you need to update GNIDs in the database with fresh values from GraceNoteServer
     * @param context
     * @param channelsFromTV
     * @param loadFromDatabase
     */
    private StatusCode tryParseGNIDsWithChannels(Context context, ArrayList<? extends VSChannelFromTV> channelsFromTV, boolean loadFromDatabase)
    {
        log("tryParseGNIDsWithChannels",LogType.D);

        StatusCode statusCode= StatusCode.OTHER;
        int channelScannedInthisOperationPosition=0;//first position on channelsFromTV array. This is used incrementing th value periodically.
        StringBuilder query= new StringBuilder();//Stores the multiple queries which will be sent to the GraceNote Server.
        ArrayList<String> queryList=new ArrayList<String>();
        HashMap<String,ArrayList<VSChannel>> channelMap=new HashMap<String,ArrayList<VSChannel>>();//By using this, we get in O(1) time a stored gracenote channel with DVBIDs of the Channel.
        // This is only reassigned when loadFromDatabase is true; otherwise it stays null and every
        // channel is built from TV data.
        VSChannel getFromDatabaseChannel=null;
        ChannelArrayProvider chdb=ChannelArrayProvider.getInstance(context);

        boolean needsGracenoteQuery=false;
        for (int i=0;i<channelsFromTV.size();i++)//go through the list of ChannelsInThisOperation starting from 0. (Channels are stored as DvBids)
        {
            VSChannelFromTV channelFromTV=channelsFromTV.get(i);
            // Batches hold 600 channels. The counter rises once per channel, so at i=600 the query
            // holds channels 0-599 and is closed before channel 600 is handled. Batches are joined
            // with VSGNBase.splitCode.
            if (i!=0 && channelScannedInthisOperationPosition%600==0)
            {
                String queryFor600Channels=String.format(Locale.ENGLISH,"<MODE>DVBIDS</MODE>%s",query.toString());
                try
                {
                    queryFor600Channels=calculateQuery(context,queryFor600Channels);
                }
                catch (IDNotExistException e)
                {
                    e.printStackTrace();
                }
                queryList.add(queryFor600Channels);
                queryList.add(VSGNBase.splitCode);
                query=new StringBuilder();
            }
            // This is the key for the database lookup. The map below is keyed by
            // VSDVBIDs.toString() instead.
            String key= createDVBIDFormat(channelFromTV.getOnID(), channelFromTV.getTsID(), channelFromTV.getsID());
            if (loadFromDatabase)
            {
                getFromDatabaseChannel=chdb.getVSChannelByDVBID(key,channelFromTV.getName(),channelFromTV.getServiceHandle());
            }

            VSChannel gracenoteChannel=new VSChannel();
            VSDVBIDs vsDvbids=new VSDVBIDs(channelFromTV.getOnID(), channelFromTV.getTsID(), channelFromTV.getsID());
            if (getFromDatabaseChannel==null)//If there is nothing for this DvBid, then try to make a new call to the server.
            {
                // Type 2 channels are left out of the query but are still added to channelList
                // with their TV data.
                if (channelFromTV.getType()!= 2)//Only sends query if the channel type is not radio
                {
                    String queryDigit=String.format(Locale.ENGLISH,"<DVBIDS><ONID>%d</ONID> <TSID>%d</TSID> <SID>%d</SID></DVBIDS>",channelFromTV.getOnID(), channelFromTV.getTsID(), channelFromTV.getsID());
                    query.append(queryDigit);//Do not send to gn server. Just put them in the query array.
                    needsGracenoteQuery=true;
                }

                gracenoteChannel.setDvbID(vsDvbids);
                gracenoteChannel.setName(channelFromTV.getName());
                gracenoteChannel.setServiceHandle(channelFromTV.getServiceHandle());//sets the service handle of the channel from Tv
                gracenoteChannel.setType(channelFromTV.getType());
            }
            else//Database has this item. Database channels packs do not contain ChannelNo because ChanelNo is subject to change and is better get fresh values from the TV.
            {
                gracenoteChannel.copyPropertiesFromDB(getFromDatabaseChannel);
            }
             // The channel number always comes from the TV, even for database hits, because the
             // database copy does not hold it.
             gracenoteChannel.setChannelNo(channelFromTV.getServiceRSN( ));//sets the channel No of the channel from Tv

            // Several TV channels can share one DVB triplet. All of them stay in channelList, and
            // the map lists every one under that triplet so a server answer reaches each of them.
            ArrayList<VSChannel> channelsList=channelMap.get(vsDvbids.toString());
            if (channelsList==null)//There is no channels defined in the system for this dvbid
            {
                channelList.add(gracenoteChannel);//Add to channelList.
                ArrayList<VSChannel> arrayList=new ArrayList<VSChannel>();
                arrayList.add(gracenoteChannel);//Add to channel array for this specific dvbid.
                channelMap.put(vsDvbids.toString(), arrayList);
            }
            else
            {
                channelList.add(gracenoteChannel);//Add to channelList. But channels_specifiedbyDvbid should have dvbids as keys.
                channelsList.add(gracenoteChannel);//Add to channel array for this specific dvbid.
            }

            channelScannedInthisOperationPosition++;//increment for next channel on the TV.

        }
        // Reached when every channel came from the database or is type 2; no request is sent then.
        if (!needsGracenoteQuery)
        {
            return StatusCode.OK;
        }
        // Checked once more before the network call, since the request can be long.
        if (parseInterrupted)
            return StatusCode.INTERRUPTED;
        String queryWithRange=String.format(Locale.ENGLISH,"<MODE>DVBIDS</MODE>%s",query.toString());
        try
        {
            queryWithRange=calculateQuery(context,queryWithRange);
            queryList.add(queryWithRange);

            // All batches, with their separators, are sent in one request body.
            queryWithRange="";
            for (String str:queryList) {
                queryWithRange+=str;
            }
            ArrayList<String> responseList =postHTTPRequest(queryWithRange,VSGNBase.getServiceURL());
            for (String response:responseList)
            {
                StringReader stringReader=new StringReader(response);
                try
                {
                    XmlPullParser xmlPullParser= Xml.newPullParser();
                    xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    xmlPullParser.setInput(stringReader);
                    xmlPullParser.nextTag();
                    xmlPullParser.require(XmlPullParser.START_TAG, null, "RESPONSES");
                    String name;
                    while (true)
                    {
                        int next=xmlPullParser.next();
                        // && binds tighter than ||, so this stops at the document end or at the
                        // first RESPONSE start tag.
                        if(next==XmlPullParser.END_DOCUMENT || xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase("RESPONSE"))
                            break;
                    }
                    String gcStatus= xmlPullParser.getAttributeValue(null, "STATUS");
                    log("gcStatus = "+gcStatus,LogType.D);
                    // A status other than OK, NO_MATCH or ERROR, or a missing status, moves on to
                    // the next response.
                    if ("OK".equals(gcStatus))
                    {
                        while (xmlPullParser.next() != XmlPullParser.END_TAG)
                        {
                            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            name = xmlPullParser.getName();
                            if (name.equals("TVCHANNEL")) {
                                if (parseInterrupted)//The parsing is no longer valid so return
                                    return StatusCode.INTERRUPTED;
                                VSChannel gracenoteChannel=new VSChannel();
                                gracenoteChannel.parseHeader(xmlPullParser, channelMap);

                                for (VSDVBIDs vsdvbIDs : gracenoteChannel.getMultipleDVBIDs()) {
                                    ArrayList<VSChannel> vsChannelArrayList = channelMap.get(vsdvbIDs.toString());

                                    // A server channel's data goes only to entries whose TV name
                                    // is contained in its call signs. Other entries under the same
                                    // triplet keep what they had.
                                    for (VSChannel channelMapItem : vsChannelArrayList)
                                    {
                                        if (gracenoteChannel.containsCallSign(channelMapItem.getName())) {//If the call name returned from gracenote cotains the channel name on tv
                                            channelMapItem.setGraceNoteName(gracenoteChannel.getName());
                                            channelMapItem.copyPropertiesExceptName(gracenoteChannel);//Properties are transferred, including the GN ids among different schedules.
                                        } else if (channelMapItem.getGnID() == null || channelMapItem.getGnID().equalsIgnoreCase("")) {
                                        }
                                    }
                                }
                            }
                            else {
                                skip(xmlPullParser);
                            }
                        }
                    }
                    else if ("NO_MATCH".equals(gcStatus))
                    {
                        log("NO Match at Gracenote", LogType.W);
                        // The first NO_MATCH ends the whole operation, and responses after it are
                        // not read.
                        statusCode= StatusCode.NO_MATCH;
                        return statusCode;
                    }
                    else if ("ERROR".equals(gcStatus))
                    {
                        log("Error at Gracenote", LogType.W);
                        return StatusCode.GRACENOTE_ERROR;
                    }
                } catch (XmlPullParserException e)
                {
                    e.printStackTrace();
                    log("XML Parsing Exception",LogType.W);
                    return StatusCode.PARSING_NOT_POSSIBLE;
                }
                finally
                {
                    stringReader.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            log("HTTP Connection exception", LogType.W);
            return StatusCode.CONNECTION_ERROR;
        }
        catch (IDNotExistException e)
        {
            log("User id or client id does not exist. Terminating request",LogType.W);
            return StatusCode.OTHER;
        }

        System.out.println("WRITE_GN_INFO_TO_FILE = false");
        return StatusCode.OK;
    }

    /**
     * Both indexes are inclusive and must be valid positions in channelList. For example, 0 and 9
     * parse 10 channels.
     */
    public StatusCode parse(Context context, int posXStartCount, int posXEndCount, Date startDate, Date endDate)
    {
        ArrayList<String> onlyGNIDs=new ArrayList<String>();
        for (int i = posXStartCount; i <= posXEndCount; i++)//posXEndCount must be less than ChannelList
        {
            VSChannel channelToParse=channelList.get(i);
            onlyGNIDs.add(channelToParse.getGnID());
        }
        return parseWithGNIDs(context,onlyGNIDs,startDate,endDate);
    }

    /**
     * The grid is parsed into a separate array that holds only GNIDs, then merged back. Whatever
     * was parsed is merged even when the status is not OK.
     */
    public StatusCode parseWithGNIDs(Context context, ArrayList<String> gNIDs, Date startDate, Date endDate)
    {
        VSChannelArray arrayTOParse=new VSChannelArray(gNIDs);
        // Published so that cancelParseOperation can reach the inner array while its grid parse
        // runs.
        currentGridParse=arrayTOParse;
        StatusCode statusCode=arrayTOParse.parseTVGrid(context,getUTCStringFromDate(startDate),getUTCStringFromDate(endDate));
        mergeWithChannelArray(arrayTOParse);
        return statusCode;
    }

    /**
     * Copies the channeldata  from source if they have the same gnids.
     * @param newSchedule
     */
    private void mergeWithChannelArray(VSChannelArray newSchedule)
    {
        for (VSChannel curChannel :channelList)
        {
            for (VSChannel newChannel :newSchedule.channelList)
            {
                if (newChannel.gnID!=null && newChannel.gnID.equals(curChannel.gnID))
                {
                    curChannel.mergeWithChannel(newChannel);
                }
            }
        }
    }

    private StatusCode parseTVGrid(Context context, String startDate, String endDate)
    {
        // Airings are fetched in pages of 50 using 1-based inclusive ranges. Integer.MAX_VALUE
        // means "total not known yet" and also failure. For example, with 120 airings the pages
        // are 1-50, 51-100 and 101-120; startRange then becomes 121 and the loop ends.
        int startRange=1, endRange= 50,totalAiringCount= Integer.MAX_VALUE;
        //total count is required to know whether start range & end range will break. After the request, returned value will be >=postXEndCount
        while (startRange<=totalAiringCount )
        {
            totalAiringCount=tryParseTVGrid(context,startDate,endDate,startRange,endRange);
            if (parseInterrupted)
                return StatusCode.INTERRUPTED;
            // A failed page is retried once with the same range. A second failure aborts the whole
            // grid with OTHER, even if the cancel flag was set during the retry.
            if (totalAiringCount== Integer.MAX_VALUE && !parseInterrupted)//There is an error, try one more time
            {

                totalAiringCount=tryParseTVGrid(context,startDate,endDate,startRange,endRange);
                if (totalAiringCount== Integer.MAX_VALUE)//Checking error again
                    return StatusCode.OTHER;

            }
            startRange=endRange+1;
            endRange+=50;
            if (endRange>totalAiringCount)
            {
                endRange=totalAiringCount;
            }

        }
        return StatusCode.OK;
    }

    /**
     * What makes the parseTVGrid Harder is that, When getting multiple Query URL responses, there is a chance that we might receive the next item (response) near the top,so I must double check and end the loop at an appropriate position
     * Note: posXEndCount does not indicate the real position. eg if posXEndCount==50 and posXEndCount-posXStartCount==49
     * Returns the total airing count if successful, if not successful, returns  Integer.MAX_VALUE
     */
    private int tryParseTVGrid(Context context, String startDate, String endDate, int posXStartCount, int posXEndCount)
    {
        log("startDateText = " + startDate + " endDateText = " + endDate + " fromRange = " + posXStartCount + " toRange = " + posXEndCount, LogType.D);
        int count = 0, start = 0, end=0;
        String rangeText = String.format(Locale.ENGLISH, "<RANGE><START>%d</START> <END>%d</END></RANGE>", posXStartCount, posXEndCount);
        String date = String.format(Locale.ENGLISH, "<DATE TYPE=\"START\">%s</DATE><DATE TYPE=\"END\">%s</DATE>", startDate, endDate);
        StringBuilder gnIDSText = new StringBuilder();
        HashMap<String, VSChannel> channelMAp = new HashMap<String, VSChannel>();//used to get VSChannel in O(1) complexity
        boolean gnIDExist = false;
        // A null GNID still goes into the query text. The request is sent only if at least one
        // GNID is non-null.
        for (VSChannel channel : channelList) {
            gnIDSText.append(String.format(Locale.ENGLISH, "<GN_ID>%s</GN_ID>", channel.gnID));
            if (channel.gnID != null)
                gnIDExist = true;
            channelMAp.put(channel.gnID, channel);
        }

        if (!gnIDExist) {
            log("gnid does not exist.", LogType.W);
            return Integer.MAX_VALUE;
        }

        String gnIDText = gnIDSText.toString();


        String query = String.format(Locale.ENGLISH, "<TVCHANNEL>%s</TVCHANNEL>%s", gnIDText, date);
        log("query = " + query, LogType.D);
        if (parseInterrupted)//The parsing is no longer valid so return
            return Integer.MAX_VALUE;
        try {
            String queryWithRange = calculateTVGridQuery(context, query, rangeText);
            log("TVGrid query = " + queryWithRange, LogType.D);
            ArrayList<String> responseList = postHTTPRequest(queryWithRange, VSGNBase.getServiceURL());
            if (responseList != null)
                for (String response : responseList) {
                    StringReader stringReader = new StringReader(response);

                    try {
                        XmlPullParser xmlPullParser = Xml.newPullParser();
                        xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        xmlPullParser.setInput(stringReader);
                        xmlPullParser.nextTag();
                        xmlPullParser.require(XmlPullParser.START_TAG, null, "RESPONSES");
                        String name;
                        while (true) {
                            int next = xmlPullParser.next();
                            if (next == XmlPullParser.END_DOCUMENT || xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase("RESPONSE"))
                                break;
                        }
                        String gcStatus = xmlPullParser.getAttributeValue(null, "STATUS");
                        log("TVGrid Status = " + gcStatus, LogType.D);
                        if ("OK".equals(gcStatus)) {
                            xmlPullParser.nextTag();
                            xmlPullParser.require(XmlPullParser.START_TAG, null, "TVGRID");

                            HashMap<String, VSProgram> vsProgramHashMap = new HashMap<String, VSProgram>();
                            // Program and airing children are fully consumed, so the first END_TAG
                            // seen here is the closing TVGRID tag. A TVPROGRAM must come before
                            // the TVAIRING that names it, or the airing gets a null program.
                            while (true) {
                                if (xmlPullParser.next() == XmlPullParser.END_TAG)
                                    break;
                                if (parseInterrupted)//The parsing is no longer valid so return
                                    return Integer.MAX_VALUE;
                                if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                name = xmlPullParser.getName();
                                if (name.equals("TVPROGRAM")) {
                                    VSProgram program = new VSProgram();
                                    program.parseHeader(xmlPullParser);
                                    vsProgramHashMap.put(program.gnID, program);
                                } else if (name.equals("TVAIRING")) {
                                    VSAiring vsAiring = new VSAiring();
                                    vsAiring.parseHeader(xmlPullParser);
                                    // This attribute read and the skip below need the parser to
                                    // still be on the TVAIRING start tag after parseHeader.
                                    VSProgram program = vsProgramHashMap.get(xmlPullParser.getAttributeValue(null, "TVPROGRAM_GN_ID"));
                                    vsAiring.setProgram(program);
                                    VSChannel channel = channelMAp.get(xmlPullParser.getAttributeValue(null, "TVCHANNEL_GN_ID"));
                                    if (channel == null) {
                                        log("Channel null", LogType.D);
                                    } else {
                                        channel.airingList.add(vsAiring);
                                    }
                                    skip(xmlPullParser);
                                } else if (name.equals("RANGE")) {
                                    while (true) {
                                        if (xmlPullParser.next() == XmlPullParser.END_TAG)//Finish coming to the </RANGE> item
                                            break;
                                        if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                                            continue;
                                        }
                                        name = xmlPullParser.getName();
                                        if (name.equals("COUNT")) {
                                            count = Integer.parseInt(readText(xmlPullParser));
                                        } else if (name.equals("START")) {
                                            start = Integer.parseInt(readText(xmlPullParser));
                                        } else if (name.equals("END")) {
                                            end = Integer.parseInt(readText(xmlPullParser));
                                        } else {
                                            skip(xmlPullParser);
                                        }
                                    }
                                    // The echoed RANGE must start where it was asked to. It must
                                    // end at the requested end, inside the requested range, or at
                                    // the total count. For example, asking 101-150 with count 120
                                    // passes because end 120 equals count. A zero count or end
                                    // always fails.
                                    if (!(end != 0 &&
                                            count != 0 &&
                                            posXStartCount == start &&
                                            (end == posXEndCount || (end < posXEndCount && end > posXStartCount) || end == count)))//The returned range does not match the requested one.
                                    {
                                        Log.w("VSChannelArray TVGrid", "Range Error at query or GraceNote");
                                        return Integer.MAX_VALUE;
                                    }

                                } else {
                                    skip(xmlPullParser);
                                }
                            }
                            Log.w("VSChannelArray TVGrid", "Success.");
                            // Only the first response with an OK status is used; any later
                            // responses in the list are not read.
                            return count;

                        } else if ("NO_MATCH".equals(gcStatus)) {
                            Log.w("VSChannelArray TVGrid", "NO Match at Gracenote");
                            return Integer.MAX_VALUE;
                        } else if ("ERROR".equals(gcStatus)) {
                            Log.w("VSChannelArray TVGrid", "Error at Gracenote");
                            return Integer.MAX_VALUE;
                        }

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        Log.w("VSChannelArray TVGrid", "XML Parsing Exception");
                        return Integer.MAX_VALUE;
                    } finally {
                        stringReader.close();
                    }
                }


        } catch (
                IOException e
                )

        {
            e.printStackTrace();
            Log.w("VSChannelArray TVGrid", "HTTP Connection exception");

            return Integer.MAX_VALUE;
        } catch (
                IDNotExistException e
                )

        {
            Log.w("VSChannelArray TVGrid", "User id or client id does not exist. Terminating request");
            return Integer.MAX_VALUE;
        }
        Log.w("VSChannelArray TVGrid", "Fail. Reached end");
        // Reached when the list is null or empty, or when no response has an OK, NO_MATCH or ERROR
        // status.
        return Integer.MAX_VALUE;

    }

    @Override
    protected String getCommand()
    {
        return "TVCHANNEL_LOOKUP";
    }

    private String calculateTVGridQuery(Context context, String query, String rangeText) throws IDNotExistException
    {
        String fields = "IPGCATEGORY_IMAGE,TVPROGRAM_IMAGE" ;
        // super is called on purpose, so this grid query asks for category and program images
        // rather than the IMAGE field set by the override below.
        String optionText = String.format(Locale.ENGLISH,super.getExtendedText(),fields);
        // Both IDs are needed to build the AUTH block. Without them the exception is mapped by the
        // callers to OTHER or to Integer.MAX_VALUE.
        if (VSGNBase.getClientID() != null && VSGNBase.getUserID(context) != null)//If userid and client id does not exist then query will not be in the correct format and will be rejected.
            return String.format(Locale.ENGLISH,"<QUERIES>" +
                    "<COUNTRY>tur</COUNTRY>" +
                    "<AUTH><CLIENT>%s</CLIENT><USER>%s</USER></AUTH>" +
                    "<LANG>%s</LANG>" +
                    "<QUERY CMD=\"%s\">%s%s%s</QUERY>" +
                    "</QUERIES>", VSGNBase.getClientID(), VSGNBase.getUserID(context), VSGNBase.getLang(context), "TVGRID_LOOKUP",query,optionText,rangeText);
        else throw new IDNotExistException();
    }
    /** Returns the airings from the channel array given between startXCount and eXCount.*/
    public ArrayList<ArrayList<VSAiring>> getAiringArraysOfEpgPage(int startXCount, int endXCount, Date startDate, Date endDate)//endXCount must be less than ChannelList
    {
        ArrayList<ArrayList<VSAiring>> airingArrayList=new ArrayList<ArrayList<VSAiring>>();
        for (int i=startXCount;i<=endXCount;i++)
        {
            airingArrayList.add(channelList.get(i).getAiringsBetweenDates(startDate,endDate));
        }
        return airingArrayList;

    }

    public ArrayList<VSAiring> getAllAirings()
    {
        ArrayList<VSAiring> allAirings=new ArrayList<VSAiring>();
        for (int i=0;i<channelList.size();i++)
        {
            allAirings.addAll(channelList.get(i).getAiringList());
        }
        return allAirings;
    }

    /**
     * lastIndex is exclusive, unlike the inclusive ranges of parse and getAiringArraysOfEpgPage.
     * For example, 0 and 10 cover channels 0-9.
     */
    public ArrayList<VSAiring> getAllAiringsBetweenIndexes(int startIndex, int lastIndex)
    {
        ArrayList<VSAiring> allAirings=new ArrayList<VSAiring>();
        for (int i=startIndex;i<lastIndex;i++)
        {
            allAirings.addAll(channelList.get(i).getAiringList());
        }
        return allAirings;
    }

    protected String getExtendedText()
    {
        String fields = "IMAGE";
        return String.format(Locale.ENGLISH,super.getExtendedText(),fields);
    }

    /**
     * The flag stays set, because it is private and nothing here clears it. Every later parse on
     * this instance stops at its next check. The cancel is also passed on to a grid parse in
     * progress.
     */
    public void cancelParseOperation()
    {
        System.out.println("Cancelled operations. parseInterrupted = true");
        parseInterrupted =true;
        VSChannelArray gridParse=currentGridParse;
        if (gridParse!=null)
            gridParse.cancelParseOperation();
    }
    /**
     * This method is used for writing the string output to a file at the given path
     */
    private void writeToFile(String content, String path)
    {
        try
        {
            File logFile =new File(path);
            logFile.createNewFile();

            // writing the bytes in it
            FileOutputStream f0 = new FileOutputStream(logFile);

            OutputStreamWriter osw=new OutputStreamWriter(f0);
            osw.append(content);
            osw.close();
            f0.close();
        }
        catch (Exception e) {
            System.out.println("Exception occured during write");
        }
    }

    private String getFileOutputForPassedAndNotPassed( HashMap<VSChannel, VSChannel> map, boolean useDelimiters)//Just puts the key values separated delimeters to a file. The file output is quite nice for copying and pasting to Microsoft EXCEL.
    {
        String formatString="";
        String result="";
        Log.d("MapTest","keyset size = "+ map.keySet().size() + " entryset size = "+map.entrySet().size());
        if (useDelimiters)
            formatString="DVBID=%s__ChNo=%s__GraceNoteName=%s__TVName=%s__CallSigns=%s\n";
        else
            formatString="%d) DVBID=%s ChNo=%s GraceNoteName=%s TVName=%s CallSigns=%s\n";
        int i=1;
        for(Map.Entry<VSChannel,VSChannel> entry:map.entrySet())
        {
            VSChannel channelFromTV=entry.getKey();
            VSChannel gnChannel=entry.getValue();
            // Call signs are joined with commas here and with semicolons in the CSV output,
            // because commas there separate columns.
            int callSignsCount=gnChannel.getCallSigns().size();
            String callSignsLine="";
            if (callSignsCount>0)
            {
                for (int j=0;j<callSignsCount;j++)
                {
                    String callSignFromList=gnChannel.getCallSigns().get(j);
                    if (j==callSignsCount-1)//This is the end of one object
                        callSignsLine+=callSignFromList;
                    else
                        callSignsLine+=callSignFromList+",";

                }
            }

            if (useDelimiters)
                result += String.format(Locale.ENGLISH,formatString, gnChannel.getDvbID(),channelFromTV.getChannelNo(), gnChannel.getName(), channelFromTV.getName(), callSignsLine);
            else{
                result += String.format(Locale.ENGLISH,formatString, i++, gnChannel.getDvbID(),channelFromTV.getChannelNo(), gnChannel.getName(), channelFromTV.getName(), callSignsLine);
            }
        }
        Log.d("MapTest",result);
        return result;
    }

    private String getFileOutputForNotExistInGN( boolean useDelimiters)//Just puts the key values separated delimeters to a file. The file output is quite nice for copying and pasting to Microsoft EXCEL.
    {
        String formatString;
        if (useDelimiters)
            formatString="DVBID=%s__ChNo=%s__TVName=%s\n";
        else
            formatString="%d) DVBID=%s ChNo=%s TVName=%s\n";
        int i=1;
        String result="";
        for (int j=0;j<channelList.size();j++)
        {
            if (channelList.get(j).getGnID() == null || channelList.get(j).getGnID().equalsIgnoreCase("")) {
                if (channelList.get(j).getType() != 2)//puts only TV channels but not radio channels.
                {
                    // As a side effect, this fills testMap3 with the channels that are written
                    // out.
                    if (!testMap.containsKey(channelList.get(j))) {
                        testMap3.put(channelList.get(j), channelList.get(j));
                        if (useDelimiters) {
                            result += String.format(Locale.ENGLISH,formatString, channelList.get(j).getDvbID(),channelList.get(j).getChannelNo(), channelList.get(j).getName());
                        } else {
                            result += String.format(Locale.ENGLISH, formatString, i++, channelList.get(j).getDvbID(),channelList.get(j).getChannelNo(), channelList.get(j).getName());
                        }

                    }
                }


            }
        }

        return result;
    }

    /**
     * This makes one grid request per channel for the next 120 minutes, so the time grows with the
     * channel count.
     */
    private String getFileOutputInCSVFormat(Context context)//Just puts the key values separated delimeters to a file. The file output is quite nice for copying and pasting to Microsoft EXCEL.
    {
        String result="";
        result+="Scanned Triplet,Station Name,GraceNote Name,GNID,GraceNote Callsigns,Airing Problem,First Airing";
        result+="\n";
        VSChannelArray testChannelArray;
        Date date=new Date();
        String UTCStartDate=getUTCStringFromDate(date);
        String UTCEndDate =getUTCStringFromDate(addMinutes(date, 120));//adds 120 mins to current system date
        for (VSChannel vsChannel:channelList)
        {
            ArrayList<VSChannel> vsChannelArrayList=new ArrayList<>();
            vsChannelArrayList.add(vsChannel);
            Log.d("ColumnTest", "gn name = " + vsChannel.getGraceNoteName());
            testChannelArray=new VSChannelArray(vsChannelArrayList);

            testChannelArray.parseTVGrid(context,UTCStartDate,UTCEndDate);
            CopyOnWriteArrayList<VSChannel> array=testChannelArray.getChannelList();
            for (int j=0;j<array.size();j++)
            {
                VSChannel channel=array.get(j);
                channel.setGraceNoteName(vsChannel.getGraceNoteName());
                Log.d("ColumnTest","Name = "+channel.getName()+" airing count =  "+channel.getAiringList().size());
                result+="dvb://"+channel.getDvbID().getOnID()+"."+channel.getDvbID().getTsID()+"."+channel.getDvbID().getsID();
                result+=",";
                result += channel.getName();
                result+=",";
                if (channel.getGnID() == null || channel.getGnID().equals("")) {
                    result+=",,";
                }
                else
                {
                    result += channel.getGraceNoteName();
                    result+=",";
                    result += channel.getGnID();
                    result+=",";
                }
                for (int k=0;k<channel.getCallSigns().size();k++)
                {
                    String callSignElement=channel.getCallSigns().get(k);
                    if (k==channel.getCallSigns().size()-1)
                        result+=callSignElement;
                    else
                        result+=callSignElement+";";
                }
                result+=",";
                // The "Airing Problem" column is true only when a channel has a GNID but no
                // airings in the window.
                if (!(channel.getGnID() == null || channel.getGnID().equals("")) && channel.getAiringList().size() == 0)
                    result += "true";
                result += ",";
                if (channel.getAiringList().size() > 0)
                    result += channel.getAiringList().get(0).getProgram().getTitle();
                result+=",";
                result+="\n";
            }


        }


        return result;
    }

    /**
     * For example, onid 8400, tsid 1 and sid 17 give "8400-1-17".
     */
    private String createDVBIDFormat(int onid, int tsid, int sid)
    {
        return String.format(Locale.ENGLISH,"%d-%d-%d", onid, tsid, sid);
    }

    /**
     * Nothing is written when ENABLE_LOGS is false.
     */
    private static void log(String str, LogType logType)
    {
        if (ENABLE_LOGS)
            switch (logType)
            {
                case W:
                    Log.w(TAG, str);
                    break;
                case D:
                    Log.d(TAG, str);
                    break;

            }
    }

    /**
     * Calendar carries the minutes over into hours and days. For example, 23:30 plus 120 minutes
     * is 01:30 on the next day.
     */
    public static Date addMinutes(Date dateCurrentDate, int minutes)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrentDate);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

}
