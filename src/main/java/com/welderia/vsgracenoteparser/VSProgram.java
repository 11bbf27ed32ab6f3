/*
 * Holds one TV program record and fills it from a pull-parsed XML reply. tryParse sends a
 * TVPROGRAM_FETCH query for gnID and walks the RESPONSES, RESPONSE and TVPROGRAM elements. It
 * offers each child start tag first to parseProperties, which sets scalar fields and the first
 * category, and then to parseChildWorks, which builds nested VSAVWork, VSSeason and VSSeries
 * objects; anything neither claims is skipped. parseHeader reads a TVPROGRAM element nested in
 * another reply, using parseProperties only. Parsing writes straight into this object's fields, so
 * a later parse overwrites the scalars while categories keeps its first entry.
 */
package com.welderia.vsgracenoteparser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welderia.vsgracenoteparser.exceptions.IDNotExistException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSProgram extends VSBaseWork {

    private int episodeCount;
    private int episodeNum;
    private int seasonNum;
    private String listing;
    private int rank;
    private String origin;
    private String originalTitle;
    private String subTitle;
    private String productionEndDate;
    private VSSeason season;
    private VSAVWork work;
    private VSSeries series;
    private String categoryImageURL;

    /**
     * Parsing adds at most one category, because parseProperties accepts IPGCATEGORY only while
     * this list is empty; getCategories hands out this same list, so a caller's edits show up
     * here.
     */
    private ArrayList<VSIPGCategory> categories = new ArrayList<>(4);

    public VSProgram() {
    }

    public VSAVWork getWork() {
        return work;
    }

    public void setWork(VSAVWork work) {
        this.work = work;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getProductionEndDate() {
        return productionEndDate;
    }

    public void setProductionEndDate(String productionEndDate) {
        this.productionEndDate = productionEndDate;
    }

    public String getListing() {
        return listing;
    }

    public void setListing(String listing) {
        this.listing = listing;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public VSSeason getSeason() {
        return season;
    }

    public void setSeason(VSSeason season) {
        this.season = season;
    }

    public String getCategoryImageURL() {
        return categoryImageURL;
    }

    public void setCategoryImageURL(String categoryImageURL) {
        this.categoryImageURL = categoryImageURL;
    }

    public ArrayList<VSIPGCategory> getCategories() {
        return categories;
    }

    public VSSeries getSeries() {
        return series;
    }

    public void setSeries(VSSeries series) {
        this.series = series;
    }

    /**
     * Expects the parser on the TVPROGRAM start tag and leaves it on the matching end tag.
     * parseChildWorks is not consulted, so AV_WORK, SEASON and SERIES children are skipped unless
     * the base parseProperties claims them.
     */
    void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "TVPROGRAM");
        // Each child is consumed up to its end tag by parseProperties or skip, so the first
        // END_TAG this loop sees is the closing TVPROGRAM; text between children fails the
        // START_TAG test and is ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!parseProperties(parser)) {
                    skip(parser);
                }
            }
        }
    }

    /**
     * Returns true once it has consumed the current element, and false so the caller can try other
     * handlers or skip it. Base-class properties are checked first, so a tag handled there never
     * reaches the checks below.
     */
    @Override
    boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (super.parseProperties(parser))
            return true;
        if (parser.getName().equals("TITLE_SUB")) {
            subTitle = readText(parser);
            // readText must leave the parser on the closing tag; otherwise require throws
            // XmlPullParserException and parsing stops.
            parser.require(XmlPullParser.END_TAG, null, "TITLE_SUB");
            return true;
        }
        if (parser.getName().equals("TITLE_ORIGINAL")) {
            originalTitle = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "TITLE_ORIGINAL");
            return true;
        }
        if (parser.getName().equals("ORIGIN")) {
            origin = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "ORIGIN");
            return true;
        }
        if (parser.getName().equals("DATE")) {
            // A DATE with any other TYPE, or with none, falls through the later checks and returns
            // false, so the caller skips it; the URL check below works the same way for types
            // other than IPGCATEGORY_IMAGE.
            if ("PRODUCTIONEND".equals(parser.getAttributeValue(null, "TYPE"))) {
                productionEndDate = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "DATE");
                return true;
            }
        }
        if (parser.getName().equals("URL")) {
            if ("IPGCATEGORY_IMAGE".equals(parser.getAttributeValue(null, "TYPE"))) {
                categoryImageURL = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "URL");
                return true;
            }
        }
        if (parser.getName().equals("LISTING")) {
            listing = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "LISTING");
            return true;
        }
        if (parser.getName().equals("RANK")) {
            // The text must be a decimal integer such as "3". Anything else, including empty text,
            // makes Integer.parseInt throw NumberFormatException, which is unchecked and is not
            // caught by tryParse; the same holds for the three counters below.
            rank = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "RANK");
            return true;
        }
        if (parser.getName().equals("SEASON_NUM")) {
            seasonNum = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "SEASON_NUM");
            return true;
        }
        if (parser.getName().equals("EPISODE_CNT")) {
            episodeCount = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "EPISODE_CNT");
            return true;
        }
        if (parser.getName().equals("EPISODE_NUM")) {
            episodeNum = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "EPISODE_NUM");
            return true;
        }
        // Only the first IPGCATEGORY is kept: once the list holds one, later ones return false and
        // are skipped by the caller.
        if (categories.isEmpty()) {
            if (parser.getName().equals("IPGCATEGORY")) {
                VSIPGCategory cat = new VSIPGCategory();
                cat.parseHeader(parser);
                categories.add(cat);
                return true;
            }
        }
        return false;
    }

    /**
     * Each match replaces the stored field, so if the reply repeats AV_WORK, SEASON or SERIES, the
     * last one wins.
     */
    private boolean parseChildWorks(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getName().equals("AV_WORK")) {
            VSAVWork work = new VSAVWork();
            work.parseHeader(parser);
            this.work = work;
            return true;
        }
        if (parser.getName().equals("SEASON")) {
            VSSeason season = new VSSeason();
            season.parseHeader(parser);
            this.season = season;
            return true;
        }
        if (parser.getName().equals("SERIES")) {
            VSSeries series = new VSSeries();
            series.parseHeader(parser);
            this.series = series;
            return true;
        }
        return false;
    }

    @Override
    protected String getCommand() {
        return "TVPROGRAM_FETCH";
    }

    /**
     * super.getExtendedText() is used as the format pattern, so this image list appears wherever
     * that pattern puts its placeholder.
     */
    @Override
    protected String getExtendedText() {
        return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE,CONTRIBUTOR_IMAGE,IPGCATEGORY_IMAGE");
    }

    /**
     * Reports failures as StatusCode values. A null gnID returns GNID_NOT_PRESENT before any
     * request is sent; IDNotExistException maps to OTHER, IOException to CONNECTION_ERROR and XML
     * errors to PARSING_NOT_POSSIBLE. The first response with STATUS OK, NO_MATCH or ERROR decides
     * the result, and a response with any other status is passed over.
     */
    @Override
    StatusCode tryParse(Context context) {
        if (gnID == null)
            return StatusCode.GNID_NOT_PRESENT;
        // For a gnID of 42 this yields <GN_ID>42</GN_ID>, which is passed to calculateQuery.
        String gnidXml = String.format(Locale.ENGLISH, "<GN_ID>%s</GN_ID>", gnID);
        try {
            ArrayList<String> responses = postHTTPRequest(calculateQuery(context, gnidXml), getServiceURL());
            // A null list is treated as a connection failure, the same code that an IOException
            // gives below.
            if (responses == null)
                return StatusCode.CONNECTION_ERROR;
            for (String response : responses) {
                StringReader reader = new StringReader(response);
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    // With namespace processing off, element names are compared exactly as they
                    // are written in the reply.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(reader);
                    parser.nextTag();
                    // nextTag skips whitespace. If the reply does not open with RESPONSES and then
                    // RESPONSE, these require checks throw XmlPullParserException, which is
                    // reported as PARSING_NOT_POSSIBLE.
                    parser.require(XmlPullParser.START_TAG, null, "RESPONSES");
                    parser.nextTag();
                    parser.require(XmlPullParser.START_TAG, null, "RESPONSE");
                    String stat = parser.getAttributeValue(null, "STATUS");
                    Log.i("VSProgram Status", stat);
                    if ("OK".equals(stat)) {
                        parser.nextTag();
                        parser.require(XmlPullParser.START_TAG, null, "TVPROGRAM");
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                // parseChildWorks runs only when parseProperties returned false,
                                // and skip runs only when both returned false.
                                if (!(parseProperties(parser) || parseChildWorks(parser))) {
                                    skip(parser);
                                }
                            }
                        }
                        return StatusCode.OK;
                    } else if ("NO_MATCH".equals(stat)) {
                        Log.w("VSProgram", "NO Match at Gracenote");
                        return StatusCode.NO_MATCH;
                    } else if ("ERROR".equals(stat)) {
                        Log.w("VSProgram", "Error at Gracenote");
                        return StatusCode.GRACENOTE_ERROR;
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    Log.w("VSProgram", "XML Parsing Exception");
                    return StatusCode.PARSING_NOT_POSSIBLE;
                } finally {
                    // Runs on every exit from the try, including the returns above, so each
                    // StringReader is closed before the method leaves or moves on to the next
                    // response.
                    reader.close();
                }
            }
        } catch (IDNotExistException e) {
            e.printStackTrace();
            Log.w("VSProgram tryParse", "User id or client id does not exist");
            return StatusCode.OTHER;
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("VSProgram tryParse", "HTTP Connection exception");
            return StatusCode.CONNECTION_ERROR;
        }
        // Reached when the response list is empty or when none of its responses carried a
        // recognised STATUS.
        return StatusCode.OTHER;
    }
}
