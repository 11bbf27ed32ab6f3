/*
 * Holds one series record. tryParse sends a SERIES_FETCH query for gnID, checks the RESPONSES and
 * RESPONSE wrappers and the STATUS attribute, and then reads the SERIES element's children through
 * parseProperties. parseHeader reads a SERIES element nested in another reply the same way.
 * parseProperties handles base-class properties first, then the original release date, genres and
 * nested seasons. Each season is parsed by VSSeason and may hold a nested series of its own, so
 * the result is a tree of separate objects rather than back-links.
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

public class VSSeries extends VSBaseWork {

    private String releaseDate;
    private ArrayList<String> genres = new ArrayList<>(4);

    private ArrayList<VSSeason> seasons = new ArrayList<>();

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public ArrayList<VSSeason> getSeasons() {
        return seasons;
    }

    /**
     * super.getExtendedText() serves as the format pattern, so the image list is inserted where
     * that pattern places its placeholder; unlike VSProgram, IPGCATEGORY_IMAGE is not requested.
     */
    @Override
    protected String getExtendedText() {
        return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE,CONTRIBUTOR_IMAGE");
    }

    void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "SERIES");
        // Ends at the closing SERIES tag, because every child is consumed to its end tag by
        // parseProperties or skip; text events are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!parseProperties(parser)) {
                    skip(parser);
                }
            }
        }
    }

    @Override
    boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (super.parseProperties(parser)) {
            return true;
        }
        if (parser.getName().equals("DATE")) {
            // Only a DATE with TYPE ORIGINALRELEASE is taken; any other DATE returns false after
            // the remaining checks and is skipped by the caller.
            if ("ORIGINALRELEASE".equals(parser.getAttributeValue(null, "TYPE"))) {
                releaseDate = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "DATE");
                return true;
            }
        }
        // Every SEASON is appended in document order, each as a new VSSeason filled by its own
        // parseHeader.
        if (parser.getName().equals("SEASON")) {
            VSSeason season = new VSSeason();
            season.parseHeader(parser);
            seasons.add(season);
            return true;
        }
        if (parser.getName().equals("GENRE")) {
            String txt = readText(parser);
            genres.add(txt);
            parser.require(XmlPullParser.END_TAG, null, "GENRE");
            return true;
        }
        return false;
    }

    /**
     * A null gnID returns GNID_NOT_PRESENT without sending a request; for a gnID of 42 the query
     * carries <GN_ID>42</GN_ID>. The first response with STATUS OK, NO_MATCH or ERROR decides the
     * result. IOException and a null response list give CONNECTION_ERROR, IDNotExistException
     * gives OTHER, and XML errors give PARSING_NOT_POSSIBLE.
     */
    @Override
    StatusCode tryParse(Context context) {
        if (gnID == null)
            return StatusCode.GNID_NOT_PRESENT;
        String gnidXml = String.format(Locale.ENGLISH, "<GN_ID>%s</GN_ID>", gnID);
        try {
            ArrayList<String> responses = postHTTPRequest(calculateQuery(context, gnidXml), getServiceURL());
            if (responses == null)
                return StatusCode.CONNECTION_ERROR;
            for (String response : responses) {
                StringReader reader = new StringReader(response);
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(reader);
                    parser.nextTag();
                    parser.require(XmlPullParser.START_TAG, null, "RESPONSES");
                    parser.nextTag();
                    parser.require(XmlPullParser.START_TAG, null, "RESPONSE");
                    String stat = parser.getAttributeValue(null, "STATUS");
                    Log.i("Series Status", stat);
                    if ("OK".equals(stat)) {
                        parser.nextTag();
                        parser.require(XmlPullParser.START_TAG, null, "SERIES");
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                // There is no separate child-work step here as in VSProgram;
                                // seasons are picked up by parseProperties itself.
                                if (!(parseProperties(parser))) {
                                    skip(parser);
                                }
                            }
                        }
                        return StatusCode.OK;
                    } else if ("NO_MATCH".equals(stat)) {
                        Log.w("Series", "NO Match at Gracenote");
                        return StatusCode.NO_MATCH;
                    } else if ("ERROR".equals(stat)) {
                        Log.w("Series", "Error at Gracenote");
                        return StatusCode.GRACENOTE_ERROR;
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    Log.w("Series", "XML Parsing Exception");
                    return StatusCode.PARSING_NOT_POSSIBLE;
                } finally {
                    // Closes the reader on every exit, including the returns inside the try.
                    reader.close();
                }
            }
        } catch (IDNotExistException e) {
            e.printStackTrace();
            Log.w("Series tryParse", "User id or client id does not exist");
            return StatusCode.OTHER;
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("Series tryParse", "HTTP Connection exception");
            return StatusCode.CONNECTION_ERROR;
        }
        // Reached when the response list is empty or when none of its responses had a recognised
        // STATUS.
        return StatusCode.OTHER;
    }

    @Override
    protected String getCommand() {
        return "SERIES_FETCH";
    }
}
